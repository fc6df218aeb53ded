/*
 * Encrypts or decrypts byte ranges with one fixed AES key, taking a Cipher from a pool shared by
 * all instances and reinitialising it on every call. The constructor stops when Tink reports that
 * algorithms needing BoringCrypto are not compatible with the current FIPS setting. It then checks
 * the key length and bounds the IV size by the pooled cipher's block size. crypt widens each
 * caller IV to a full block and expects the output length to equal the input length.
 */
package unnamed;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCtrCipher {

    public static final CipherPool cipherPool = new CipherPool(0);

    public final SecretKeySpec keySpec;
    public final int blockSize;
    public final int ivSize;

    public AesCtrCipher(byte[] key, int ivSize) {
        if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO.isCompatible()) {
            ErrorReporter.fail("Can not use AES-CTR in FIPS-mode, as BoringCrypto module is not available.");
            throw null;
        }
        KeyLengths.validate(key.length);
        keySpec = new SecretKeySpec(key, "AES");
        blockSize = ((Cipher) cipherPool.get()).getBlockSize();
        // For AES the block is 16 bytes, so ivSize can be 12 through 16.
        if (ivSize < 12 || ivSize > blockSize) {
            ErrorReporter.fail("invalid IV size");
            throw null;
        }
        this.ivSize = ivSize;
    }

    public final void crypt(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, byte[] iv, boolean encrypt) {
        try {
            Cipher cipher = (Cipher) cipherPool.get();
            byte[] paddedIv = new byte[blockSize];
            // Only the first ivSize bytes of iv are used and the rest of the block stays zero;
            // with ivSize 12, the last 4 bytes start at zero.
            System.arraycopy(iv, 0, paddedIv, 0, ivSize);
            IvParameterSpec ivSpec = new IvParameterSpec(paddedIv);
            SecretKeySpec localKeySpec = keySpec;
            if (encrypt) {
                cipher.init(Cipher.ENCRYPT_MODE, localKeySpec, ivSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, localKeySpec, ivSpec);
            }
            int outLen = cipher.doFinal(input, inputOffset, inputLength, output, outputOffset);
            if (outLen != inputLength) {
                ErrorReporter.fail("stored output's length does not match input's length");
            }
        } catch (Throwable thrown) {
            // Checked exceptions from init or doFinal leave unwrapped through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
