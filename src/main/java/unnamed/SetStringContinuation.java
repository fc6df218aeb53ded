/*
 * Continuation for SharedPreferencesApiRegistrar.setString. When resumed, it stores the incoming
 * result and calls setString again with this object.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetStringContinuation extends ContinuationBase {
    public int label;
    public final SharedPreferencesApiRegistrar registrar;
    public Object result;

    public SetStringContinuation(SharedPreferencesApiRegistrar sharedPreferencesApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesApiRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label before re-entering setString, leaving the lower bits as they
        // were.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.setString(null, null, this);
    }
}
