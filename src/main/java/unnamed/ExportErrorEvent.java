package unnamed;

/** An event of an export for its listeners; kind 4 tells them that it failed. */
public final class ExportErrorEvent implements Runnable {
    public final int kind;
    public final Session session;
    public final ExportFailure failure;

    public ExportErrorEvent(int kind, Session session, ExportFailure failure) {
        this.kind = kind;
        this.session = session;
        this.failure = failure;
    }

    @Override
    public void run() {
        if (kind == 4) {
            for (Session.ErrorListener listener : session.errorListeners) {
                listener.onError(session.recorder, failure);
            }
        }
    }
}
