package unnamed;

/** The order of format values: unset (-1) first, then ascending. */
public final class Order {
    public static final SortOrder ASCENDING = new SortOrder(new SortComparator(1));

    private Order() {
    }
}
