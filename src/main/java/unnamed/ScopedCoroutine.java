package unnamed;

/**
 * A coroutine that completes once (kotlinx's ScopeCoroutine): makeCompletingOnce(result) completes
 * it with the result and gives its final state; completing it again gives COMPLETING_ALREADY.
 * A state that is boxed while incomplete is unboxed by unboxState.
 */
public class ScopedCoroutine {
    public static final Object COMPLETING_ALREADY = new Object();
    public static final Object COMPLETING_WAITING_CHILDREN = new Object();

    /** An incomplete state wrapped so that it is not taken for a final one. */
    public static final class IncompleteStateBox {
        public final Object state;

        public IncompleteStateBox(Object state) {
            this.state = state;
        }
    }

    private Object state;
    private boolean completed;

    public synchronized Object makeCompletingOnce(Object proposedUpdate) {
        if (completed) {
            return COMPLETING_ALREADY;
        }
        completed = true;
        state = proposedUpdate;
        return state;
    }

    public static Object unboxState(Object state) {
        return state instanceof IncompleteStateBox ? ((IncompleteStateBox) state).state : state;
    }
}
