/*
 * Suspension state for a setDouble call on the registrar: label and result carry what is needed to
 * resume it.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetDoubleContinuation extends ContinuationBase {
    public int label;
    public Object result;
    public final SharedPreferencesApiRegistrar registrar;

    public SetDoubleContinuation(SharedPreferencesApiRegistrar sharedPreferencesApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesApiRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // setDouble receives this object again, and the sign bit set in label lets it tell a
        // resumption apart from a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.setDouble(null, 0.0d, this);
    }
}
