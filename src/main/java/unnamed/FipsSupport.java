package unnamed;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

/** Whether an algorithm may run under Tink's FIPS setting. */
public final class FipsSupport {
    private FipsSupport() {
    }

    /** compatibility: 1 = the algorithm is not FIPS-approved, 2 = it requires BoringCrypto. */
    public static boolean isModuleAvailable(int compatibility) {
        return TinkFipsUtil.AlgorithmFipsCompatibility.values()[compatibility - 1].isCompatible();
    }
}
