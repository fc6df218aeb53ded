package unnamed;

import java.nio.ByteBuffer;

/**
 * A buffer of encoded sample data with its timestamp (media3's DecoderInputBuffer): c holds the
 * data, e the time in microseconds; e(flag) tests a flag (4 = end of stream) and b() clears it.
 */
public final class th {
    public ByteBuffer c;
    public long e;
    public int flags;

    public th(int replacementMode) {
    }

    public boolean e(int flag) {
        return (flags & flag) == flag;
    }

    public void b() {
        flags = 0;
        if (c != null) {
            c.clear();
        }
    }
}
