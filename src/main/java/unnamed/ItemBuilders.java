package unnamed;

/** Starts immutable list builders. */
public final class ItemBuilders {
    private ItemBuilders() {
    }

    public static ItemBuilder builder() {
        return new ItemBuilder();
    }
}
