/*
 * Continuation for a suspend function in CoroutineSupport. Its fields hold the state-machine label
 * and the locals that are kept across suspension points. When resumed, it records the incoming
 * value and re-enters CoroutineSupport.process with itself.
 */
package unnamed;

import java.io.Serializable;

public final class SuspendContinuation extends ContinuationBase {
    public boolean completed;
    public int flags;
    public final CoroutineSupport owner;
    public MediaCodecRef result;
    public Serializable serializedState;
    public int state;
    public Object input;
    public Object frame;

    public SuspendContinuation(CoroutineSupport coroutineSupport, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = coroutineSupport;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // The resume value is stored before re-entry so that process can read it from input.
        this.input = value;
        // The sign bit tells the suspend function that it is being resumed.
        this.flags |= Integer.MIN_VALUE;
        return CoroutineSupport.process(this.owner, false, this);
    }
}
