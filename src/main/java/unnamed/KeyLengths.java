package unnamed;

import com.google.crypto.tink.subtle.Validators;

import java.security.InvalidAlgorithmParameterException;

/** Key size checks. */
public final class KeyLengths {
    private KeyLengths() {
    }

    /** An AES key must be 16 or 32 bytes; otherwise Tink's InvalidAlgorithmParameterException is thrown. */
    public static void validate(int sizeInBytes) {
        try {
            Validators.validateAesKeySize(sizeInBytes);
        } catch (InvalidAlgorithmParameterException e) {
            throw KeyLengths.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
