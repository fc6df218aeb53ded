package unnamed;

import androidx.media3.common.util.ParsableByteArray;

/** The header of a RIFF chunk: its id a and its size b in bytes. */
public final class r50 {
    public final int a;
    public final long b;

    public r50(int a, long b) {
        this.a = a;
        this.b = b;
    }

    /** Peeks the 8-byte chunk header at the input's peek position (id big-endian, size little-endian). */
    public static r50 a(ExtractorInput input, ParsableByteArray scratch) {
        input.peekFully(scratch.getData(), 0, 8);
        scratch.setPosition(0);
        int id = scratch.readInt();
        long size = scratch.readLittleEndianUnsignedInt();
        return new r50(id, size);
    }
}
