package unnamed;

/** Hears the frame processor's state and failures. */
public interface ProcessingListener {
    void onError(Exception exception);
}
