/*
 * Static helpers for burning captions into a video and decoding audio, alongside unrelated
 * collection, parsing and coroutine utilities. renderCaptionedVideo validates the input, reads the
 * video's metadata, sizes a caption overlay from the rotated display size and posts a MediaTask to
 * the main looper. extractAudioAsWav separately decodes one audio track into a mono 16-bit WAV
 * byte array. The remaining helpers cover set equality, hashing, filtering and union, bit-flag
 * indexing, version parsing, reader draining, subtitle style chaining and running a coroutine
 * block in the caller's frame. The class has no fields, so its methods share no state and can be
 * called in any order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletedExceptionally;

public abstract class CaptionUtils {
    /**
     * Checks the input, reads the video's size, rotation and duration, and posts a caption
     * rendering task to the main thread. Errors are reported through the callback.
     *
     * @param context     Android context used for assets and the files directory.
     * @param inPath      Absolute file path of the input video.
     * @param segments    Caption segments to burn in.
     * @param captionTextSize Caption size factor, clamped to 0.75..1.45.
     * @param callback    Receives the result or an error message.
     */
    public static void renderCaptionedVideo(
            Context context,
            String inPath,
            ArrayList segments,
            String primaryText,
            String secondaryText,
            float captionTextSize,
            boolean isSync,
            OrbResponseRenderer callback
    ) {
        // Both checks below report through the callback and return early, so nothing is read or
        // posted when the file is missing or there are no segments.
        File inputFile = new File(inPath);
        if (!inputFile.exists()) {
            callback.map(new ExportOutcome(
                    false,
                    null,
                    0,
                    "فایل ویدیو یافت نشد.",
                    6
            ));
            return;
        }

        if (segments.isEmpty()) {
            callback.map(new ExportOutcome(
                    false,
                    null,
                    0,
                    "هیچ زیرنویسی برای چسباندن وجود ندارد.",
                    6
            ));
            return;
        }

        // Width, height and rotation start at 720, 1280 and 0. Each keeps its default when its key
        // is absent, does not parse, or reading throws before it is reached, because the catch
        // swallows every exception.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        IntHolder durationSeconds = new IntHolder();
        int width = 720;
        int height = 1280;
        int rotation = 0;
        long durationMs = 0L;
        try {
            retriever.setDataSource(inputFile.getAbsolutePath());
            // In MediaMetadataRetriever, key 18 is the video width, 19 the height, 24 the rotation
            // in degrees and 9 the duration in milliseconds.
            String videoWidthStr = retriever.extractMetadata(18);
            if (videoWidthStr != null) {
                Integer valueOf = NumberParser.parseInteger(videoWidthStr);
                width = valueOf != null ? valueOf : 720;
            }
            String videoHeightStr = retriever.extractMetadata(19);
            if (videoHeightStr != null) {
                Integer valueOf2 = NumberParser.parseInteger(videoHeightStr);
                height = valueOf2 != null ? valueOf2 : 1280;
            }
            String rotationStr = retriever.extractMetadata(24);
            if (rotationStr != null) {
                Integer valueOf3 = NumberParser.parseInteger(rotationStr);
                rotation = valueOf3 != null ? valueOf3 : 0;
            }
            String durationStr = retriever.extractMetadata(9);
            if (durationStr != null) {
                Long valueOf5 = NumberParser.parseLong(durationStr);
                durationMs = valueOf5 != null ? valueOf5 : 0L;
            }
            // Whole seconds, rounded down but at least 1: 900 ms gives 1 and 61500 ms gives 61. If
            // reading throws first, the holder keeps the value it was created with.
            durationSeconds.value = Math.max(1, (int) (durationMs / 1000));
        } catch (Exception ignored) {
        } finally {
            // Releasing in finally frees the native retriever on both paths, and a failure while
            // releasing is ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        // A 90 or 270 degree rotation swaps the stored size, so a 1920x1080 video with rotation 90
        // is shown 1080 wide and 1920 tall.
        int displayWidth = (rotation == 90 || rotation == 270) ? height : width;
        int displayHeight = (rotation == 90 || rotation == 270) ? width : height;
        // The overlay is 92% of the display width, clamped to 420..1440, and 30% of its height,
        // clamped to 180..560. For a 1080x1920 display, 993.6 gives 993 and 576 is cut to 560.
        float scaledWidth = (float) displayWidth * 0.92f;
        int targetWidth = MathUtils.clamp((int) scaledWidth, 420, 1440);
        int targetHeight = MathUtils.clamp((int) ((float) displayHeight * 0.3f), 180, 560);
        // Only displays wider than 1440 get a text scale above 1, which offsets the width cap. A
        // width of 2160 gives 1987.2 / 1440, about 1.38.
        float textScale = displayWidth > 1440 ? scaledWidth / ((float) targetWidth) : 1.0f;
        
        // Output goes under the app's private files directory, and the file name carries the
        // current time in milliseconds.
        File outDir = new File(context.getFilesDir(), "rostam_captioned_videos");
        outDir.mkdirs();
        final File outputFile = new File(outDir, "rostam_sub_" + System.currentTimeMillis() + ".mp4");

        Typeface typeface;
        // Tries the extra-bold font asset, then the bold one, and finally the system sans-serif
        // typeface in bold style (1), so a typeface is always set.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "flutter_assets/assets/fonts/Vazirmatn-FD-ExtraBold.ttf");
        } catch (Exception e) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "flutter_assets/assets/fonts/Vazirmatn-FD-Bold.ttf");
            } catch (Exception e2) {
                typeface = Typeface.create(Typeface.SANS_SERIF, 1);
            }
        }

        // The size factor is clamped here, so 2.0 arrives as 1.45 and 0.5 as 0.75.
        SubtitleOverlay overlay = new SubtitleOverlay(
                segments,
                targetWidth, targetHeight, primaryText, secondaryText, MathUtils.clamp(captionTextSize, 0.75f, 1.45f), isSync,
                textScale, typeface
        );
        // Rendering runs later on the main thread's looper, so this method returns before any
        // output exists. The duration holder object itself is handed over with the output file and
        // callback.
        new Handler(Looper.getMainLooper()).post(new MediaTask(inputFile, overlay, context, outputFile, callback, durationSeconds, 1));
    }

    /**
     * Decodes an audio track, downmixes it to mono, downsamples it towards 16 kHz and wraps
     * the 16-bit PCM in a WAV header. Returns null on failure or when nothing was decoded.
     */
    public static byte[] extractAudioAsWav(int audioTrackIdx, MediaFormat format, String inPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(inPath);
            extractor.selectTrack(audioTrackIdx);
            String mime = format.getString("mime");
            // Returning here still runs finally, which releases the extractor.
            if (mime == null) return null;

            // Missing keys default to 44100 Hz and one channel.
            int sampleRate = format.containsKey("sample-rate") ? format.getInteger("sample-rate") : 44100;
            int channelCount = format.containsKey("channel-count") ? format.getInteger("channel-count") : 1;
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
            decoder.start();

            ByteArrayOutputStream pcmOut = new ByteArrayOutputStream();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;

            // Keeps about one frame in every step. At 44100 Hz the step is 2.75625, so roughly
            // 16000 frames per second survive, and 48000 Hz keeps exactly every third frame. Rates
            // at or below 16000 give a step of 1, so every frame is kept.
            double step = Math.max(1.0, (double) sampleRate / 16000.0);
            double accumulator = 0.0;

            // Stops at end of stream or once 10 MiB of PCM is collected, which at 16000 Hz mono
            // 16-bit (32000 bytes a second) is about 327 seconds.
            while (!outputDone && pcmOut.size() < 10 * 1024 * 1024) {
                if (!inputDone) {
                    // Input and output are serviced in the same pass with 10 ms waits, so feeding
                    // never stalls while output waits to be drained. At the end of the track, an
                    // empty buffer flagged end-of-stream (4) is queued once.
                    int inputIndex = decoder.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                        int size = extractor.readSampleData(inputBuffer, 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                // Negative indices, such as try-again or format-changed signals, are skipped and
                // the loop polls again.
                int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000L);
                if (outputIndex >= 0) {
                    ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
                    if (outputBuffer != null && bufferInfo.size > 0) {
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        byte[] chunk = new byte[bufferInfo.size];
                        outputBuffer.get(chunk);

                        ByteBuffer wrap = ByteBuffer.wrap(chunk);
                        wrap.order(ByteOrder.LITTLE_ENDIAN);
                        // Decoded bytes are read as interleaved little-endian 16-bit samples, one
                        // per channel in each frame. A 4096-byte stereo chunk gives 1024 frames.
                        int totalSamples = chunk.length / (Math.max(1, channelCount) * 2);

                        for (int i = 0; i < totalSamples; i++) {
                            int sampleSum = 0;
                            for (int c = 0; c < Math.max(1, channelCount); c++) {
                                if (wrap.remaining() >= 2) {
                                    sampleSum += wrap.getShort();
                                }
                            }
                            // Averages the channels into one mono sample: left 1000 and right -200
                            // give 400.
                            int pcmSample = sampleSum / Math.max(1, channelCount);
                            pcmSample = MathUtils.clamp(pcmSample, -32768, 32767);

                            accumulator += 1.0;
                            if (accumulator >= step) {
                                accumulator -= step;
                                // The low byte is written first, so -1 becomes the bytes 255, 255.
                                pcmOut.write(pcmSample & 255);
                                pcmOut.write((pcmSample >> 8) & 255);
                            }
                        }
                    }
                    // Every dequeued buffer goes back to the codec, including empty ones, before
                    // the end-of-stream flag is checked.
                    decoder.releaseOutputBuffer(outputIndex, false);
                    if ((bufferInfo.flags & 4) != 0) {
                        outputDone = true;
                    }
                }
            }

            byte[] pcmBytes = pcmOut.toByteArray();
            if (pcmBytes.length == 0) return null;

            ByteBuffer header = ByteBuffer.allocate(44);
            header.order(ByteOrder.LITTLE_ENDIAN);
            Charset asciiCharset = AsciiCharsets.ASCII;
            byte[] bytesRiff = "RIFF".getBytes(asciiCharset);
            header.put(bytesRiff);
            // The RIFF size counts everything after its own 8 bytes: the data length plus the
            // other 36 header bytes.
            header.putInt(pcmBytes.length + 36);
            byte[] bytesWave = "WAVE".getBytes(asciiCharset);
            header.put(bytesWave);
            byte[] bytesFmt = "fmt ".getBytes(asciiCharset);
            header.put(bytesFmt);
            // The fmt chunk has 16 bytes: format 1 (PCM), 1 channel, the kept rate (16000 Hz, or the
            // source rate when it is lower), byte rate rate * 1 * 2, block align 2, and 16 bits per
            // sample.
            int wavRate = Math.min(sampleRate, 16000);
            header.putInt(16);
            header.putShort((short) 1);
            header.putShort((short) 1);
            header.putInt(wavRate);
            header.putInt(wavRate * 2);
            header.putShort((short) 2);
            header.putShort((short) 16);
            byte[] bytesData = "data".getBytes(asciiCharset);
            header.put(bytesData);
            // The data size is the PCM byte count, so a 32000-byte body makes a 32044-byte result.
            header.putInt(pcmBytes.length);

            byte[] headerBytes = header.array();
            byte[] wavBytes = new byte[pcmBytes.length + 44];
            System.arraycopy(headerBytes, 0, wavBytes, 0, 44);
            System.arraycopy(pcmBytes, 0, wavBytes, 44, pcmBytes.length);
            return wavBytes;
        } catch (Exception e) {
            // Any decoding or format error yields null, the same as an empty result.
            return null;
        } finally {
            // Stop and release sit in separate try blocks, so a failing stop still lets the codec
            // be released. The extractor is released in every case.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception ignored) {
                }
            }
            if (decoder != null) {
                try {
                    decoder.release();
                } catch (Exception ignored2) {
                }
            }
            try {
                extractor.release();
            } catch (Exception ignored3) {
            }
        }
    }

    public static boolean setEquals(Set set, Object other) {
        // The same reference is equal at once, and any object that is not a Set gives false.
        if (set != other) {
            if (other instanceof Set) {
                Set otherSet = (Set) other;
                try {
                    // Two sets of equal size, where one contains every element of the other, hold
                    // the same elements. So {1,2} against {2,1} is true, and {1,2} against {1,3}
                    // is false.
                    if (set.size() == otherSet.size() && set.containsAll(otherSet)) {
                        return true;
                    }
                } catch (NullPointerException | ClassCastException e) {
                    // A set that rejects the other set's elements is not equal to it.
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns a filtered view, using the sorted view type for sorted sets so their ordering is
     * kept. An existing filtered view is not wrapped again: its predicate and the new filter are
     * joined in one AllOfFilter over the same underlying set. A null set fails with
     * NullPointerException.
     */
    public static FilteredSet filterSet(Set set, ElementFilter filter) {
        // The sorted check comes first so that a filtered sorted set is rebuilt as a sorted view,
        // not handled by the plain branch below.
        if (set instanceof SortedSet) {
            SortedSet sortedSet = (SortedSet) set;
            if (sortedSet instanceof FilteredSet) {
                // Combine with the existing filter instead of nesting views.
                FilteredSet filtered = (FilteredSet) sortedSet;
                ElementFilter existing = filtered.predicate;
                Objects.requireNonNull(existing);
                List filters = Arrays.asList(new ElementFilter[]{existing, filter});
                AllOfFilter combined = new AllOfFilter(filters);
                SortedSet unfiltered = (SortedSet) filtered.unfiltered;
                return new FilteredSortedSet(unfiltered, combined);
            }
            return new FilteredSortedSet(sortedSet, filter);
        }
        if (set instanceof FilteredSet) {
            FilteredSet filtered = (FilteredSet) set;
            ElementFilter existing = filtered.predicate;
            Objects.requireNonNull(existing);
            List filters = Arrays.asList(new ElementFilter[]{existing, filter});
            AllOfFilter combined = new AllOfFilter(filters);
            Set unfiltered = filtered.unfiltered;
            return new FilteredSet(unfiltered, combined);
        }
        return new FilteredSet(Objects.requireNonNull(set), filter);
    }

    /** Sum of the elements' hash codes, null elements counting as zero. */
    public static int setHashCode(Set set) {
        int hash = 0;
        for (Object element : set) {
            // The double bitwise negation leaves the value unchanged. The sum wraps on int
            // overflow and does not depend on iteration order: hashes 3 and -1 give 2.
            hash = ~~(hash + (element != null ? element.hashCode() : 0));
        }
        return hash;
    }

    /** Maps a single-bit type flag to its bit position. */
    public static int typeIndex(int type) {
        // Valid types are the ten powers of two from 1 to 512, so 16 gives 4 and 512 gives 9.
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            default:
                // Any other value, such as 0, 3 or 1024, is reported through ErrorReporter.fail,
                // and 0 is returned if that call returns.
                ErrorReporter.fail(StringFormat.concat("type needs to be >= FIRST and <= LAST, type=", type));
                return 0;
        }
    }

    public static Sets.SetView combineSets(Set set1, Set set2) {
        // Each set is checked for null first, failing with its parameter name. Guava's union is a
        // live unmodifiable view: it lists set1's elements, then set2's elements not in set1, and
        // reflects later changes to either set.
        Intrinsics.checkNotNullParameter(set1, "set1");
        Intrinsics.checkNotNullParameter(set2, "set2");
        return Sets.union(set1, set2);
    }

    /** Parses "major.minor.patch[-suffix]"; returns null if the text does not match. */
    public static SemanticVersion parseVersion(String text) {
        // Null or blank text returns null without trying the pattern.
        if (text != null && !StringUtils.isBlank(text)) {
            // All three numeric parts are required and the whole text must match. "1.2.3-beta"
            // gives 1, 2, 3 and "beta", and "1.2.3" gives an empty suffix, while "1.2" and
            // "v1.2.3" give null. A number too large for an int makes parseInt throw
            // NumberFormatException.
            Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(text);
            if (matcher.matches()) {
                String majorText = matcher.group(1);
                if (majorText != null) {
                    int major = Integer.parseInt(majorText);
                    String minorText = matcher.group(2);
                    if (minorText != null) {
                        int minor = Integer.parseInt(minorText);
                        String patchText = matcher.group(3);
                        if (patchText != null) {
                            int patch = Integer.parseInt(patchText);
                            String suffix = matcher.group(4) != null ? matcher.group(4) : "";
                            return new SemanticVersion(major, minor, patch, Objects.requireNonNull(suffix));
                        }
                    }
                }
            }
        }
        return null;
    }

    public static final String readText(BufferedReader reader) throws IOException {
        // Copies the reader in 8192-char chunks until read returns -1, so an empty reader gives an
        // empty string. The reader is not closed here.
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
            writer.write(buffer, 0, read);
        }
        return writer.toString();
    }

    /** Chains the styles named by the ids onto the given style, or builds one if it is null. */
    public static SubtitleStyle resolveStyle(SubtitleStyle style, String[] styleIds, Map styles) {
        // Without a base style, null ids give null and a single id returns the map's stored style
        // (null if the id is absent). Several ids are chained in array order onto a new style, and
        // an empty array falls through to return null.
        if (style == null) {
            if (styleIds == null) {
                return null;
            }
            if (styleIds.length == 1) {
                return (SubtitleStyle) styles.get(styleIds[0]);
            }
            if (styleIds.length > 1) {
                SubtitleStyle chained = new SubtitleStyle();
                for (String styleId : styleIds) {
                    chained.chain((SubtitleStyle) styles.get(styleId));
                }
                return chained;
            }
        } else {
            // With a base style, each named style is chained onto it in array order and the same
            // object is returned. Null or empty ids leave it unchanged.
            if (styleIds != null && styleIds.length == 1) {
                style.chain((SubtitleStyle) styles.get(styleIds[0]));
                return style;
            }
            if (styleIds != null && styleIds.length > 1) {
                for (String styleId : styleIds) {
                    style.chain((SubtitleStyle) styles.get(styleId));
                }
            }
        }
        return style;
    }

    /**
     * Runs the block directly in the caller's frame and completes the coroutine with its
     * result, returning the suspension marker when completion has to wait.
     */
    public static final Object runUndispatched(ScopedCoroutine coroutine, ScopedCoroutine receiver, Function2 block) {
        Object result;
        // The block receives the receiver and the coroutine as its continuation. Any throwable it
        // raises is captured as an exceptional result, so it takes the same completion path.
        try {
            TypeChecks.checkFunctionArity(2, block);
            result = block.invoke(receiver, coroutine);
        } catch (Throwable e) {
            result = new CompletedExceptionally(e, false);
        }
        // A suspended block has not finished, so the coroutine must not be completed yet; the
        // block resumes it later.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        // Completion may have to wait for children, and in that case the caller also gets the
        // suspension marker.
        Object state = coroutine.makeCompletingOnce(result);
        if (state == ScopedCoroutine.COMPLETING_WAITING_CHILDREN) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        // A failed completion, whether it came from the block or from a child, is rethrown to the
        // caller.
        if (state instanceof CompletedExceptionally) {
            throw sneakyThrow(((CompletedExceptionally) state).cause);
        }
        // Otherwise the boxed final state is unwrapped into the plain result value.
        return ScopedCoroutine.unboxState(state);
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure leaves the cast to T unchecked at run time, so checked exceptions pass through
        // undeclared. The method never returns, and its RuntimeException return type lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
