package unnamed;

import com.google.crypto.tink.subtle.EngineFactory;

import java.security.GeneralSecurityException;

/** Gives each thread its own Cipher from Tink's engine factory; kind 0 is AES/CTR/NoPadding. */
public final class CipherPool extends ThreadLocal {
    public final int kind;

    public CipherPool(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        if (kind != 0) {
            throw new IllegalArgumentException("kind " + kind);
        }
        try {
            return EngineFactory.CIPHER.getInstance("AES/CTR/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
