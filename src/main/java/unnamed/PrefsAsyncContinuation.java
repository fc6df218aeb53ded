/*
 * Continuation object for the registrar's asynchronous getString: when resumed it stores the value
 * it was given in result, sets the sign bit of label and calls getString again with null arguments
 * and itself as the continuation.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

public final class PrefsAsyncContinuation extends ContinuationBase {

    public Object result;

    public int label;

    public final SharedPreferencesAsyncApiRegistrar registrar;

    public PrefsAsyncContinuation(SharedPreferencesAsyncApiRegistrar sharedPreferencesAsyncApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesAsyncApiRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.registrar.getString(null, null, this);
    }
}
