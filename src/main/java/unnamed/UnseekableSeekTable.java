package unnamed;

import androidx.media3.extractor.SeekPoint;

/** A seek map of a stream that can only be read from its start. */
public final class UnseekableSeekTable implements SeekMap {
    public final long durationUs;

    public UnseekableSeekTable(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public ValuePair getSeekPoints(long timeUs) {
        SeekPoint start = new SeekPoint(0, 0);
        return new ValuePair(start, start);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
