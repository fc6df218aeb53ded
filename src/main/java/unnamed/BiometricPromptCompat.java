package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

/** API 30+ BiometricPrompt builder steps (MainActivity.authenticateUser). */
public final class BiometricPromptCompat {
    private BiometricPromptCompat() {
    }

    /** The callers reach this class only on API 30+, where setAllowedAuthenticators exists. */
    public static void checkAvailable() {
        if (Build.VERSION.SDK_INT < 30) {
            throw new IllegalStateException("BiometricPrompt authenticators need API 30");
        }
    }

    public static BiometricPrompt.Builder newBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    /** The same title as the credential screen that authenticateUser falls back to. */
    public static BiometricPrompt.Builder configureTitle(BiometricPrompt.Builder builder) {
        return builder.setTitle("باز کردن قفل رستم AI");
    }

    /**
     * Biometrics or the device PIN, pattern or password. The prompt has no negative button, so the
     * device credential must be allowed, or build() refuses it.
     */
    public static BiometricPrompt.Builder configureAuthenticators(BiometricPrompt.Builder builder) {
        return builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK
                | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
    }
}
