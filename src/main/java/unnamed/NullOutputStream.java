/*
 * OutputStream that discards everything written; toString reports Guava's ByteStreams null-stream
 * name.
 */
package unnamed;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }

    /**
     * Nothing is stored, but a null array or an offset and length outside the array is still
     * rejected.
     */
    public final void write(byte[] bArr, int i, int i2) {
        bArr.getClass();
        RangeChecks.checkRange(i, i + i2, bArr.length);
    }

    public final void write(byte[] bArr) {
        bArr.getClass();
    }

    public final void write(int i) {
    }
}
