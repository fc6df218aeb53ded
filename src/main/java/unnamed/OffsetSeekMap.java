/*
 * Seek map wrapper that takes seek points from a delegate and adds a fixed byte amount to each
 * point's position, leaving times unchanged; the rest of its behaviour comes from the
 * ForwardingSeekIndex base built with source. For example, an amount of 100 moves a point at
 * position 4000 to 4100.
 */
package unnamed;

import androidx.media3.extractor.SeekPoint;

public final class OffsetSeekMap extends ForwardingSeekIndex {
    public final ByteOffset offset;
    public final SeekMap delegate;

    public OffsetSeekMap(ByteOffset offset, SeekMap source, SeekMap delegate) {
        super(source);
        this.offset = offset;
        this.delegate = delegate;
    }

    // Shifts the positions of the delegate's seek points by the offset
    @Override
    public final ValuePair getSeekPoints(long presentationTimeUs) {
        ValuePair seekPointsForPts = this.delegate.getSeekPoints(presentationTimeUs);
        SeekPoint seekPoint = seekPointsForPts.first;
        // The amount is read on every lookup rather than stored at construction.
        long offset = this.offset.amount;
        SeekPoint seekPoint2 = seekPointsForPts.second;
        return new ValuePair(new SeekPoint(seekPoint.timeUs, seekPoint.position + offset),
                new SeekPoint(seekPoint2.timeUs, seekPoint2.position + offset));
    }
}
