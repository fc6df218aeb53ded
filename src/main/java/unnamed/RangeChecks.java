package unnamed;

/**
 * Bounds checks that Kotlin's array helpers run before copying.
 */
public final class RangeChecks {
    private RangeChecks() {
    }

    /** The check before copyOfRange: toIndex may not pass the array's size. */
    public static void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /** The index range start..end must lie within 0..size (Guava checkPositionIndexes). */
    public static void checkRange(int start, int end, int size) {
        com.google.common.base.Preconditions.checkPositionIndexes(start, end, size);
    }
}
