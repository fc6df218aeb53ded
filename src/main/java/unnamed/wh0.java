package unnamed;

/** The marker that stands for a closed segment list instead of a segment. */
public final class wh0 {
    public static final Object b = new Object();

    private wh0() {
    }
}
