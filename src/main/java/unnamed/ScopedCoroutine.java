package unnamed;

/**
 * A coroutine that completes once (kotlinx's ScopeCoroutine): makeCompletingOnce(result) completes
 * it with the result and gives its final state; completing it again gives COMPLETING_ALREADY.
 */
public class ScopedCoroutine {
    public static final Object COMPLETING_ALREADY = new Object();
    public static final Object COMPLETING_WAITING_CHILDREN = new Object();

    private boolean completed;

    public synchronized Object makeCompletingOnce(Object proposedUpdate) {
        if (completed) {
            return COMPLETING_ALREADY;
        }
        completed = true;
        return proposedUpdate;
    }

    /** The final state as it is: no state here is boxed. */
    public static Object unboxState(Object state) {
        return state;
    }
}
