/*
 * Runs the video jobs through the Driver on real media files. Before each test the clip.mp4
 * resource is copied into the app cache and a blank 64x48 PNG is written beside it; the PNG also
 * serves as input with no audio or video track. Each test calls a job, checks its reply map and
 * inspects the files written, and samples() reads raw track samples with MediaExtractor so
 * extracted audio can be compared byte for byte with the source.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/**
 * The video jobs on the app channel: picking a video, extracting its audio, burning subtitles and rendering a
 * storyboard. clip.mp4 is a 3 s, 32x32 H.264 video with an AAC track.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));
    private File clip;
    private File image;

    @Before
    public void files() throws Exception {
        // The resource is copied to a real file because the jobs take file paths.
        clip = new File(driver.app().getCacheDir(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("clip.mp4")) {
            Files.copy(in, clip.toPath());
        }
        image = new File(driver.app().getCacheDir(), "scene.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
    }

    @After
    public void close() {
        driver.close();
    }

    private Map<?, ?> call(String line) throws Exception {
        driver.run("call app " + line);
        return (Map<?, ?>) driver.lastReply.value;
    }

    /** The samples of a file's first track with the given MIME prefix, one after another. */
    private static byte[] samples(File file, String mimePrefix) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            // Every track whose MIME type starts with the prefix is selected.
            if (extractor.getTrackFormat(i).getString("mime").startsWith(mimePrefix)) {
                extractor.selectTrack(i);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // readSampleData returns a negative size past the last selected sample, which ends the
        // loop; each sample must fit in the 64 KiB buffer.
        ByteBuffer buffer = ByteBuffer.allocate(65536);
        for (int size; (size = extractor.readSampleData(buffer, 0)) >= 0; extractor.advance()) {
            out.write(buffer.array(), 0, size);
        }
        return out.toByteArray();
    }

    @Test
    public void pickVideoFileCopiesTheVideoAndReadsItsSize() throws Exception {
        // Of the earlier copies, only the two newest are kept.
        File cache = new File(driver.app().getCacheDir(), "rostam_caption_src");
        cache.mkdirs();
        for (int i = 1; i <= 3; i++) {
            File old = new File(cache, "old" + i + ".mp4");
            Files.write(old.toPath(), new byte[1]);
            // Timestamps of 1, 2 and 3 million ms make old1 the oldest, so it is the one removed.
            old.setLastModified(i * 1000000L);
        }
        // The call waits for the picker; the result line answers it with the clip, and settle
        // polls up to 5000 ms for the reply.
        driver.run("call app pickVideoFile");
        driver.run("result ok " + clip);
        driver.settle(() -> driver.lastReply.value != null, 5000);
        Map<?, ?> r = (Map<?, ?>) driver.lastReply.value;
        assertEquals(true, r.get("success"));
        // Duration, width and height are read from the copied media: 3000 ms at 32x32.
        assertEquals(3000L, r.get("durationMs"));
        assertEquals(32, r.get("width"));
        assertEquals(32, r.get("height"));
        assertEquals("clip.mp4", r.get("filename"));
        File copy = new File((String) r.get("filePath"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copy.toPath()));
        // old1 is gone and the new copy joins the two newest old files in the cache directory.
        assertEquals(Set.of("old2.mp4", "old3.mp4", copy.getName()), Set.of(cache.list()));
    }

    @Test
    public void extractVideoAudioReturnsTheAacTrackAsM4a() throws Exception {
        Map<?, ?> r = call("extractVideoAudio {\"videoPath\": \"" + clip + "\"}");
        assertEquals(true, r.get("success"));
        assertEquals("audio/mp4", r.get("mimeType"));
        assertEquals(3, r.get("durationSeconds"));
        File m4a = new File(driver.app().getFilesDir(), "out.m4a");
        // The returned base64 is written out so MediaExtractor can open it as a file.
        Files.write(m4a.toPath(), Base64.getDecoder().decode((String) r.get("audioBase64")));
        byte[] audio = samples(clip, "audio/");
        assertTrue(audio.length > 0);
        // The AAC samples in the M4A equal those of the source, so the audio is copied, not
        // re-encoded.
        assertArrayEquals(audio, samples(m4a, "audio/mp4a-latm"));
    }

    @Test
    public void extractVideoAudioErrors() throws Exception {
        assertEquals(Map.of("success", false, "error", "فایل ویدیو یافت نشد."), call("extractVideoAudio {\"videoPath\": \"/no/clip.mp4\"}"));
        // The PNG has no audio track, which gives the second error.
        assertEquals(Map.of("success", false, "error", "این ویدیو هیچ لایه صدایی برای زیرنویس ندارد."),
                call("extractVideoAudio {\"videoPath\": \"" + image + "\"}"));
    }

    @Test
    public void burnVideoSubtitlesWritesTheVideoOrReportsTheError() throws Exception {
        // The second cue has no endMs and padded text, plus an English line that showEnglish turns
        // on.
        Map<?, ?> r = call("burnVideoSubtitles {\"videoPath\": \"" + clip + "\", \"styleId\": \"neon_pop\", \"showEnglish\": true,"
                + " \"cues\": [{\"startMs\": 0, \"endMs\": 1500, \"text\": \"سلام دنیا\"}, {\"startMs\": 1500, \"text\": \" دوم \", \"textEn\": \"second\"}]}");
        assertEquals(true, r.get("success"));
        assertEquals(3, r.get("durationSec"));
        File out = new File((String) r.get("filePath"));
        // Output lands in rostam_captioned_videos under the app's files directory.
        assertEquals(new File(driver.app().getFilesDir(), "rostam_captioned_videos"), out.getParentFile());
        assertTrue(out.length() > 0);

        r = call("burnVideoSubtitles {\"videoPath\": \"/no/clip.mp4\", \"cues\": [{\"text\": \"a\"}]}");
        assertEquals(false, r.get("success"));
        // A failed call carries no filePath.
        assertNull(r.get("filePath"));
        assertEquals("فایل ویدیو یافت نشد.", r.get("error"));
        // Cues without text are dropped, which leaves nothing to burn.
        r = call("burnVideoSubtitles {\"videoPath\": \"" + clip + "\", \"cues\": [{\"text\": \"  \"}]}");
        assertEquals("هیچ زیرنویسی برای چسباندن وجود ندارد.", r.get("error"));
        // A file with no video track fails in the export, and no output is left behind.
        r = call("burnVideoSubtitles {\"videoPath\": \"" + image + "\", \"cues\": [{\"text\": \"a\"}]}");
        assertEquals(false, r.get("success"));
        // Only the first call's output remains in the directory.
        assertEquals(1, out.getParentFile().list().length);
    }

    @Test
    public void renderStoryboardMp4RendersTheScenesInOrder() throws Exception {
        // A slash in the title becomes an underscore in the file name; the scenes last 2 + 3 + 1.7
        // seconds, reported as 6.
        Map<?, ?> r = call("renderStoryboardMp4 {\"title\": \"a/b\", \"aspectRatio\": \"16:9\", \"scenes\": ["
                + "{\"imagePath\": \"" + image + "\", \"subtitle\": \"یک\", \"durationSec\": 2},"
                + "{\"imagePath\": \"" + image + "\", \"motion\": \"pan-left\", \"durationSec\": 3, \"audioPath\": \"" + clip + "\"},"
                + "{\"imagePath\": \"" + image + "\", \"motion\": \"zoom-out\", \"durationSec\": 1.7}]}");
        assertEquals(true, r.get("success"));
        assertEquals(6, r.get("durationSec"));
        File out = new File((String) r.get("filePath"));
        assertTrue(out.getName(), out.getName().startsWith("a_b_"));
        assertTrue(out.length() > 0);
    }

    @Test
    public void renderStoryboardMp4NeedsReadableImages() throws Exception {
        // Scenes are numbered from 1 in the error, so the unreadable second image is scene 2.
        Map<?, ?> r = call("renderStoryboardMp4 {\"scenes\": [{\"imagePath\": \"" + image + "\"}, {\"imagePath\": \"/no/image.png\"}]}");
        assertEquals(false, r.get("success"));
        assertEquals("تصویر صحنه 2 خوانده نشد.", r.get("error"));
        // An empty scene list gets its own error.
        assertEquals("هیچ صحنه‌ای برای ساخت ویدیو وجود ندارد.", call("renderStoryboardMp4 {\"scenes\": []}").get("error"));
    }
}
