package unnamed;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

/** API 30+ biometric calls: the prompt's description and the capability query. */
public final class BiometricApi {
    private BiometricApi() {
    }

    public static BiometricPrompt.Builder configureDescription(BiometricPrompt.Builder builder) {
        return builder.setDescription("برای مشاهده چت\u200cها و فاکتورها احراز هویت کنید");
    }

    /**
     * Biometrics alone, without the device credential, so 0 (BIOMETRIC_SUCCESS) means a
     * biometric is enrolled, 11 none enrolled, 12 no hardware and 1 hardware unavailable.
     */
    public static int canAuthenticate(BiometricManager manager) {
        return manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
    }
}
