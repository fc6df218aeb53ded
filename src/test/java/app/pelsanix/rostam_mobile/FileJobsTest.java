/*
 * Drives the file calls on the app channel through Driver scripts and checks both their replies
 * and the files they leave behind. Pickers are answered with files written to the app's cache,
 * saves are read back under the shared root the driver names, and opened or shared files are
 * checked through the started intents the driver prints to the log.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** The file jobs on the app channel: the document and audio pickers, saving, opening and sharing files. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * Collects the driver's output; started intents show up here after the started command.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    /**
     * Casts the reply value to a map, so it only suits calls that answer with one.
     */
    private Map<?, ?> call(String line) throws Exception {
        driver.run("call app " + line);
        return (Map<?, ?>) driver.lastReply.value;
    }

    /** Calls a picker and answers it with the file. */
    private Object pick(String method, File file) throws Exception {
        // The second line answers the open picker with the file's path as an ok result.
        driver.run("call app " + method);
        driver.run("result ok " + file);
        return driver.lastReply.value;
    }

    private File write(String name, byte[] bytes) throws Exception {
        // Files go in the app's cache, which the file provider shares, so their content URIs
        // resolve.
        File file = new File(driver.app().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] twoPagePdf() {
        // A minimal PDF: a catalog, a page tree whose Count is 2, and two letter-size pages, with
        // no xref table.
        String head = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n";
        String pages = "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n"
                + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n";
        // ISO-8859-1 maps each character to one byte, keeping the PDF text byte for byte.
        return (head + pages + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void pickDocumentFileReadsTextDocxAndPdf() throws Exception {
        // Outer whitespace is trimmed but the inner line break stays, so the text comes back as
        // two lines.
        Map<?, ?> text = (Map<?, ?>) pick("pickDocumentFile", write("note.txt", "  سلام\nline two \n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(Map.of("kind", "text", "filename", "note.txt", "text", "سلام\nline two"), text);

        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        // Only word/document.xml is needed: its w:t runs are read, the entity is decoded, and the
        // two paragraphs are joined as in the next assertion.
        try (ZipOutputStream zip = new ZipOutputStream(docx)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<w:document><w:body><w:p><w:r><w:t>One &amp; two</w:t></w:r></w:p>"
                    + "<w:p><w:r><w:t>Three</w:t></w:r></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        Map<?, ?> word = (Map<?, ?>) pick("pickDocumentFile", write("report.docx", docx.toByteArray()));
        assertEquals("One & two \n Three", word.get("text"));

        Map<?, ?> pdf = (Map<?, ?>) pick("pickDocumentFile", write("book.pdf", twoPagePdf()));
        // PDFs come back as a page image with the page count; the first two bytes FF D8 are the
        // JPEG start marker.
        assertEquals("pdf_image", pdf.get("kind"));
        assertEquals(2, pdf.get("pageCount"));
        byte[] jpeg = (byte[]) pdf.get("imageBytes");
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void pickDocumentFileAnswersNullForUnreadableOrCancelled() throws Exception {
        // Blank text, a file that only ends in .pdf, and a .docx that is not a zip all answer
        // null.
        assertNull(pick("pickDocumentFile", write("blank.txt", " \n ".getBytes(StandardCharsets.UTF_8))));
        assertNull(pick("pickDocumentFile", write("fake.pdf", "not a pdf".getBytes(StandardCharsets.UTF_8))));
        assertNull(pick("pickDocumentFile", write("empty.docx", new byte[] {1, 2, 3})));
        driver.run("call app pickDocumentFile");
        driver.run("result cancel");
        // A cancelled pick still answers success, with a null value.
        assertEquals("success", driver.lastReply.kind);
        assertNull(driver.lastReply.value);
    }

    @Test
    public void pickAudioFileSendsTheBytesWithASizeEstimate() throws Exception {
        byte[] audio = new byte[30000];
        // One nonzero byte makes the round-trip check more than a comparison of zeros.
        audio[7] = 42;
        Map<?, ?> r = (Map<?, ?>) pick("pickAudioFile", write("voice.m4a", audio));
        assertArrayEquals(audio, Base64.getDecoder().decode((String) r.get("audioBase64")));
        // The type follows the extension, .m4a giving audio/mp4 and .mp3 audio/mpeg, and 30000
        // bytes give an estimate of 5 seconds.
        assertEquals("audio/mp4", r.get("mimeType"));
        assertEquals("voice.m4a", r.get("filename"));
        assertEquals(5, r.get("durationSeconds"));
        // A short clip counts as at least 3 seconds; a second pick answers the first caller with null.
        driver.run("call app pickAudioFile");
        Driver.Reply first = driver.lastReply;
        Map<?, ?> shortClip = (Map<?, ?>) pick("pickAudioFile", write("short.mp3", new byte[100]));
        assertNull(first.value);
        assertEquals(3, shortClip.get("durationSeconds"));
        assertEquals("audio/mpeg", shortClip.get("mimeType"));
    }

    @Test
    public void savedFilesLandWhereSavedPathSays() throws Exception {
        // SHARED is the driver's shared-storage root, which savedPath is relative to.
        String shared = driver.vars.get("SHARED");
        Map<?, ?> r = call("saveFileToDownloads {\"content\": \"hello\", \"filename\": \"a/b?.txt\"}");
        assertEquals(true, r.get("success"));
        // The slash and the question mark in the name become underscores, and the file lands under
        // the Download folder.
        assertEquals("Download/ExampleApp/a_b_.txt", r.get("savedPath"));
        assertEquals("hello", Files.readString(new File(shared, (String) r.get("savedPath")).toPath()));
        assertEquals("hello", Files.readString(new File((String) r.get("filePath")).toPath()));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The $b64 object carries the image bytes as base64.
        r = call("saveMediaToGallery {\"bytes\": {\"$b64\": \"" + Base64.getEncoder().encodeToString(png) + "\"}, \"filename\": \"p.png\"}");
        assertEquals("Pictures/PhotoVault/p.png", r.get("savedPath"));
        assertArrayEquals(png, Files.readAllBytes(new File(shared, "Pictures/PhotoVault/p.png").toPath()));

        File video = write("clip.mp4", new byte[] {9, 8, 7});
        // isVideo sends the file to Movies instead of Pictures, copied from filePath.
        r = call("saveMediaToGallery {\"filePath\": \"" + video + "\", \"filename\": \"v.mp4\", \"mimeType\": \"video/mp4\", \"isVideo\": true}");
        assertEquals("Movies/PhotoVault/v.mp4", r.get("savedPath"));
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(new File(shared, "Movies/PhotoVault/v.mp4").toPath()));
    }

    @Test
    public void savingNothingIsAnError() throws Exception {
        // Empty content fails with an error message rather than writing an empty file.
        assertEquals(Map.of("success", false, "error", "محتوای فایل خالی است."), call("saveFileToDownloads {\"content\": \"\"}"));
        // A missing source file fails the same way, with its own message.
        Map<?, ?> r = call("saveMediaToGallery {\"filePath\": \"/no/such/file.png\"}");
        assertEquals(false, r.get("success"));
        assertEquals("فایل برای ذخیره در گالری یافت نشد.", r.get("error"));
    }

    @Test
    public void openDownloadedFileShowsAChooserForAppFiles() throws Exception {
        File file = write("report.txt", "x".getBytes(StandardCharsets.UTF_8));
        driver.run("call app openDownloadedFile {\"filePath\": \"" + file + "\", \"mimeType\": \"text/plain\"}");
        // The call answers true at once; the VIEW intent only appears in the log after the started
        // command prints it.
        assertEquals(true, driver.lastReply.value);
        driver.run("started");
        // The file shows as a file-provider content URI under its cache path, with the given MIME
        // type.
        assertTrue(log.toString(), log.toString().contains(
                "android.intent.action.VIEW content://app.pelsanix.rostam_mobile.fileprovider/cache/report.txt type=text/plain"));
        driver.run("call app openDownloadedFile {\"filePath\": \"/no/such/file.txt\"}");
        assertEquals(false, driver.lastReply.value);
        // A file outside the folders the FileProvider shares cannot be opened.
        File outside = new File(driver.app().getDataDir(), "outside.txt");
        Files.write(outside.toPath(), new byte[] {1});
        driver.run("call app openDownloadedFile {\"filePath\": \"" + outside + "\"}");
        assertEquals(false, driver.lastReply.value);
    }

    @Test
    public void shareToInstagramPicksStoryFeedOrChooser() throws Exception {
        File image = new File(driver.app().getFilesDir(), "card.png");
        new FileOutputStream(image).close();
        // With no target app installed the file goes to a general chooser.
        assertEquals(Map.of("success", true, "mode", "chooser"), call("shareToInstagram {\"filePath\": \"" + image + "\"}"));
        driver.run("install com.instagram.android Instagram");
        // Once the app is installed, a plain share becomes a feed post carrying the caption, and
        // isStory picks a story share.
        assertEquals(Map.of("success", true, "mode", "instagram_feed"), call("shareToInstagram {\"filePath\": \"" + image + "\", \"caption\": \"hi\"}"));
        assertEquals(Map.of("success", true, "mode", "instagram_story"), call("shareToInstagram {\"filePath\": \"" + image + "\", \"isStory\": true}"));
        driver.run("started");
        String uri = "content://app.pelsanix.rostam_mobile.fileprovider/files/card.png";
        // Both intents name the installed package and pass the file as a file-provider URI from
        // the files folder.
        assertTrue(log.toString(), log.toString().contains("android.intent.action.SEND package=com.instagram.android type=image/*"
                + " android.intent.extra.TEXT=\"hi\" android.intent.extra.STREAM=" + uri));
        assertTrue(log.toString(), log.toString().contains("com.instagram.share.ADD_TO_STORY package=com.instagram.android " + uri));
        // A missing media file fails with an error message.
        assertEquals(Map.of("success", false, "error", "فایل رسانه برای انتشار در اینستاگرام پیدا نشد."),
                call("shareToInstagram {\"filePath\": \"/no/such.mp4\"}"));
    }
}
