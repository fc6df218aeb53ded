/*
 * Saves media into shared gallery storage and answers a method-channel callback on the UI thread
 * with a map holding success and either savedPath or error. The content is the data bytes when
 * present, else the file at filePath. Below API 29 the file is written into a subfolder of the
 * public Movies or Pictures directory and handed to the media scanner. From 29 on, a pending
 * MediaStore entry is inserted, written through the content resolver, then marked not pending.
 * Exceptions caught inside run become an error result.
 */
package unnamed;

import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.pelsanix.rostam_mobile.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Map;

import kotlin.io.CloseableKt;

public final class SaveMediaRunnable implements Runnable {
    public final MainActivity activity;
    public final byte[] data;
    public final String filePath;
    public final String fileName;
    public final String mimeType;
    public final MethodChannel.Result callback;
    public final boolean isVideo;

    public SaveMediaRunnable(MainActivity activity, byte[] data, String filePath, String fileName, String mimeType, boolean isVideo, MethodChannel.Result callback) {
        this.activity = activity;
        this.data = data;
        this.filePath = filePath;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.isVideo = isVideo;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Each branch below assigns result before it is posted.
        Map result;

        MainActivity activity = this.activity;
        try {
            File temp = null;
            // A null or blank path leaves temp null.
            if (filePath != null && !StringUtils.isBlank(filePath)) {
                temp = new File(filePath);
            }

            // Fails only when there are no bytes and no existing file; when both are given, the
            // bytes are used.
            if (data == null && (temp == null || !temp.exists())) {
                result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error",
                        "\u0641\u0627\u06cc\u0644 \u0628\u0631\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647 \u062f\u0631 \u06af\u0627\u0644\u0631\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f."));
            } else {
                int sdkInt = Build.VERSION.SDK_INT;
                // API 29 and later use MediaStore relative paths instead of direct file paths.
                if (sdkInt < 29) {
                    File dest = new File(Environment.getExternalStoragePublicDirectory(isVideo ? "Movies" : "Pictures"), "PhotoVault");
                    dest.mkdirs();
                    File destFile = new File(dest, fileName);
                    if (data != null) {
                        FileIo.writeBytes(destFile, data);
                    } else if (temp != null) {
                        FileIo.copyFile(temp, destFile);
                    }
                    // Scanning lets the new file show up in the media collection; no completion
                    // callback is given.
                    MediaScannerConnection.scanFile(activity, new String[]{destFile.getAbsolutePath()}, new String[]{mimeType}, null);
                    result = MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("savedPath", destFile.getAbsolutePath()));
                } else {
                    // The collection and folder follow isVideo, as in the legacy branch.
                    Uri collection = isVideo ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external_primary");
                    String relativePath = isVideo ? "Movies/PhotoVault" : "Pictures/PhotoVault";
                    ContentValues values = new ContentValues();
                    values.put("_display_name", fileName);
                    values.put("mime_type", mimeType);
                    values.put("relative_path", relativePath);
                    // The entry stays pending, hidden from other apps, until it is written and
                    // updated below.
                    values.put("is_pending", 1);
                    Uri uri = activity.getContentResolver().insert(collection, values);
                    // A failed insert gives an error result and nothing is written.
                    if (uri == null) {
                        result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error",
                                "\u062f\u0633\u062a\u0631\u0633\u06cc \u062b\u0628\u062a \u062f\u0631 \u06af\u0627\u0644\u0631\u06cc \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u0634\u062f."));
                    } else {
                        OutputStream os = activity.getContentResolver().openOutputStream(uri);
                        if (os != null) {
                            try {
                                OutputStream output = os;
                                if (data != null) {
                                    output.write(data);
                                } else if (temp != null) {
                                    FileInputStream input = new FileInputStream(temp);
                                    try {
                                        FileIo.copyStream(input, output);
                                    } catch (Throwable th4) {
                                        // closeFinally closes the input, adding any close failure
                                        // to th4 as suppressed, and th4 is then rethrown to the
                                        // handler around the output.
                                        CloseableKt.closeFinally(input, th4);
                                        throw th4;
                                    }
                                    input.close();
                                }
                            } catch (Throwable th5) {
                                // The output is closed the same way and the partial entry is
                                // deleted. Exceptions then reach the outer catch and become an
                                // error result.
                                CloseableKt.closeFinally(os, th5);
                                activity.getContentResolver().delete(uri, null, null);
                                throw th5;
                            }
                            // The stream is closed on success before is_pending is cleared, so the
                            // entry is only published after writing ends.
                            os.close();
                        }
                        values.clear();
                        values.put("is_pending", 0);
                        activity.getContentResolver().update(uri, values, null, null);
                        // savedPath is relative here but absolute in the legacy branch.
                        result = MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("savedPath", relativePath + "/" + fileName));
                    }
                }
            }
        } catch (Exception e2) {
            // The exception message is used when present, else a fixed fallback text.
            String it = e2.getMessage();
            result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", it == null
                    ? "\u062e\u0637\u0627 \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0641\u0627\u06cc\u0644 \u062f\u0631 \u06af\u0627\u0644\u0631\u06cc"
                    : it));
        }

        // The callback is answered on the UI thread through UiResultPoster.
        this.activity.runOnUiThread(new UiResultPoster(this.callback, result, 4));
    }
}
