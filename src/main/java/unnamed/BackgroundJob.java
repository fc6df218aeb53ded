/*
 * Runs one of four jobs on whatever thread executes it, chosen by the kind field, and hands the
 * outcome back by posting a task to the UI thread or to a handler. Kind 0 forwards an error triple
 * to a reply object. Kind 1 copies a picked video from a content Uri into the app cache, reads its
 * metadata and a JPEG thumbnail, and replies with a result map. Kind 2 encrypts a string with
 * AES-GCM into a vault file, and any other kind sends a chat request over HTTP and passes the
 * reply text to a callback. The shared fields are typed loosely, so each branch casts them, and a
 * mismatched constructor argument shows up as a ClassCastException inside run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Base64;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamFloatingOrbService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import kotlin.io.CloseableKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundJob implements Runnable {
    /**
     * Selects the branch in run: 0, 1, 2, or any other value for the chat request; the Uri
     * constructor always sets 1.
     */
    public final int kind;
    /**
     * Owner object whose real type depends on kind: a MainThreadReply for 0, a MainActivity for 1
     * and 2, and a RostamFloatingOrbService for every other value.
     */
    public final Object context;
    public final String label;
    /**
     * Declared as Comparable so it can hold the Uri of kind 1 as well as the String used by the
     * other kinds.
     */
    public final Comparable payload;
    /**
     * Receiver of the outcome: a MethodChannel.Result for kinds 1 and 2, a ValueMapper for the
     * chat kind, and for kind 0 an arbitrary value passed on as error details.
     */
    public final Object callback;

    /**
     * Builds the video-import job. fileName may be null; the extension then defaults to .mp4 and
     * the reply uses the cache file's own name.
     */
    public BackgroundJob(MainActivity mainActivity, Uri uri, String fileName, MethodChannel.Result replyChannel) {
        this.kind = 1;
        this.context = mainActivity;
        this.payload = uri;
        this.label = fileName;
        this.callback = replyChannel;
    }

    /**
     * Used for kind 0, kind 2 and the chat kind; the arguments must match what the chosen branch
     * of run casts them to.
     */
    public BackgroundJob(Object context, String label, String payload, Object callback, int kind) {
        this.kind = kind;
        this.context = context;
        this.label = label;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Passes label, payload and callback unchanged to the channel's target, which must
                // itself be a MethodChannel.Result.
                MainThreadReply replyChannel = (MainThreadReply) this.context;
                String str = this.label;
                String str2 = (String) this.payload;
                Object value = this.callback;
                ((MethodChannel.Result) replyChannel.delegate).error(str, str2, value);
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.context;
                Uri uri = (Uri) this.payload;
                String fileName = this.label;
                MethodChannel.Result channel = (MethodChannel.Result) this.callback;
                Context applicationContext = activity.getApplicationContext();
                // Imports share one cache subfolder. If it cannot be created, opening the output
                // stream below throws and the job reports failure.
                File cacheDir = new File(applicationContext.getCacheDir(), "rostam_caption_src");
                cacheDir.mkdirs();
                File[] cachedFiles = cacheDir.listFiles();
                if (cachedFiles != null) {
                    if (cachedFiles.length > 1) {
                        // Sorting is needed only with two or more files; the comparator's order
                        // decides which files count as the first two and survive.
                        Arrays.sort(cachedFiles, new FileOrderComparator(3));
                    }
                    // Keep the first two files in comparator order and remove the rest
                    for (int index = 2; index < cachedFiles.length; index++) {
                        try {
                            cachedFiles[index].delete();
                        } catch (Exception ignored) {
                        }
                    }
                }
                String extension;
                // The match ignores case, so "Clip.MKV" gives .mkv, and any other or missing name
                // gives .mp4. The extension only names the cache copy.
                if (fileName != null && TextReplacer.endsWith(fileName.toLowerCase(Locale.ROOT), ".mov", false)) {
                    extension = ".mov";
                } else if (fileName != null && TextReplacer.endsWith(fileName.toLowerCase(Locale.ROOT), ".mkv", false)) {
                    extension = ".mkv";
                } else if (fileName != null && TextReplacer.endsWith(fileName.toLowerCase(Locale.ROOT), ".webm", false)) {
                    extension = ".webm";
                } else {
                    extension = ".mp4";
                }
                // The timestamp keeps each copy distinct. Pruning ran before this file exists, so
                // afterwards the folder can hold the two kept files plus this one.
                File target = new File(cacheDir, "picked_" + System.currentTimeMillis() + extension);
                Map result;
                try {
                    // openInputStream can return null for some providers; that case replies with a
                    // fixed error text and never creates the target file.
                    InputStream input = applicationContext.getContentResolver().openInputStream(uri);
                    if (input == null) {
                        result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error",
                                "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0641\u0627\u06cc\u0644 \u0648\u06cc\u062f\u06cc\u0648 \u0627\u0645\u06a9\u0627\u0646\u200c\u067e\u0630\u06cc\u0631 \u0646\u0628\u0648\u062f."));
                    } else {
                        long totalBytes = 0L;
                        boolean tooLarge = false;
                        try {
                            FileOutputStream output = new FileOutputStream(target);
                            try {
                                // Copies in 64 KiB chunks and adds each chunk to the running total
                                // before writing it, so the size check can reject a chunk before
                                // it reaches disk.
                                byte[] buffer = new byte[65536];
                                while (true) {
                                    int read = input.read(buffer);
                                    // A read of 0 ends the copy as well as end of stream.
                                    if (read <= 0) {
                                        break;
                                    }
                                    totalBytes += (long) read;
                                    // Videos above 250 MB are rejected
                                    if (totalBytes > 262144000L) {
                                        // 262144000 is 250 × 1024 × 1024. The chunk that pushes
                                        // the total past it is not written; the partial file is
                                        // deleted and the loop exits, and both streams are then
                                        // closed normally.
                                        target.delete();
                                        tooLarge = true;
                                        break;
                                    }
                                    output.write(buffer, 0, read);
                                }
                            } catch (Throwable t) {
                                // Closes the stream while keeping the original throwable, then
                                // rethrows, so the outer block closes the input the same way and
                                // the outer catch reports the failure.
                                CloseableKt.closeFinally(output, t);
                                throw t;
                            }
                            output.close();
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(input, t);
                            throw t;
                        }
                        input.close();
                        if (tooLarge) {
                            result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error",
                                    "\u062d\u062c\u0645 \u0648\u06cc\u062f\u06cc\u0648 \u0628\u06cc\u0634 \u0627\u0632 \u06f2\u06f5\u06f0 \u0645\u06af\u0627\u0628\u0627\u06cc\u062a \u0627\u0633\u062a. \u0644\u0637\u0641\u0627\u064b \u0648\u06cc\u062f\u06cc\u0648\u06cc \u06a9\u0648\u062a\u0627\u0647\u200c\u062a\u0631\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f."));
                        } else {
                            // When metadata is missing or does not parse, the reply falls back to
                            // 0 ms and 720×1280.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            long durationMs = 0L;
                            int videoWidth = 720;
                            int videoHeight = 1280;
                            int rotation = 0;
                            String thumbnail = null;
                            try {
                                try {
                                    retriever.setDataSource(target.getAbsolutePath());
                                    String durationText = retriever.extractMetadata(9);
                                    Long parsedDuration;
                                    // NumberParser yields null for text it cannot parse, which
                                    // leaves the duration at 0.
                                    if (durationText != null && (parsedDuration = NumberParser.parseLong(durationText)) != null) {
                                        durationMs = parsedDuration;
                                    } else {
                                        durationMs = 0L;
                                    }
                                    String widthText = retriever.extractMetadata(18);
                                    if (widthText != null) {
                                        Integer parsedWidth = NumberParser.parseInteger(widthText);
                                        if (parsedWidth != null) {
                                            videoWidth = parsedWidth;
                                        }
                                    }
                                    String heightText = retriever.extractMetadata(19);
                                    if (heightText != null) {
                                        Integer parsedHeight = NumberParser.parseInteger(heightText);
                                        if (parsedHeight != null) {
                                            videoHeight = parsedHeight;
                                        }
                                    }
                                    String rotationText = retriever.extractMetadata(24);
                                    if (rotationText != null) {
                                        Integer parsedRotation = NumberParser.parseInteger(rotationText);
                                        if (parsedRotation != null) {
                                            rotation = parsedRotation;
                                        }
                                    }
                                    // Preview frame from the middle of the video, at most one second in
                                    Bitmap frameAtTime = retriever.getFrameAtTime(Math.min(1000000L, Math.max(0L, 500L * durationMs)), 2);
                                    // Example: a 1,200 ms clip requests 600,000 µs, and a 10 s
                                    // clip is capped at 1,000,000 µs. If no frame comes back, the
                                    // frame at time 0 is tried.
                                    if (frameAtTime == null) {
                                        frameAtTime = retriever.getFrameAtTime(0L);
                                    }
                                    if (frameAtTime != null) {
                                        // Fits the frame inside 540×540 without enlarging it. A
                                        // 1080×1920 frame gives min(0.5, 0.28125) = 0.28125, so it
                                        // becomes 303×540.
                                        float scale = Math.min(540.0F / frameAtTime.getWidth(), 540.0F / frameAtTime.getHeight());
                                        if (scale > 1.0F) {
                                            scale = 1.0F;
                                        }
                                        Bitmap scaled;
                                        if (scale < 1.0F) {
                                            int scaledWidth = (int) (frameAtTime.getWidth() * scale);
                                            int scaledHeight = (int) (frameAtTime.getHeight() * scale);
                                            // Each side is clamped to at least 1 because
                                            // createScaledBitmap rejects a zero width or height.
                                            scaled = Bitmap.createScaledBitmap(frameAtTime, scaledWidth < 1 ? 1 : scaledWidth,
                                                    scaledHeight < 1 ? 1 : scaledHeight, true);
                                        } else {
                                            scaled = frameAtTime;
                                        }
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        scaled.compress(Bitmap.CompressFormat.JPEG, 78, byteArrayOutputStream);
                                        // The frame is compressed to JPEG at quality 78, and the
                                        // bytes go into the reply as a single Base64 string.
                                        thumbnail = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
                                        try {
                                            // When no scaling happened, scaled is the same object
                                            // as the frame, so the frame is recycled only once.
                                            if (!scaled.equals(frameAtTime)) {
                                                scaled.recycle();
                                            }
                                            frameAtTime.recycle();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } catch (Exception ignored) {
                                    // Any metadata or thumbnail failure is swallowed. The copy
                                    // still succeeds, keeping whatever values were parsed before
                                    // the failure, with no thumbnail.
                                    thumbnail = null;
                                }
                            } finally {
                                try {
                                    // Release runs in finally so the retriever is freed on every
                                    // path, and an error from release is ignored.
                                    retriever.release();
                                } catch (Exception ignored) {
                                }
                            }
                            // Rotation 90 or 270 swaps the axes, so a 1920×1080 stream tagged 90
                            // is reported as width 1080 and height 1920.
                            int reportedWidth = rotation != 90 && rotation != 270 ? videoWidth : videoHeight;
                            int reportedHeight = rotation == 90 || rotation == 270 ? videoWidth : videoHeight;
                            result = MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE),
                                    new KeyValue("filePath", target.getAbsolutePath()),
                                    new KeyValue("filename", fileName == null ? target.getName() : fileName),
                                    new KeyValue("durationMs", durationMs),
                                    new KeyValue("width", reportedWidth),
                                    new KeyValue("height", reportedHeight),
                                    new KeyValue("sizeBytes", totalBytes),
                                    new KeyValue("thumbnailBase64", thumbnail));
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including an I/O error during the copy, removes the partial
                    // file. The reply carries the exception message or a fixed fallback text.
                    target.delete();
                    String message = e.getMessage();
                    result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", message == null
                            ? "\u062e\u0648\u0627\u0646\u062f\u0646 \u0641\u0627\u06cc\u0644 \u0648\u06cc\u062f\u06cc\u0648 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f."
                            : message));
                }
                // Every path of this branch reaches this post, so the channel gets exactly one
                // result map on the UI thread.
                activity.runOnUiThread(new TaggedTask(5, channel, result));
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.context;
                String key = this.label;
                String value = (String) this.payload;
                MethodChannel.Result channel = (MethodChannel.Result) this.callback;
                byte[] header = VaultStorage.vaultMagic;
                Context applicationContext = activity.getApplicationContext();
                boolean saved = true;
                try {
                    // Only keys in allowedNames are stored. Any other key reports false without
                    // touching disk.
                    if (VaultStorage.allowedNames.contains(key)) {
                        // A new cipher per call lets the provider pick a fresh random IV on each
                        // init, and that IV is read back just after.
                        SecretKey secretKey = VaultStorage.getOrCreateKey();
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                        // The key name goes in as associated data, which binds the ciphertext to
                        // that name.
                        cipher.updateAAD(VaultStorage.buildAad(key));
                        byte[] iv = cipher.getIV();
                        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                        // Layout: header, IV length, IV, ciphertext
                        byte[] prefix = VaultStorage.vaultMagic;
                        byte[] blob = new byte[prefix.length + 1 + iv.length + encrypted.length];
                        System.arraycopy(prefix, 0, blob, 0, prefix.length);
                        // The IV length fits in a single byte, so the reader can split the blob.
                        // The ciphertext written after the IV includes the GCM tag.
                        blob[prefix.length] = (byte) iv.length;
                        System.arraycopy(iv, 0, blob, prefix.length + 1, iv.length);
                        System.arraycopy(encrypted, 0, blob, prefix.length + 1 + iv.length, encrypted.length);
                        File file = VaultStorage.getVaultFile(applicationContext, key);
                        // The blob goes to a sibling .tmp file first and is renamed over the
                        // target, so the target is never half written by a successful rename. If
                        // renaming fails, the blob is written straight to the target and the temp
                        // file is deleted.
                        File tempFile = new File(file.getParentFile(), file.getName() + ".tmp");
                        FileIo.writeBytes(tempFile, blob);
                        if (!tempFile.renameTo(file)) {
                            FileIo.writeBytes(file, blob);
                            tempFile.delete();
                        }
                    } else {
                        saved = false;
                    }
                } catch (Exception e) {
                    // Any failure in key lookup, encryption or writing reports false instead of
                    // throwing.
                    saved = false;
                }
                activity.runOnUiThread(new BooleanResultTask(channel, saved));
                break;
            }
            default: {
                RostamFloatingOrbService svc = (RostamFloatingOrbService) this.context;
                String systemPrompt = this.label;
                String userMessage = (String) this.payload;
                ValueMapper textCallback = (ValueMapper) this.callback;
                boolean overlayActive = RostamFloatingOrbService.overlayActive;
                String reply;
                try {
                    // trimEnd strips trailing '/' from the base URL, so a base with or without a
                    // final slash yields exactly one slash before v1/ai/chat.
                    URLConnection urlConnection = new URL(StringUtils.trimEnd(svc.baseUrl, '/') + "/v1/ai/chat").openConnection();
                    HttpURLConnection connection = (HttpURLConnection) urlConnection;
                    connection.setRequestMethod("POST");
                    // The connect timeout is 15 s and the read timeout 25 s; hitting either throws
                    // into the catch below.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(25000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setRequestProperty("Authorization", "Bearer " + svc.token);
                    // The device header is sent only when the id is not blank.
                    if (!StringUtils.isBlank(svc.deviceId)) {
                        connection.setRequestProperty("X-Rostam-HWID", svc.deviceId);
                    }
                    JSONObject request = new JSONObject();
                    // With streaming off, the whole answer comes back as one JSON body that is
                    // parsed below.
                    request.put("stream", false);
                    request.put("model", "gpt-6-luna");
                    request.put("max_tokens", 280);
                    request.put("temperature", 0.6d);
                    request.put("reasoning_effort", "minimal");
                    JSONArray messages = new JSONArray();
                    messages.put(new JSONObject().put("role", "system").put("content", systemPrompt));
                    messages.put(new JSONObject().put("role", "user").put("content", userMessage));
                    request.put("messages", messages);
                    Charset charset = AsciiCharsets.UTF_8;
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), charset);
                    try {
                        writer.write(request.toString());
                    } catch (Throwable t) {
                        // Closes the writer without losing the original throwable and rethrows it
                        // to the outer catch.
                        CloseableKt.closeFinally(writer, t);
                        throw t;
                    }
                    writer.close();
                    int responseCode = connection.getResponseCode();
                    InputStream responseStream;
                    // Codes outside 2xx still read the error stream. getErrorStream can return
                    // null, and then the body is empty.
                    if (200 <= responseCode && responseCode < 300) {
                        responseStream = connection.getInputStream();
                    } else {
                        responseStream = connection.getErrorStream();
                    }
                    String body = responseStream != null
                            ? CaptionUtils.readText(new BufferedReader(new InputStreamReader(responseStream, charset), 8192))
                            : null;
                    if (body == null) {
                        body = "";
                    }
                    connection.disconnect();
                    if (200 <= responseCode && responseCode < 300) {
                        // A 2xx body that is not JSON throws here and ends up in the catch below.
                        JSONObject response = new JSONObject(body);
                        // The reply is taken from a top-level content field first, then from
                        // choices[0].message.content. If both are blank, a fixed text is used.
                        reply = response.optString("content");
                        if (StringUtils.isBlank(reply)) {
                            // Fall back to the first choice's message content
                            JSONArray choices = response.optJSONArray("choices");
                            JSONObject firstChoice;
                            JSONObject message;
                            String content;
                            if (choices != null && (firstChoice = choices.optJSONObject(0)) != null
                                    && (message = firstChoice.optJSONObject("message")) != null) {
                                content = message.optString("content");
                            } else {
                                content = null;
                            }
                            reply = content != null ? content : "";
                        }
                        if (StringUtils.isBlank(reply)) {
                            reply = "\u067e\u0627\u0633\u062e\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f.";
                        }
                    } else {
                        // A non-2xx code becomes a fixed text with the numeric status code
                        // embedded in it.
                        reply = "\u062e\u0637\u0627\u06cc \u0633\u0631\u0648\u0631 (" + responseCode
                                + ")\u061b \u0644\u0637\u0641\u0627\u064b \u0633\u0647\u0645\u06cc\u0647 \u06cc\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f.";
                    }
                } catch (Exception e) {
                    // Connection, timeout and JSON errors all end here. The reply text wraps the
                    // exception message, or a fixed fallback when there is none.
                    String message = e.getMessage();
                    reply = TextConcat.join("\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631 \u0646\u0645\u0648\u0646\u0647 \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u0634\u062f (",
                            message == null ? "\u062e\u0637\u0627\u06cc \u0634\u0628\u06a9\u0647" : message,
                            ").");
                }
                // Every path of this branch ends with one reply text posted to the service's main
                // handler for the callback.
                svc.mainHandler.post(new TaggedTask(14, textCallback, reply));
                break;
            }
        }
    }
}
