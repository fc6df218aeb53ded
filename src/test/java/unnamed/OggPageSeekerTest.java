/*
 * Checks OggPageSeeker against media3's DefaultOggSeeker by running both over the same synthetic
 * Ogg stream and comparing what they do. ogg() builds the stream, library() constructs the media3
 * seeker through reflection, and drive() hands either seeker a fresh input opened at each position
 * it returns. adapt() puts media3's input behind the fragment's ExtractorInput with a dynamic
 * proxy. Both seekers keep state between calls, so each is first driven through its scan for the
 * last granule, then asked for its seek map, then given startSeek and driven again for each target
 * granule.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.ByteArrayDataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.extractor.DefaultExtractorInput;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Ogg seeker reads and returns what media3's DefaultOggSeeker does, on an Ogg stream built here. */
@RunWith(RobolectricTestRunner.class)
public class OggPageSeekerTest {
    private static final int PAGES = 400;
    /**
     * Byte length of page 0, which is where page 1 starts: 27 header bytes, 4 lacing values (900 /
     * 255 + 1) and 900 payload bytes, 931 in all.
     */
    private static final int FIRST_PAGE = 27 + 4 + 900;

    /** Pages of 900 to 1099 bytes, 960 granules each; the first begins, the last ends the stream. */
    private static byte[] ogg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int page = 0; page < PAGES; page++) {
            // Multiplication binds before the remainder, so sizes run from 900 to 1099; page 3
            // gets 900 + (3 * 37) % 200 = 1011.
            int size = 900 + page * 37 % 200;
            // One lacing value more than the full 255-byte segments, so the last value is below
            // 255 and closes the packet; a 1020-byte page would get 255, 255, 255, 255, 0.
            int segments = size / 255 + 1;
            // Each page ends at granule 960 times its one-based index, so the last page ends at
            // 384000, eight seconds at 48 kHz.
            long granule = 960L * (page + 1);
            // Capture pattern, version 0, then the header type: 2 marks the beginning of stream on
            // page 0, 4 the end of stream on the last page.
            out.write(new byte[] {'O', 'g', 'g', 'S', 0, (byte) (page == 0 ? 2 : page == PAGES - 1 ? 4 : 0)}, 0, 6);
            for (int i = 0; i < 8; i++) {
                out.write((int) (granule >>> 8 * i));
            }
            // Zeroed serial number, page sequence number and checksum, which bring the fixed
            // header to 27 bytes before the segment count.
            out.write(new byte[12], 0, 12);
            out.write(segments);
            for (int i = 0; i < segments; i++) {
                out.write(Math.min(255, size - 255 * i));
            }
            out.write(new byte[size], 0, size);
        }
        return out.toByteArray();
    }

    /** The fragment's input over media3's: the same methods, four under other names. */
    private static ExtractorInput adapt(DefaultExtractorInput input) {
        // Maps the fragment's method names to media3's; any other name is looked up unchanged.
        Map<String, String> names = Map.of("peekOptional", "peekFully", "readOptional", "readFully",
                "resetPeek", "resetPeekPosition", "advancePeek", "advancePeekPosition");
        return (ExtractorInput) Proxy.newProxyInstance(ExtractorInput.class.getClassLoader(),
                new Class<?>[] {ExtractorInput.class}, (proxy, method, args) -> {
                    try {
                        // The lookup reuses the interface method's parameter types, so each
                        // renamed method must take the same arguments as its media3 counterpart.
                        return input.getClass().getMethod(names.getOrDefault(method.getName(), method.getName()),
                                method.getParameterTypes()).invoke(input, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows what media3's method threw instead of the reflection wrapper,
                        // so the seeker sees the same exception as from a direct call.
                        throw e.getCause();
                    }
                });
    }

    /** Calls read (library) or findPosition at the positions returned until the seeker is done. */
    private static List<Long> drive(Object seeker, byte[] data, long position) throws Exception {
        List<Long> trace = new ArrayList<>();
        // A negative position ends the loop as the seeker's sign that it needs no further read;
        // the cap of 100 steps stops a seeker that never gets there.
        for (int step = 0; step < 100 && position >= 0; step++) {
            // Each step opens a new source at the returned position and tells the input its start
            // and the full stream length, as an extractor does when it resumes at a seek position.
            ByteArrayDataSource source = new ByteArrayDataSource(data);
            source.open(new DataSpec(Uri.EMPTY, position, C.LENGTH_UNSET));
            DefaultExtractorInput input = new DefaultExtractorInput(source, position, data.length);
            position = seeker instanceof OggPageSeeker ? ((OggPageSeeker) seeker).findPosition(adapt(input))
                    : (Long) call(seeker, "read", input);
            // Both the returned position and the input's own position are recorded, so the
            // comparison also covers how far each seeker read or skipped.
            trace.add(position);
            trace.add(input.getPosition());
        }
        return trace;
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Searches only methods declared on the object's own class, private ones included,
        // matching by name and argument count.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** media3's seeker over a Vorbis stream reader at 48 kHz. */
    private static Object library(long end) throws Exception {
        Constructor<?> reader = Class.forName("androidx.media3.extractor.ogg.VorbisReader").getDeclaredConstructor();
        reader.setAccessible(true);
        Object streamReader = reader.newInstance();
        // sampleRate lives on the reader's superclass and is set to 48000, the rate given to the
        // OggStreamReader under test, so both seekers convert granules to time alike.
        Field sampleRate = streamReader.getClass().getSuperclass().getDeclaredField("sampleRate");
        sampleRate.setAccessible(true);
        sampleRate.setInt(streamReader, 48000);
        Constructor<?> seeker = Class.forName("androidx.media3.extractor.ogg.DefaultOggSeeker").getDeclaredConstructors()[0];
        seeker.setAccessible(true);
        // The same six arguments as the OggPageSeeker built in the test: stream start 0, stream
        // end, the first page's size, its granule 960, and a first page that is not the last.
        return seeker.newInstance(streamReader, 0L, end, (long) FIRST_PAGE, 960L, false);
    }

    /**
     * The scan for the last granule (also on a stream cut inside its last page), the seek map, and
     * bisecting seeks to granules at the start, the middle and near the end.
     */
    @Test
    public void seeksAsDefaultOggSeeker() throws Exception {
        byte[] whole = ogg();
        // The second stream drops its last 500 bytes, and since every page is at least 900 bytes
        // long the cut falls inside the final page.
        for (byte[] data : new byte[][] {whole, Arrays.copyOf(whole, whole.length - 500)}) {
            Object library = library(data.length);
            OggPageSeeker seeker = new OggPageSeeker(new OggStreamReader(48000), 0, data.length, FIRST_PAGE, 960, false);
            // Driving from FIRST_PAGE starts the scan just after page 0.
            List<Long> expected = drive(library, data, FIRST_PAGE);
            assertEquals(expected, drive(seeker, data, FIRST_PAGE));

            // The seek map is compared only after the scan, once both seekers have read to the
            // stream's end.
            androidx.media3.extractor.SeekMap libraryMap = (androidx.media3.extractor.SeekMap) call(library, "createSeekMap");
            SeekMap map = seeker.createSeekMap();
            assertEquals(libraryMap.getDurationUs(), map.getDurationUs());
            for (long timeUs : new long[] {0, 1_000_000, 3_333_333, 7_900_000}) {
                assertEquals(libraryMap.getSeekPoints(timeUs).first, map.getSeekPoints(timeUs).first);
            }
            // Targets at the start, the middle and near the end; 383000 lies in the page spanning
            // granules 382080 to 383040.
            for (long granule : new long[] {500, 50_000, 200_123, 383_000}) {
                call(library, "startSeek", granule);
                seeker.startSeek(granule);
                // Each seek is driven from position 0, the stream start both seekers were given.
                expected = drive(library, data, 0);
                assertEquals(expected, drive(seeker, data, 0));
            }
        }
    }
}
