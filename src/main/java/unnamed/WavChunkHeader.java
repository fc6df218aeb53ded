package unnamed;

import androidx.media3.common.util.ParsableByteArray;

/** The header of a RIFF chunk: its id and its size in bytes. */
public final class WavChunkHeader {
    public final int id;
    public final long size;

    public WavChunkHeader(int id, long size) {
        this.id = id;
        this.size = size;
    }

    /** Peeks the 8-byte chunk header at the input's peek position (id big-endian, size little-endian). */
    public static WavChunkHeader peek(ExtractorInput input, ParsableByteArray scratch) {
        input.peekFully(scratch.getData(), 0, 8);
        scratch.setPosition(0);
        int id = scratch.readInt();
        long size = scratch.readLittleEndianUnsignedInt();
        return new WavChunkHeader(id, size);
    }
}
