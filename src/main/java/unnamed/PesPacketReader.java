/*
 * Reassembles table sections spread over transport-stream payloads and hands each complete one to
 * sink. consume reads a pointer byte on a payload start, gathers a 3-byte header into buffer to
 * learn the section length and whether a CRC trails, then gathers the body; headerProgress counts
 * the bytes held across calls. needsResync is set by seek, by createTracks, by a table id of 255
 * or by a failed CRC, and it drops input until the next payload start.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ts.TsPayloadReader.TrackIdGenerator;

public final class PesPacketReader implements PayloadReader {
    public int payloadLength;
    public int headerProgress;
    public boolean hasCrc;
    public boolean needsResync;
    public final SectionConsumer sink;
    public final ParsableByteArray buffer;

    public PesPacketReader(SectionConsumer sink) {
        this.sink = sink;
        this.buffer = new ParsableByteArray(32);
    }

    @Override
    public final void seek() {
        this.needsResync = true;
    }

    @Override
    public final void consume(int flags, ParsableByteArray payload) {
        // Bit 0 of flags marks a payload start, where a pointer byte says how many bytes to skip;
        // e.g. pointer 5 read at position 0 puts the section start at 1 + 5 = 6.
        boolean payloadStart = (flags & 1) != 0;
        int sectionStart;
        if (payloadStart) {
            int pointer = payload.readUnsignedByte();
            sectionStart = payload.getPosition() + pointer;
        } else {
            sectionStart = -1;
        }
        // While resyncing, bytes outside a payload start can't be placed in any section and are
        // dropped.
        if (this.needsResync) {
            if (!payloadStart) {
                return;
            }
            this.needsResync = false;
            payload.setPosition(sectionStart);
            this.headerProgress = 0;
        }
        while (payload.bytesLeft() > 0) {
            int progress = this.headerProgress;
            ParsableByteArray sectionBuffer = this.buffer;
            if (progress < 3) {
                if (progress == 0) {
                    int tableId = payload.readUnsignedByte();
                    // The table id is only peeked, so the header copy below still includes it.
                    payload.setPosition(payload.getPosition() - 1);
                    if (tableId == 255) {
                        this.needsResync = true;
                        return;
                    }
                }
                int headerBytes = Math.min(payload.bytesLeft(), 3 - this.headerProgress);
                payload.readBytes(sectionBuffer.getData(), this.headerProgress, headerBytes);
                int newProgress = this.headerProgress + headerBytes;
                this.headerProgress = newProgress;
                if (newProgress == 3) {
                    sectionBuffer.setPosition(0);
                    sectionBuffer.setLimit(3);
                    sectionBuffer.skipBytes(1);
                    int firstByte = sectionBuffer.readUnsignedByte();
                    int secondByte = sectionBuffer.readUnsignedByte();
                    this.hasCrc = (firstByte & 0x80) != 0;
                    // The low 4 bits of the second byte and the third byte form a 12-bit length of
                    // what follows the header, so 3 is added: 0xB0 0x0D gives 16 bytes in all,
                    // with a CRC since bit 7 is set.
                    int sectionLength = ((firstByte & 0xf) << 8 | secondByte) + 3;
                    this.payloadLength = sectionLength;
                    byte[] data = sectionBuffer.getData();
                    if (data.length < sectionLength) {
                        // Growth doubles the array where that exceeds the length, capped at 4098,
                        // the 12-bit maximum 4095 plus 3.
                        sectionBuffer.ensureCapacity(Math.min(4098, Math.max(sectionLength, data.length * 2)));
                    }
                }
            } else {
                int bodyBytes = Math.min(payload.bytesLeft(), this.payloadLength - this.headerProgress);
                payload.readBytes(sectionBuffer.getData(), this.headerProgress, bodyBytes);
                int newProgress = this.headerProgress + bodyBytes;
                this.headerProgress = newProgress;
                int length = this.payloadLength;
                if (newProgress == length) {
                    if (this.hasCrc) {
                        byte[] sectionData = sectionBuffer.getData();
                        // CRC-32 (MSB first) over the whole section including the trailing CRC; a valid section yields 0.
                        int crc = -1;
                        for (int i = 0; i < length; i++) {
                            crc = Utils.CRC32_TABLE[(crc >>> 24 ^ sectionData[i] & 0xff) & 0xff] ^ crc << 8;
                        }
                        int sdkInt = Utils.SDK_INT;
                        if (crc != 0) {
                            this.needsResync = true;
                            return;
                        }
                        // A section that passed keeps its 4 CRC bytes outside the limit the sink
                        // reads to.
                        sectionBuffer.setLimit(this.payloadLength - 4);
                    } else {
                        sectionBuffer.setLimit(length);
                    }
                    sectionBuffer.setPosition(0);
                    this.sink.consume(sectionBuffer);
                    // Progress resets so further bytes in this payload start the next section's
                    // header.
                    this.headerProgress = 0;
                }
            }
        }
    }

    @Override
    public final void createTracks(TimestampAdjuster timestampCorrector, ExtractorOutput output, TrackIdGenerator idSource) {
        this.sink.createTracks(timestampCorrector, output, idSource);
        this.needsResync = true;
    }
}
