/*
 * Continuation for a suspended getBool call on the registrar. Resuming stores the result, sets the
 * sign bit of labelState, and calls getBool again with null arguments and this object as its
 * continuation.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SharedPrefsAsyncCall extends ContinuationBase {

    public final SharedPreferencesAsyncApiRegistrar registrar;

    public Object value;
    public int labelState;

    public SharedPrefsAsyncCall(SharedPreferencesAsyncApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.labelState |= Integer.MIN_VALUE;
        return registrar.getBool(null, null, this);
    }
}
