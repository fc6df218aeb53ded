package unnamed;

/**
 * Wraps the delegate's seek map. Times pass through unchanged and only byte positions move. For
 * example, position 1000 with offset amount 44 becomes 1044.
 */
public final class OffsetSeekMap extends ForwardingSeekIndex {
    public final TimeOffset offset;
    public final SeekIndex delegate;

    /**
     * The source goes to the superclass while seek points come from the delegate, and the two may
     * differ.
     */
    public OffsetSeekMap(TimeOffset timeOffset, SeekIndex source, SeekIndex delegate) {
        super(source);
        this.offset = timeOffset;
        this.delegate = delegate;
    }

    // Shifts the positions of the delegate's seek points by the offset
    @Override
    public final ValuePair getSeekPoints(long presentationTimeUs) {
        ValuePair seekPointsForPts = this.delegate.getSeekPoints(presentationTimeUs);
        SeekPosition seekPoint = seekPointsForPts.first;
        // The offset amount is read on every call, so a later change to it affects subsequent
        // seeks.
        long offset = this.offset.amount;
        SeekPosition seekPoint2 = seekPointsForPts.second;
        return new ValuePair(new SeekPosition(seekPoint.timeUs, seekPoint.position + offset),
                new SeekPosition(seekPoint2.timeUs, seekPoint2.position + offset));
    }
}
