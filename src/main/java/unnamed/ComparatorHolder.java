package unnamed;

/** The comparison chain to start from. */
public final class ComparatorHolder {
    public static final CompareChain comparators = CompareChain.ACTIVE;

    private ComparatorHolder() {
    }
}
