package unnamed;

/** Receives a built result. */
public interface BuildCallback {
    void onComplete(Object result);
}
