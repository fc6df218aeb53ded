package unnamed;

/** A pooled piece of memory: size bytes of data from offset. */
public final class Segment {
    public final byte[] data;
    public final int offset;

    public Segment(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
