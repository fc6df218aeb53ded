package unnamed;

/** Passes failures of the frame processing thread on to a processing listener (kind 1). */
public final class ListenerAdapter {
    public final ProcessingListener listener;

    public ListenerAdapter(ProcessingListener listener, int kind) {
        this.listener = listener;
    }

    public void onError(Exception exception) {
        listener.onError(exception);
    }
}
