package unnamed;

import java.util.Comparator;

/**
 * A chain of comparisons that stops at the first one that differs (Guava's ComparisonChain):
 * finish() gives -1, 0 or 1.
 */
public final class CompareChain {
    /** The chain before any comparison has differed. */
    public static final CompareChain ACTIVE = new CompareChain(0);
    private static final CompareChain LESS = new CompareChain(-1);
    private static final CompareChain GREATER = new CompareChain(1);

    private final int result;

    private CompareChain(int result) {
        this.result = result;
    }

    /** The chain after a first comparison that gave result. */
    public static CompareChain startWith(int result) {
        return result < 0 ? LESS : result > 0 ? GREATER : ACTIVE;
    }

    public CompareChain thenInt(int left, int right) {
        return this != ACTIVE ? this : startWith(Integer.compare(left, right));
    }

    @SuppressWarnings("unchecked")
    public CompareChain thenBy(Object left, Object right, Comparator comparator) {
        return this != ACTIVE ? this : startWith(comparator.compare(left, right));
    }

    @SuppressWarnings("unchecked")
    public CompareChain thenCompare(Comparable left, Comparable right) {
        return this != ACTIVE ? this : startWith(left.compareTo(right));
    }

    public int finish() {
        return result;
    }
}
