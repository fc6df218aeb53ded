package unnamed;

/** The pool of equal-size segments shared by segment chains; its monitor guards the counts. */
public final class SegmentPool {
    public final int segmentSize;
    public Segment[] freeSegments = new Segment[100];
    public int freeCount;
    public int allocatedCount;

    public SegmentPool(int segmentSize) {
        this.segmentSize = segmentSize;
    }
}
