package unnamed;

/** A seek map that passes every call on to another. */
public class ForwardingSeekIndex implements SeekMap {
    public final SeekMap source;

    public ForwardingSeekIndex(SeekMap source) {
        this.source = source;
    }

    @Override
    public boolean isSeekable() {
        return source.isSeekable();
    }

    @Override
    public ValuePair getSeekPoints(long timeUs) {
        return source.getSeekPoints(timeUs);
    }

    @Override
    public long getDurationUs() {
        return source.getDurationUs();
    }
}
