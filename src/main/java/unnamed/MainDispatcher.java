package unnamed;

/** A main dispatcher and the one it hands immediate work to, if any. */
public final class MainDispatcher {
    public final MainDispatcher immediate;

    public MainDispatcher(MainDispatcher immediate) {
        this.immediate = immediate;
    }
}
