// Stand-in for the phone's MediaMuxer under Robolectric, whose own shadow copies the samples into the file as they
// come, with no container. This one keeps an AAC track's samples and on stop() writes them as an MPEG-4 file (ftyp,
// mdat, and moov with the sample table and the codec config from csd-0), as the platform's muxer does for
// OUTPUT_FORMAT_MPEG_4. Only the one audio track that the app's jobs mux is supported.
package start;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMuxer.class)
public class MediaMuxerStandIn {
    private String path;
    private MediaFormat format;
    private boolean started;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    /** Each sample's {timeUs, size}. */
    private final List<long[]> samples = new ArrayList<>();

    @Implementation
    protected void __constructor__(String path, int outputFormat) throws IOException {
        // Only MUXER_OUTPUT_MPEG_4 is taken here, while the platform muxer also accepts its other
        // OutputFormat values, such as WEBM, 3GPP and OGG.
        if (outputFormat != MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) {
            throw new IllegalArgumentException("format: " + outputFormat + " is invalid");
        }
        new FileOutputStream(path).close();
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        // A second track, or any track that is not AAC, is refused here, while the platform muxer
        // takes several audio and video tracks before start().
        if (started || this.format != null) {
            throw new IllegalStateException("Muxer is not initialized.");
        }
        if (!"audio/mp4a-latm".equals(format.getString(MediaFormat.KEY_MIME))) {
            throw new IllegalArgumentException("Unsupported track: " + format.getString(MediaFormat.KEY_MIME));
        }
        this.format = format;
        return 0;
    }

    @Implementation
    protected void start() {
        if (format == null) {
            throw new IllegalStateException("Muxer has no tracks");
        }
        started = true;
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!started || trackIndex != 0) {
            throw new IllegalStateException("writeSampleData: muxer not started or bad track");
        }
        // info.flags is ignored here and every buffer is stored as an ordinary sample, while the
        // platform muxer passes the flags on with each sample.
        byte[] bytes = new byte[info.size];
        ByteBuffer view = buffer.duplicate();
        view.limit(info.offset + info.size);
        view.position(info.offset);
        view.get(bytes);
        data.write(bytes, 0, bytes.length);
        samples.add(new long[] {info.presentationTimeUs, info.size});
    }

    @Implementation
    protected void stop() throws IOException {
        if (!started) {
            throw new IllegalStateException("Can't stop due to wrong state.");
        }
        started = false;
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        ByteBuffer csd = format.getByteBuffer("csd-0").duplicate();
        byte[] config = new byte[csd.remaining()];
        csd.get(config);

        // Sample durations in the track's time scale (the sample rate); the last repeats the one before it.
        int n = samples.size();
        long[] deltas = new long[n];
        long total = 0;
        for (int i = 0; i < n; i++) {
            deltas[i] = i + 1 < n ? (samples.get(i + 1)[0] - samples.get(i)[0]) * rate / 1000000L : i > 0 ? deltas[i - 1] : 1024;
            total += deltas[i];
        }
        long movieDuration = total * 1000L / rate;
        byte[] ftyp = box("ftyp", ascii("mp42"), ints(0), ascii("isommp42"));
        int chunkOffset = ftyp.length + 8;

        byte[] esds = full("esds", 0, descriptor(3, concat(shorts(0), new byte[] {0},
                descriptor(4, concat(new byte[] {0x40, 0x15, 0, 0, 0}, ints(0, 0), descriptor(5, config))),
                descriptor(6, new byte[] {2}))));
        byte[] mp4a = box("mp4a", new byte[6], shorts(1), new byte[8], shorts(channels, 16, 0, 0), ints(rate << 16), esds);
        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        stts.write(ints(n), 0, 4);
        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        stsz.write(ints(0, n), 0, 8);
        for (int i = 0; i < n; i++) {
            stts.write(ints(1, (int) deltas[i]), 0, 8);
            stsz.write(ints((int) samples.get(i)[1]), 0, 4);
        }
        byte[] stbl = box("stbl",
                full("stsd", 0, ints(1), mp4a),
                full("stts", 0, stts.toByteArray()),
                full("stsc", 0, ints(1, 1, n, 1)),
                full("stsz", 0, stsz.toByteArray()),
                full("stco", 0, ints(1, chunkOffset)));
        byte[] minf = box("minf", full("smhd", 0, ints(0)), box("dinf", full("dref", 0, ints(1), full("url ", 1))), stbl);
        byte[] mdia = box("mdia",
                full("mdhd", 0, ints(0, 0, rate, (int) total), shorts(0x55c4, 0)),
                full("hdlr", 0, ints(0), ascii("soun"), new byte[12], ascii("SoundHandle\0")),
                minf);
        byte[] tkhd = full("tkhd", 3, ints(0, 0, 1, 0, (int) movieDuration, 0, 0), shorts(0, 0, 0x0100, 0), unityMatrix(), ints(0, 0));
        byte[] mvhd = full("mvhd", 0, ints(0, 0, 1000, (int) movieDuration, 0x00010000), shorts(0x0100), new byte[10],
                unityMatrix(), new byte[24], ints(2));
        byte[] moov = box("moov", mvhd, box("trak", tkhd, mdia));

        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.write(ftyp);
            out.writeInt(8 + data.size());
            out.writeBytes("mdat");
            data.writeTo(out);
            out.write(moov);
        }
    }

    /**
     * Empty here, so a muxer that is released while started writes no file, while the platform's
     * release() first stops a started muxer, which finishes the file.
     */
    @Implementation
    protected void release() {
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(ints(8 + body.length), ascii(type), body);
    }

    private static byte[] full(String type, int flags, byte[]... parts) {
        return box(type, concat(ints(flags), concat(parts)));
    }

    /** An MPEG-4 descriptor: tag, one-byte length, body. */
    private static byte[] descriptor(int tag, byte[] body) {
        return concat(new byte[] {(byte) tag, (byte) body.length}, body);
    }

    private static byte[] unityMatrix() {
        return ints(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000);
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2);
        for (int v : values) {
            b.putShort((short) v);
        }
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
