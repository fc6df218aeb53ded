/*
 * Keeps each resumed result, sets the sign bit of state while leaving its other bits, and hands
 * itself to owner.resume, returning whatever that call returns.
 */
package unnamed;

public final class SuspendOwnerContinuation extends ContinuationBase {
    public CallerContinuation callerContinuation;
    public final SuspendOwner owner;
    public Object result;
    public int state;

    public SuspendOwnerContinuation(SuspendOwner owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.resume(this);
    }
}
