package unnamed;

/** Reports frame processing failures to its listener. */
public final class ErrorDispatcher {
    /** Hears the failures. */
    public interface Listener {
        void onError(Exception exception);
    }

    public final Listener listener;

    public ErrorDispatcher(Listener listener) {
        this.listener = listener;
    }
}
