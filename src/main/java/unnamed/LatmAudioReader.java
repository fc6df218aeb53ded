/*
 * Splits an audio byte stream into frames and sends them to a TrackOutput. consume runs a
 * four-state machine across calls. It looks for a byte of value 86 followed by a byte with its top
 * three bits set, takes a frame length from the next 13 bits, and gathers that many bytes into
 * buffer. parseHeader then reads those bytes through bitReader, parsing or reusing a stream
 * configuration, publishing a Format when it changes, and emitting one timed sample per frame.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ts.TsPayloadReader.TrackIdGenerator;

import java.util.Collections;

public final class LatmAudioReader implements ElementaryStreamReader {
    public final String language;
    public final int roleFlags;
    public final ParsableByteArray buffer;
    public final ParsableBitArray bitReader;
    public long sampleDurationUs;
    public int channelCount;
    public String formatId;
    public TrackOutput trackOutput;
    public Format format;
    public int sampleSize;
    public boolean sawHeader;
    public int bytesRead;
    public long timeUs;
    public int numSubframes;
    public int audioMuxVersionA;
    public boolean otherDataPresent;
    public long otherDataLength;
    /**
     * 0 looks for the first sync byte, 1 for the second, 2 reads the length byte, and 3 fills the
     * frame body.
     */
    public int state;
    public int headerByte;

    public int sampleRate;
    public int frameLengthType;
    public String codecConfig;

    public LatmAudioReader(String language, int roleFlags) {
        this.language = language;
        this.roleFlags = roleFlags;
        buffer = new ParsableByteArray(1024);
        // The bit reader wraps buffer's own array, so bytes copied into bitReader.data are what
        // buffer later hands to the track output.
        bitReader = new ParsableBitArray(buffer.getData(), buffer.getData().length);
        // This marks the time as unset. A frame is only emitted after packetStarted() supplies a
        // time.
        timeUs = -9223372036854775807L;
    }

    @Override
    public final void packetFinished(boolean isEndOfInput) {
    }

    @Override
    public final void packetStarted(long timeUs, int flags) {
        // This is the time of the packet's first frame; each later frame adds sampleDurationUs.
        this.timeUs = timeUs;
    }

    @Override
    public final void consume(ParsableByteArray data) throws ParserException {
        Assertions.checkNotNull(this.trackOutput);
        while (data.bytesLeft() > 0) {
            switch (this.state) {
                case 0 -> {
                    int headerByte = data.readUnsignedByte();
                    if (headerByte == 86) {
                        this.state = 1;
                    }
                }
                case 1 -> {
                    int headerByte = data.readUnsignedByte();
                    if ((headerByte & 224) == 224) {
                        this.headerByte = headerByte;
                        this.state = 2;
                    } else if (headerByte != 86) {
                        this.state = 0;
                    }
                }
                case 2 -> {
                    // The low five bits of the sync byte are the high bits of a 13-bit length: a
                    // header byte 225 then 16 gives (1 << 8) | 16 = 272 bytes, at most 8191.
                    this.sampleSize = (this.headerByte & -225) << 8 | data.readUnsignedByte();
                    if (this.sampleSize > this.buffer.getData().length) {
                        this.buffer.ensureCapacity(this.sampleSize);
                        // Point the bit reader at the enlarged buffer.
                        byte[] newData = this.buffer.getData();
                        int length = newData.length;
                        this.bitReader.reset(newData, length);
                    }
                    this.bytesRead = 0;
                    this.state = 3;
                }
                case 3 -> {
                    // A frame body can span several calls; bytesRead keeps the fill position
                    // between them.
                    int bytesToRead = Math.min(data.bytesLeft(), this.sampleSize - this.bytesRead);
                    data.readBytes(this.bitReader.data, this.bytesRead, bytesToRead);
                    this.bytesRead += bytesToRead;
                    if (this.bytesRead == this.sampleSize) {
                        this.bitReader.setPosition(0);
                        // A false result stops consume with the remaining input unread.
                        if (!parseHeader()) {
                            return;
                        }
                        this.state = 0;
                    }
                }
                default -> {
                    ErrorReporter.fail();
                    return;
                }
            }
        }
    }

    @Override
    public final void createTracks(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator) {
        // A new id must be generated before the track and format ids are read.
        idGenerator.generateNewId();
        this.trackOutput = extractorOutput.track(idGenerator.getTrackId(), 1);
        this.formatId = idGenerator.getFormatId();
    }

    @Override
    public final void seek() {
        this.state = 0;
        this.timeUs = -9223372036854775807L;
        // After a seek, frames are dropped until one carries its own configuration.
        this.sawHeader = false;
    }

    // Returns false when consume() has to stop right away.
    private boolean parseHeader() throws ParserException {
        ParsableBitArray bitReader = this.bitReader;
        // A clear first bit means the frame carries its own configuration.
        if (!bitReader.readBit()) {
            this.sawHeader = true;
            int id = bitReader.readBits(1);
            // The second version bit is only present when the first is set, and only 0 is
            // accepted.
            int versionA = id == 1 ? bitReader.readBits(1) : 0;
            this.audioMuxVersionA = versionA;
            if (versionA != 0) {
                throw ParserException.createForMalformedContainer(null, null);
            }
            if (id == 1) {
                // Skips a value whose byte count is the 2-bit field plus one, so 1 to 4 bytes.
                int numFrameBytes = bitReader.readBits(2);
                bitReader.readBits((numFrameBytes + 1) * 8);
            }

            if (!bitReader.readBit()) {
                throw ParserException.createForMalformedContainer(null, null);
            }

            this.numSubframes = bitReader.readBits(6);
            int numProgram = bitReader.readBits(4);
            int numLayer = bitReader.readBits(3);
            if (numProgram != 0 || numLayer != 0) {
                throw ParserException.createForMalformedContainer(null, null);
            }

            if (id == 0) {
                // The configuration's size is measured by the drop in bitsLeft, then its bits are
                // reread from startPosition as initialization data; 13 bits round up to (13 + 7) /
                // 8 = 2 bytes.
                int startPosition = bitReader.getPosition();
                int endPosition = bitReader.bitsLeft();
                AudioSpecificConfig config = AudioSpecificConfig.parse(bitReader, true);
                this.codecConfig = config.codecs;
                this.sampleRate = config.sampleRate;
                this.channelCount = config.channelCount;
                endPosition -= bitReader.bitsLeft();
                bitReader.setPosition(startPosition);
                byte[] initializationData = new byte[(endPosition + 7) / 8];
                bitReader.readBits(initializationData, 0, endPosition);
                FormatBuilder builder = new FormatBuilder();
                builder.language = this.language;
                builder.sampleMimeType = MimeTypes.getMimeType("audio/mp4a-latm");
                builder.codecs = this.codecConfig;
                builder.channelCount = this.channelCount;
                builder.sampleRate = this.sampleRate;
                builder.initializationData = Collections.singletonList(initializationData);
                builder.id = this.formatId;
                // The constructor's flags are the track's role flags.
                builder.roleFlags = this.roleFlags;
                Format newFormat = builder.build();
                // The format and frame duration are replaced, and the track told, only when the
                // built format differs from the last one.
                if (!newFormat.equals(this.format)) {
                    this.format = newFormat;
                    // 1024 samples per frame in microseconds: at 48000 Hz this is 1024000000 /
                    // 48000 = 21333.
                    this.sampleDurationUs = 1024000000L / newFormat.sampleRate;
                    this.trackOutput.format(newFormat);
                }
            } else {
                // Here the configuration length in bits comes first, and the unparsed rest is
                // skipped, so 40 declared bits with 16 parsed skips 24.
                int configLength = bitReader.readBits((bitReader.readBits(2) + 1) * 8);
                int bitsBefore = bitReader.bitsLeft();
                AudioSpecificConfig config = AudioSpecificConfig.parse(bitReader, true);
                this.codecConfig = config.codecs;
                this.sampleRate = config.sampleRate;
                this.channelCount = config.channelCount;
                bitReader.skipBits(configLength - (bitsBefore - bitReader.bitsLeft()));
            }
            frameLengthType = bitReader.readBits(3);
            // Each accepted type skips its fixed-size field; type 2 falls to the error path and
            // makes consume stop.
            switch (frameLengthType) {
                case 0 -> bitReader.skipBits(8);
                case 1 -> bitReader.skipBits(9);
                case 3, 4, 5 -> bitReader.skipBits(6);
                case 6, 7 -> bitReader.skipBits(1);
                default -> {
                    ErrorReporter.fail();
                    return false;
                }
            }
            this.otherDataPresent = bitReader.readBit();
            this.otherDataLength = 0L;
            // For version 1 the other-data length is a length-prefixed value; otherwise 8-bit
            // chunks are shifted in while a continuation bit is set, so chunks 1 then 2 give (1 <<
            // 8) + 2 = 258 bits.
            if (this.otherDataPresent) {
                if (id == 1) {
                    this.otherDataLength = bitReader.readBits((bitReader.readBits(2) + 1) * 8);
                } else {
                    boolean hasMore;
                    do {
                        hasMore = bitReader.readBit();
                        this.otherDataLength = (this.otherDataLength << 8) + bitReader.readBits(8);
                    } while (hasMore);
                }
            }
            // An optional 8-bit field, flagged by one bit, is skipped.
            if (bitReader.readBit()) {
                bitReader.skipBits(8);
            }
        } else if (!this.sawHeader) {
            // No configuration seen yet, so the sample is dropped.
            return true;
        }
        // Values kept from a reused configuration are checked again. Only zero audioMuxVersionA and
        // numSubframes and frame length type 0 are accepted.
        if (this.audioMuxVersionA != 0 || this.numSubframes != 0 || frameLengthType != 0) {
            throw ParserException.createForMalformedContainer(null, null);
        }
        int frameSize = 0;
        int frameSizeByte;
        // The payload length adds bytes until one is below 255, so 255, 255, 10 gives 520.
        do {
            frameSizeByte = bitReader.readBits(8);
            frameSize += frameSizeByte;
        } while (frameSizeByte == 255);
        int bitOffset = bitReader.getPosition();
        // On a byte boundary the payload is read from buffer in place; otherwise its bits are
        // shifted to the start of the shared array first, overwriting header bytes already read.
        if ((bitOffset & 7) == 0) {
            this.buffer.setPosition(bitOffset >> 3);
        } else {
            bitReader.readBits(this.buffer.getData(), 0, frameSize * 8);
            this.buffer.setPosition(0);
        }
        this.trackOutput.sampleData(this.buffer, frameSize, 0);
        // Fails if packetStarted has not set a time since construction or the last seek.
        Assertions.checkState(this.timeUs != -9223372036854775807L);
        this.trackOutput.sampleMetadata(this.timeUs, 1, frameSize, 0, null);
        // Later frames in the same packet get times stepped by the frame duration.
        this.timeUs += this.sampleDurationUs;
        if (this.otherDataPresent) {
            bitReader.skipBits((int) this.otherDataLength);
        }
        return true;
    }
}
