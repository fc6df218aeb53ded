/*
 * Holds a suspended getPlatformEncodedStringList call on the registrar. invokeSuspend stores the
 * resume value in result, sets the top bit of label, then calls that method again with two null
 * arguments and this object, and returns whatever it returns.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

public final class GetStringListContinuation extends ContinuationBase {
    public PendingResult pending;
    public Object result;
    public int label;
    public final SharedPreferencesAsyncApiRegistrar registrar;

    public GetStringListContinuation(SharedPreferencesAsyncApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.registrar.getPlatformEncodedStringList(null, null, this);
    }
}
