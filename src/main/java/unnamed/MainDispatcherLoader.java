package unnamed;

/** The loaded main dispatcher. */
public final class MainDispatcherLoader {
    public static final MainDispatcher dispatcher = new MainDispatcher(null);

    private MainDispatcherLoader() {
    }
}
