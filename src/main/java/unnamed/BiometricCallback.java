package unnamed;

import android.hardware.biometrics.BiometricPrompt;

/**
 * Answers authenticateBiometric once: true on success, false on an error (which includes the user
 * cancelling). A single failed attempt keeps the prompt open and answers nothing.
 */
public final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
    public final MethodChannel.Result result;
    public boolean answered;

    public BiometricCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
        answer(true);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        answer(false);
    }

    private void answer(boolean success) {
        if (answered) {
            return;
        }
        answered = true;
        result.success(success);
    }
}
