/*
 * Suspension state for a setInt call on the backend, keeping the label and the last result passed
 * back in.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class SetIntContinuation extends ContinuationBase {
    public int label;
    public Object result;
    public final SharedPreferencesBackend backend;

    public SetIntContinuation(SharedPreferencesBackend backend, Continuation continuation) {
        super(continuation);
        this.backend = backend;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // The sign bit in label marks this call to setInt as a resumption with this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.backend.setInt(null, 0L, null, this);
    }
}
