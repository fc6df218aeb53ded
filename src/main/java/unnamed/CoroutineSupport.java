package unnamed;

/**
 * The owner of a suspend step. A continuation resumed into process(...) completes the step with
 * the value it was resumed with.
 */
public class CoroutineSupport {
    public static Object process(CoroutineSupport owner, boolean flag, SuspendContinuation continuation) {
        continuation.flags &= Integer.MAX_VALUE;
        continuation.completed = true;
        return continuation.input;
    }
}
