package unnamed;

/** A node of the segment chain covering [startOffset, endOffset) of the byte stream. */
public final class SegmentNode {
    public final long startOffset;
    public final long endOffset;
    public Segment segment;
    public SegmentNode next;

    public SegmentNode(long startOffset, int size) {
        this.startOffset = startOffset;
        this.endOffset = startOffset + size;
    }
}
