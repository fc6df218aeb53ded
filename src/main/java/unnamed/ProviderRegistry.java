package unnamed;

import com.google.crypto.tink.subtle.EngineFactory;

import java.security.GeneralSecurityException;

/** Where the JCE engines come from (Tink's EngineFactory, which picks the preferred providers). */
public final class ProviderRegistry {
    public static final ProviderRegistry INSTANCE = new ProviderRegistry();

    public final Engines providers = new Engines();

    private ProviderRegistry() {
    }

    /** Creates the engines. */
    public static final class Engines {
        public Object createMac(String algorithm) throws GeneralSecurityException {
            return EngineFactory.MAC.getInstance(algorithm);
        }
    }
}
