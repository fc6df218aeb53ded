package unnamed;

/** Receives a built result. */
public interface MacCallback {
    void onComplete(Object result);
}
