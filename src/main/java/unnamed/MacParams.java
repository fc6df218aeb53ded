package unnamed;

import javax.crypto.spec.SecretKeySpec;

/** The MAC a per-thread Mac is made for: the JCE algorithm name and the key. */
public final class MacParams {
    public final String algorithm;
    public final SecretKeySpec key;

    public MacParams(String algorithm, SecretKeySpec key) {
        this.algorithm = algorithm;
        this.key = key;
    }
}
