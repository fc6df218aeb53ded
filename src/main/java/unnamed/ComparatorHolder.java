package unnamed;

/** The comparison chain to start from. */
public final class ComparatorHolder {
    public static final CompareChain START = CompareChain.ACTIVE;

    private ComparatorHolder() {
    }
}
