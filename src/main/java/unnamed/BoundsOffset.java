package unnamed;

/** A horizontal offset. */
public class BoundsOffset {
    public final long x;

    public BoundsOffset(long x) {
        this.x = x;
    }
}
