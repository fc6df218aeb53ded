/*
 * Runs one of two background jobs chosen by kind, with six untyped arguments whose meaning depends
 * on that kind. Kind 0 saves byte or text content as a named file: first a cache copy, then a
 * public Downloads copy, written directly on API levels below 29 or through a pending MediaStore
 * entry otherwise. It builds a result map and posts it back to the UI thread through
 * UiResultPoster. Any other kind exports a media file with a subtitle overlay through the export
 * engine; completion is reported by an ExportListener, and a synchronous failure goes straight to
 * the callback.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.media3.common.MediaItem;

import com.google.common.collect.ImmutableList;

import app.pelsanix.rostam_mobile.MainActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.io.CloseableKt;

public final class MediaTask implements Runnable {
    /**
     * 0 selects the file-save job; any other value selects the overlay export.
     */
    public final int kind;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;

    /**
     * The kind comes last, after the six job arguments in the order the chosen branch casts them.
     */
    public MediaTask(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, int i) {
        this.kind = i;
        this.arg0 = obj;
        this.arg1 = obj2;
        this.arg2 = obj3;
        this.arg3 = obj4;
        this.arg4 = obj5;
        this.arg5 = obj6;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // A wrong argument type here throws ClassCastException out of run, and no reply is
                // posted.
                MainActivity activity = (MainActivity) this.arg0;
                byte[] bytes = (byte[]) this.arg1;
                String text = (String) this.arg2;
                String requestedName = (String) this.arg3;
                String mimeType = (String) this.arg4;
                MethodChannel.Result replyChannel = (MethodChannel.Result) this.arg5;
                // Byte content takes precedence. Text is used only when bytes is null, and it is
                // encoded with AsciiCharsets.UTF_8.
                if (bytes == null) {
                    bytes = text != null ? text.getBytes(AsciiCharsets.UTF_8) : null;
                }
                Map result;
                // Null or zero-length content skips all disk work and replies with a fixed
                // empty-content error.
                if (bytes != null && bytes.length != 0) {
                    // Replace characters that are not allowed in file names
                    String fileName = Pattern.compile("[\\\\/:*?\"<>|]").matcher(requestedName).replaceAll("_");
                    // For example "a/b:c.txt" becomes "a_b_c.txt"; a name that is blank after this
                    // falls back to the default file name.
                    boolean blankName = StringUtils.isBlank(fileName);
                    try {
                        if (blankName) {
                            fileName = "exampleapp_file.txt";
                        }
                        // The cache copy is written in both branches; on API level 29 and above
                        // its path is the one reported as filePath.
                        File cacheDir = new File(activity.getCacheDir(), "exampleapp_downloads");
                        cacheDir.mkdirs();
                        File cachedFile = new File(cacheDir, fileName);
                        FileIo.writeBytes(cachedFile, bytes);
                        if (Build.VERSION.SDK_INT < 29) {
                            // Before scoped storage, write straight into the public Downloads folder
                            File publicDir = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS), "ExampleApp");
                            publicDir.mkdirs();
                            File publicFile = new File(publicDir, fileName);
                            FileIo.writeBytes(publicFile, bytes);
                            // The scan registers the new file with the media store so other apps
                            // can see it; no completion callback is given.
                            MediaScannerConnection.scanFile(activity.getApplicationContext(),
                                    new String[]{publicFile.getAbsolutePath()}, new String[]{mimeType}, null);
                            // This path has no content URI, so contentUri is reported as an empty
                            // string.
                            result = MapBuilder.mapOf(new KeyValue[]{
                                    new KeyValue("success", Boolean.TRUE),
                                    new KeyValue("savedPath", "Downloads/ExampleApp/".concat(fileName)),
                                    new KeyValue("filePath", publicFile.getAbsolutePath()),
                                    new KeyValue("contentUri", ""),
                                    new KeyValue("filename", fileName)});
                        } else {
                            String relativePath = Environment.DIRECTORY_DOWNLOADS + "/ExampleApp";
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_display_name", fileName);
                            contentValues.put("mime_type", mimeType);
                            contentValues.put("relative_path", relativePath);
                            // The entry stays pending, and hidden from other apps, until the bytes
                            // are written and the flag is reset to 0 below.
                            contentValues.put("is_pending", Integer.valueOf(1));
                            Uri insert = activity.getContentResolver()
                                    .insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                            // A null insert result means no MediaStore row exists, so a fixed
                            // error reply is returned and nothing is written.
                            if (insert == null) {
                                result = MapBuilder.mapOf(new KeyValue[]{
                                        new KeyValue("success", Boolean.FALSE),
                                        new KeyValue("error",
                                                "\u062b\u0628\u062a \u0641\u0627\u06cc\u0644 \u062f\u0631 \u067e\u0648\u0634\u0647 Downloads \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f.")});
                            } else {
                                OutputStream openOutputStream = activity.getContentResolver().openOutputStream(insert);
                                // A null stream skips writing, yet the entry is still un-pended
                                // and reported as a success.
                                if (openOutputStream != null) {
                                    try {
                                        openOutputStream.write(bytes);
                                    } catch (Throwable writeError) {
                                        // closeFinally closes the stream without losing the write
                                        // error, which is then rethrown into the outer catch.
                                        CloseableKt.closeFinally(openOutputStream, writeError);
                                        throw writeError;
                                    }
                                    openOutputStream.close();
                                }
                                // Clearing first means the update changes only is_pending and
                                // leaves name, type and path as inserted.
                                contentValues.clear();
                                contentValues.put("is_pending", Integer.valueOf(0));
                                activity.getContentResolver().update(insert, contentValues, null, null);
                                result = MapBuilder.mapOf(new KeyValue[]{
                                        new KeyValue("success", Boolean.TRUE),
                                        new KeyValue("savedPath", relativePath + "/" + fileName),
                                        new KeyValue("filePath", cachedFile.getAbsolutePath()),
                                        new KeyValue("contentUri", insert.toString()),
                                        new KeyValue("filename", fileName)});
                            }
                        }
                    } catch (Exception e) {
                        String message = e.getMessage();
                        // Any exception from the cache write, the public write or MediaStore
                        // becomes an error reply that appends the message, or fixed fallback text
                        // when the message is null.
                        String detail = message == null ? "\u0646\u0627\u0645\u0634\u062e\u0635" : message;
                        result = MapBuilder.mapOf(new KeyValue[]{
                                new KeyValue("success", Boolean.FALSE),
                                new KeyValue("error",
                                        "\u062e\u0637\u0627 \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0641\u0627\u06cc\u0644: "
                                                .concat(detail))});
                    }
                } else {
                    result = MapBuilder.mapOf(new KeyValue[]{
                            new KeyValue("success", Boolean.FALSE),
                            new KeyValue("error",
                                    "\u0645\u062d\u062a\u0648\u0627\u06cc \u0641\u0627\u06cc\u0644 \u062e\u0627\u0644\u06cc \u0627\u0633\u062a.")});
                }
                // Every outcome of this branch ends here, so the channel reply is always delivered
                // from the main thread rather than this worker.
                activity.runOnUiThread(new UiResultPoster(replyChannel, result, 3));
                return;
            }
            default: {
                File inputFile = (File) this.arg0;
                SubtitleOverlay overlay = (SubtitleOverlay) this.arg1;
                Context context = (Context) this.arg2;
                File outputFile = (File) this.arg3;
                OrbResponseRenderer callback = (OrbResponseRenderer) this.arg4;
                // Export arguments, in order: source file, overlay, context, destination file,
                // result callback and the holder passed on to the listener.
                IntHolder durationSeconds = (IntHolder) this.arg5;
                try {
                    MediaItem input = MediaItem.fromUri(Uri.fromFile(inputFile));
                    // The overlay is the only video effect, and the audio effect list is empty.
                    OverlayEffectSet overlayEffect = new OverlayEffectSet(ImmutableList.of(overlay));
                    EffectList effects = new EffectList(ImmutableList.of(), ImmutableList.of(overlayEffect));
                    MediaClip request = new MediaClip(input, false, false, -9223372036854775807L, -2147483647, effects);
                    ExportEngineBuilder builder = new ExportEngineBuilder(context.getApplicationContext());
                    // The listener receives the duration holder, callback and output file so it
                    // can report the finished export; it is registered before build so the built
                    // engine includes it.
                    ExportListener listener = new ExportListener(durationSeconds, callback, outputFile);
                    ((ListenerRegistry) builder.listeners).add(listener);
                    builder.build().start(request, outputFile.getAbsolutePath());
                } catch (Exception e) {
                    try {
                        // A failure while setting up or starting the export removes any partial
                        // output, and a failed delete is ignored so the callback still runs.
                        outputFile.delete();
                    } catch (Exception ignored) {
                    }
                    String message = e.getMessage();
                    // The failure outcome carries the exception message, or fixed fallback text
                    // when it is null.
                    callback.map(new ExportOutcome(false, null, 0,
                            message == null
                                    ? "\u0627\u062c\u0631\u0627\u06cc \u0645\u0648\u062a\u0648\u0631 \u0632\u06cc\u0631\u0646\u0648\u06cc\u0633 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f."
                                    : message, 6));
                }
                return;
            }
        }
    }
}
