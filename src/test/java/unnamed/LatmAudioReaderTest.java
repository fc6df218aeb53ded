/*
 * Compares LatmAudioReader with media3's LatmReader by feeding both the same bytes and checking
 * that they make identical calls on a recording output. The stream is built bit by bit: put
 * appends bits most significant first to a string, config appends a StreamMuxConfig, and frame
 * appends payload length, payload and other data, packs the bits into bytes and writes them after
 * the LOAS sync word and length. The first test cuts one stream into 97-byte chunks with a packet
 * start every 970 bytes, then seeks and feeds a second stream; the second test checks that both
 * readers throw ParserException on two malformed streams.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ts.LatmReader;
import androidx.media3.extractor.ts.TsPayloadReader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LATM reader writes what media3's LatmReader writes, on a LOAS stream built here. */
@RunWith(RobolectricTestRunner.class)
public class LatmAudioReaderTest {
    /** Records the track, formats, sample bytes and sample times that a reader writes. */
    static final class Track implements ExtractorOutput, TrackOutput {
        /**
         * Each call is appended in order, so equal logs mean equal content and equal call order.
         */
        final List<Object> log = new ArrayList<>();

        public TrackOutput track(int id, int type) {
            log.add("track " + id + " " + type);
            return this;
        }

        public void endTracks() {
        }

        public void seekMap(SeekMap seekMap) {
        }

        public void format(Format format) {
            log.add(format);
        }

        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) {
            // Only the ParsableByteArray overload is recorded; if a reader called this one the
            // test would fail.
            throw new UnsupportedOperationException();
        }

        public void sampleData(ParsableByteArray data, int length, int part) {
            byte[] bytes = new byte[length];
            // Reading advances data by length, consuming the sample bytes as the readers expect.
            data.readBytes(bytes, 0, length);
            log.add(Arrays.toString(bytes));
        }

        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            // The crypto data is not logged; only time, flags, size and offset are compared.
            log.add(timeUs + " " + flags + " " + size + " " + offset);
        }
    }

    private final StringBuilder bits = new StringBuilder();
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    private void put(long value, int count) {
        // For example put(5, 3) appends "101"; bits above count are dropped, so put(300, 8) keeps
        // only the low byte 44.
        for (int i = count - 1; i >= 0; i--) {
            bits.append((value >> i) & 1);
        }
    }

    /** A StreamMuxConfig: one program and layer, AAC LC at a rate index, frame length type 0. */
    private void config(int version, int versionA, int rateIndex, int channels, int otherDataBits) {
        // useSameStreamMux 0, so a new config follows; the next bit is audioMuxVersion.
        put(0, 1);
        put(version, 1);
        if (version == 1) {
            put(versionA, 1);
            put(0, 2);
            // Version 1 adds audioMuxVersionA and taraBufferFullness as a LatmGetValue: 2 bits of
            // byte count 0 (one byte), then 0xFF.
            put(0xFF, 8);
        }
        put(1, 1);
        // allStreamsSameTimeFraming 1, then numSubFrames, numProgram and numLayer, all 0, in 6 + 4
        // + 3 bits.
        put(0, 13);
        if (version == 1) {
            put(0, 2);
            // Version 1 prefixes the AudioSpecificConfig with its length in bits, 16, matching the
            // 5 + 4 + 4 + 3 bits written next.
            put(16, 8);
        }
        // Object type 2 is AAC LC; the three zero bits after the channels are the GASpecificConfig
        // flags.
        put(2, 5);
        put(rateIndex, 4);
        put(channels, 4);
        // frameLengthType 0, so each frame carries a byte-counted payload length, followed by
        // latmBufferFullness 0xFF.
        put(0, 3);
        put(0, 3);
        put(0xFF, 8);
        put(otherDataBits > 0 ? 1 : 0, 1);
        if (otherDataBits > 0 && version == 0) {
            // Version 0 writes otherDataLenBits as bytes each led by an escape bit; for 264 =
            // 0x108 that is "1 00000001" then "0 00001000".
            put(0x100 | otherDataBits >> 8, 9);
            put(otherDataBits & 0xFF, 9);
        } else if (otherDataBits > 0) {
            put(1, 2);
            // Version 1 writes the length as a LatmGetValue of two bytes (byte-count field 1).
            put(otherDataBits, 16);
        }
        // 0x15A is crcCheckPresent 1 followed by the 8-bit checksum 0x5A.
        put(0x15A, 9);
    }

    /** Ends the AudioMuxElement with a payload of size bytes and frames it with the LOAS sync word. */
    private void frame(int size, int otherDataBits) {
        // Writes 255 while at least 255 remain, ending with a byte below 255: 300 gives 255, 45
        // and 255 gives 255, 0.
        for (int n = size; n >= 0; n -= 255) {
            put(Math.min(n, 255), 8);
        }
        for (int i = 0; i < size; i++) {
            // Payload bytes differ by size and position, so samples with mixed-up data would log
            // differently; put keeps only the low byte.
            put(i * 7 + size, 8);
        }
        put(0x2A, otherDataBits);
        // The bits are zero-padded to a whole byte before the header.
        byte[] body = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            body[i / 8] |= (bits.charAt(i) - '0') << (7 - i % 8);
        }
        bits.setLength(0);
        stream.write(0x56);
        // 0x56 and the top three bits 0xE0 form the 11-bit sync word; the 13-bit body length
        // follows, so a body must stay under 8192 bytes.
        stream.write(0xE0 | body.length >> 8);
        stream.write(body.length);
        stream.write(body, 0, body.length);
    }

    /**
     * Junk before a sync word, a frame before any config, a 300-byte frame, a config change with
     * other data, a frame larger than the buffer, a repeated config, mux version 1, frames split
     * across reads and packets, and a reset.
     */
    @Test
    public void writesWhatLatmReaderWrites() throws Exception {
        // Junk where 0x56 bytes start no valid sync word, since the byte after each lacks the 0xE0
        // bits.
        stream.write(new byte[] {0, 0x56, 0x12, 0x56}, 0, 4);
        // useSameStreamMux 1 before any config, so this 10-byte frame has no config to use and
        // gives no sample by the count below.
        put(1, 1);
        frame(10, 0);
        config(0, 0, 4, 2, 0);
        frame(20, 0);
        put(1, 1);
        frame(300, 0);
        config(0, 0, 3, 1, 264);
        frame(1100, 264);
        config(0, 0, 3, 1, 264);
        frame(7, 264);
        config(1, 0, 4, 2, 40);
        frame(5, 40);
        // Counting samples: the 20, 300, 1100, 7 and 5 byte frames here and the 4-byte one after
        // the reset give six; formats come from the first config, the changed one, and the version
        // 1 one.
        byte[] data = stream.toByteArray();
        stream.reset();
        put(1, 1);
        // After the seek the 3-byte frame again reuses a config, and by the count it gives no
        // sample, as at the start.
        frame(3, 0);
        config(0, 0, 4, 2, 0);
        frame(4, 0);
        byte[] afterReset = stream.toByteArray();

        Track library = new Track();
        LatmReader latmReader = new LatmReader("fas", 1);
        latmReader.createTracks(library, new TsPayloadReader.TrackIdGenerator(1, 256, 1));
        Track fragment = new Track();
        LatmAudioReader reader = new LatmAudioReader("fas", 1);
        reader.createTracks(fragment, new TsPayloadReader.TrackIdGenerator(1, 256, 1));
        for (int at = 0; at < data.length; at += 97) {
            // Packet starts fall on every tenth chunk at times 1000 + at, so frames run across
            // both chunk and packet boundaries.
            if (at % 970 == 0) {
                latmReader.packetStarted(1000 + at, 0);
                reader.packetStarted(1000 + at, 0);
            }
            byte[] chunk = Arrays.copyOfRange(data, at, Math.min(at + 97, data.length));
            latmReader.consume(new ParsableByteArray(chunk));
            reader.consume(new ParsableByteArray(chunk));
        }
        latmReader.seek();
        reader.seek();
        latmReader.packetStarted(5_000_000, 0);
        reader.packetStarted(5_000_000, 0);
        latmReader.consume(new ParsableByteArray(afterReset));
        reader.consume(new ParsableByteArray(afterReset));

        assertEquals(library.log, fragment.log);
        // The track, three formats, and six samples of two entries each.
        assertEquals(1 + 3 + 12, fragment.log.size());
    }

    /** Audio mux version A 1 and streams not framed at the same time are malformed to both. */
    @Test
    public void rejectsWhatLatmReaderRejects() throws Exception {
        config(1, 1, 4, 2, 0);
        frame(4, 0);
        byte[] versionA = stream.toByteArray();
        stream.reset();
        // useSameStreamMux 0 and audioMuxVersion 0 lead straight to allStreamsSameTimeFraming,
        // written here as 0.
        put(0, 3);
        frame(4, 0);
        byte[] notSameTimeFraming = stream.toByteArray();
        for (byte[] data : new byte[][] {versionA, notSameTimeFraming}) {
            LatmReader latmReader = new LatmReader(null, 0);
            latmReader.createTracks(new Track(), new TsPayloadReader.TrackIdGenerator(1, 256, 1));
            latmReader.packetStarted(0, 0);
            LatmAudioReader reader = new LatmAudioReader(null, 0);
            reader.createTracks(new Track(), new TsPayloadReader.TrackIdGenerator(1, 256, 1));
            reader.packetStarted(0, 0);
            assertThrows(androidx.media3.common.ParserException.class,
                    () -> latmReader.consume(new ParsableByteArray(data)));
            assertThrows(androidx.media3.common.ParserException.class,
                    () -> reader.consume(new ParsableByteArray(data)));
        }
    }
}
