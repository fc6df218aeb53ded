package unnamed;

/** Markers kept in a segment list's slots in place of a segment. */
public final class SegmentMarkers {
    /** Stands for a closed segment list instead of a segment. */
    public static final Object CLOSED = new Object();

    private SegmentMarkers() {
    }
}
