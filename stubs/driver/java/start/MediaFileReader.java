// Stand-in for the phone's media framework, as Robolectric's shadows see it: MediaExtractor and MediaMetadataRetriever
// read real files on a phone, while Robolectric's shadows only answer with data registered for a path. register()
// reads a media file (MP4, M4A, MOV, WebM, MP3, WAV, ...) with media3's extractors and registers its tracks (format,
// duration and sample bytes) and its metadata (duration, size, rotation) with those shadows. Video frames are not
// decoded, so the retriever gives no picture. Each track's sample table (time, flags, place in its bytes) is kept
// for MediaExtractorStandIn, which reads the samples one by one as the platform does.
package start;

import android.media.MediaFormat;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.MediaFormatUtil;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public final class MediaFileReader {
    private static final Set<String> registered = new HashSet<>();
    /** The tracks registered for each path, in the order the extractor shadow lists them. */
    private static final Map<String, List<Track>> tracksByPath = new HashMap<>();

    /** The registered tracks of a file, or null. */
    static synchronized List<Track> tracks(String path) {
        return tracksByPath.get(new File(path).getAbsolutePath());
    }

    /** Reads the file once and registers what it holds; a file no extractor understands is left unregistered. */
    public static synchronized void register(String path) {
        File file = new File(path);
        if (!file.isFile() || !registered.add(file.getAbsolutePath() + ":" + file.lastModified())) {
            return;
        }
        Map<Integer, Track> tracks = new TreeMap<>();
        long[] durationUs = {C.TIME_UNSET};
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            DataReader reader = (buffer, offset, length) -> {
                int read = raf.read(buffer, offset, length);
                return read < 0 ? C.RESULT_END_OF_INPUT : read;
            };
            ExtractorInput input = new DefaultExtractorInput(reader, 0, raf.length());
            Extractor extractor = null;
            for (Extractor candidate : new DefaultExtractorsFactory().createExtractors()) {
                try {
                    if (candidate.sniff(input)) {
                        extractor = candidate;
                        break;
                    }
                } catch (EOFException e) {
                    // Too short for this format.
                } finally {
                    input.resetPeekPosition();
                }
            }
            if (extractor == null) {
                return;
            }
            extractor.init(new ExtractorOutput() {
                @Override
                public TrackOutput track(int id, int type) {
                    return tracks.computeIfAbsent(id, k -> new Track());
                }

                @Override
                public void endTracks() {
                }

                @Override
                public void seekMap(SeekMap seekMap) {
                    durationUs[0] = seekMap.getDurationUs();
                }
            });
            PositionHolder position = new PositionHolder();
            int result = Extractor.RESULT_CONTINUE;
            while (result != Extractor.RESULT_END_OF_INPUT) {
                result = extractor.read(input, position);
                if (result == Extractor.RESULT_SEEK) {
                    raf.seek(position.position);
                    input = new DefaultExtractorInput(reader, position.position, raf.length());
                }
            }
        } catch (IOException | RuntimeException e) {
            if (tracks.isEmpty()) {
                return;
            }
        }

        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        long duration = durationUs[0] == C.TIME_UNSET ? 0 : durationUs[0];
        ShadowMediaMetadataRetriever.addMetadata(source, 9, String.valueOf(duration / 1000));
        List<Track> listed = new ArrayList<>();
        tracksByPath.put(file.getAbsolutePath(), listed);
        for (Track track : tracks.values()) {
            if (track.format == null) {
                continue;
            }
            listed.add(track);
            MediaFormat format = MediaFormatUtil.createMediaFormatFromFormat(track.format);
            format.setLong(MediaFormat.KEY_DURATION, duration);
            ShadowMediaExtractor.addTrack(source, format, track.data.toByteArray());
            if (MimeTypes.isVideo(track.format.sampleMimeType)) {
                ShadowMediaMetadataRetriever.addMetadata(source, 17, "yes");
                ShadowMediaMetadataRetriever.addMetadata(source, 18, String.valueOf(track.format.width));
                ShadowMediaMetadataRetriever.addMetadata(source, 19, String.valueOf(track.format.height));
                ShadowMediaMetadataRetriever.addMetadata(source, 24, String.valueOf(track.format.rotationDegrees));
            } else if (MimeTypes.isAudio(track.format.sampleMimeType)) {
                ShadowMediaMetadataRetriever.addMetadata(source, 16, "yes");
            }
        }
    }

    /** One track's format, its samples' bytes one after another, and each sample's {timeUs, flags, start, size}. */
    static final class Track implements TrackOutput {
        Format format;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final List<long[]> samples = new ArrayList<>();
        final byte[] scratch = new byte[16384];

        @Override
        public void format(Format format) {
            this.format = format;
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
            int read = input.read(scratch, 0, Math.min(length, scratch.length));
            if (read == C.RESULT_END_OF_INPUT) {
                if (allowEndOfInput) {
                    return C.RESULT_END_OF_INPUT;
                }
                throw new EOFException();
            }
            if (sampleDataPart == SAMPLE_DATA_PART_MAIN) {
                data.write(scratch, 0, read);
            }
            return read;
        }

        @Override
        public void sampleData(ParsableByteArray input, int length, int sampleDataPart) {
            byte[] bytes = new byte[length];
            input.readBytes(bytes, 0, length);
            if (sampleDataPart == SAMPLE_DATA_PART_MAIN) {
                data.write(bytes, 0, length);
            }
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            samples.add(new long[] {timeUs, flags, data.size() - offset - size, size});
        }
    }
}
