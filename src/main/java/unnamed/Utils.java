package unnamed;

import android.os.Build;

/** Platform and checksum constants. */
public final class Utils {
    /** The device's API level. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** CRC-32 table for the MSB-first polynomial 0x04C11DB7 (MPEG-2 sections). */
    public static final int[] CRC32_TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
            CRC32_TABLE[i] = crc;
        }
    }

    private Utils() {
    }
}
