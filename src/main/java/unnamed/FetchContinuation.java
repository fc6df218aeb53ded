/*
 * Holds a suspended Fetcher.fetch call: invokeSuspend stores the resume value, sets the top bit of
 * label, then re-enters fetch with null and itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class FetchContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public final Fetcher owner;

    public FetchContinuation(Fetcher owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetch(null, this);
    }
}
