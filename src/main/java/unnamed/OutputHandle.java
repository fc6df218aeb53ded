package unnamed;

/** Receives the outcome of an image load for the loader state it belongs to. */
public final class OutputHandle {
    public final ImageLoaderState state;

    public OutputHandle(ImageLoaderState state) {
        this.state = state;
    }

    /** The load failed: the loader reports an input/output failure. */
    public void setException(Throwable cause) {
        state.listener.onError(ExportFailure.create(cause, 2000));
    }
}
