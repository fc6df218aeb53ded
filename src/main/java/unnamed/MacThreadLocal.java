/*
 * Gives each thread its own Mac, created the first time that thread calls get() and initialized
 * with the algorithm and key from the shared params, so threads never share one Mac's running
 * state.
 */
package unnamed;

import com.google.crypto.tink.subtle.EngineFactory;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;

public final class MacThreadLocal extends ThreadLocal {
    public final MacParams params;

    public MacThreadLocal(MacParams macParams) {
        this.params = macParams;
    }

    @Override // java.lang.ThreadLocal
    public final Object initialValue() {
        MacParams macParams = this.params;
        try {
            Mac createMac = EngineFactory.MAC.getInstance(macParams.algorithm);
            createMac.init(macParams.key);
            return createMac;
        } catch (GeneralSecurityException e) {
            // A bad algorithm or key surfaces from get() as an unchecked IllegalStateException
            // that wraps the original cause.
            throw new IllegalStateException(e);
        }
    }
}
