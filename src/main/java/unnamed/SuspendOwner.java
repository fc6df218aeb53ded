package unnamed;

/** The owner of a suspend step; a resumed continuation completes it with its result. */
public class SuspendOwner {
    public Object resume(SuspendOwnerContinuation continuation) {
        continuation.state &= Integer.MAX_VALUE;
        return continuation.result;
    }
}
