package unnamed;

/** The loaded main dispatcher. */
public final class DispatcherRegistry {
    public static final DispatcherQueue main = new DispatcherQueue(null);

    private DispatcherRegistry() {
    }
}
