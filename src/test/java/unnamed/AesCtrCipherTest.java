package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.crypto.tink.subtle.AesCtrJceCipher;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** The AES-CTR cipher encrypts and decrypts as Tink's AesCtrJceCipher, and refuses what it refuses. */
public class AesCtrCipherTest {
    /** 128- and 256-bit keys, 12- and 16-byte IVs, a text of no whole number of blocks, offsets. */
    @Test
    public void cryptsAsTink() throws Exception {
        Random random = new Random(7);
        byte[] text = new byte[100];
        random.nextBytes(text);
        for (int keySize : new int[] {16, 32}) {
            for (int ivSize : new int[] {12, 16}) {
                byte[] key = new byte[keySize];
                random.nextBytes(key);
                byte[] tink = new AesCtrJceCipher(key, ivSize).encrypt(text);
                byte[] iv = Arrays.copyOf(tink, ivSize);
                AesCtrCipher cipher = new AesCtrCipher(key, ivSize);
                byte[] out = new byte[text.length + 3];
                cipher.crypt(text, 0, text.length, out, 3, iv, true);
                assertArrayEquals(Arrays.copyOfRange(tink, ivSize, tink.length), Arrays.copyOfRange(out, 3, out.length));
                byte[] back = new byte[text.length];
                cipher.crypt(out, 3, text.length, back, 0, iv, false);
                assertArrayEquals(text, back);
            }
        }
    }

    /** A 24-byte key and IVs shorter than 12 or longer than a block. */
    @Test
    public void refusesWhatTinkRefuses() {
        for (int[] sizes : new int[][] {{24, 16}, {16, 11}, {16, 17}}) {
            byte[] key = new byte[sizes[0]];
            Exception tink = assertThrows(GeneralSecurityException.class, () -> new AesCtrJceCipher(key, sizes[1]));
            Exception fragment = assertThrows(Exception.class, () -> new AesCtrCipher(key, sizes[1]));
            assertEquals(tink.getMessage(), fragment.getMessage());
        }
    }
}
