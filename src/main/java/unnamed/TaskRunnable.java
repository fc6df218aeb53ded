/*
 * Runs one of eight tasks chosen by taskType, each casting the three untyped arguments to the
 * classes it needs; a mismatch throws ClassCastException. Branch 0 passes a frame to an image
 * loader. Branch 1 extracts the first audio track of a video file, base64-encodes it and posts the
 * reply on the UI thread. Branch 2 sends a wake-word event over a method channel. Branch 3
 * rebuilds queue state from a built list. Branches 4 and 5 forward load data to a sender. Branch 6
 * delegates an accessibility check. Any other value handles an export failure by restarting or by
 * reporting it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.util.Base64;
import android.util.Pair;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.source.MediaLoadData;

import app.pelsanix.rostam_mobile.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

public final class TaskRunnable implements Runnable {
    /**
     * Values 0 to 6 select specific branches in run(); every other value takes the export-failure
     * branch.
     */
    public final int taskType;
    /**
     * What first, second and third must hold depends on taskType; for type 1 they are the
     * activity, the video path and the reply result.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunnable(Object first, Object second, Object third, int taskType) {
        this.taskType = taskType;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int trackIndex;
        int taskType = this.taskType;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (taskType) {
            case 0:
                OutputHandle outputHandle = (OutputHandle) first;
                Bitmap bitmap = (Bitmap) second;
                Format format = (Format) third;
                ((ImageLoaderState) outputHandle.state).onFrame(bitmap, format);
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) first;
                String videoPath = (String) second;
                MethodChannel.Result replyChannel = (MethodChannel.Result) third;
                Context applicationContext = mainActivity.getApplicationContext();
                File file = new File(videoPath);
                Map result;
                // A missing file is answered with a failure map before any extractor is created.
                if (!file.exists()) {
                    result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", "فایل ویدیو یافت نشد."));
                } else {
                    MediaExtractor mediaExtractor = new MediaExtractor();
                    try {
                        mediaExtractor.setDataSource(file.getAbsolutePath());
                        int trackCount = mediaExtractor.getTrackCount();
                        MediaFormat trackFormat;
                        int index = 0;
                        // The loop takes the first track whose mime starts with "audio/". A null
                        // mime counts as empty, so that track is skipped. If no track matches,
                        // trackFormat is null and trackIndex is -1.
                        while (true) {
                            if (index < trackCount) {
                                trackFormat = mediaExtractor.getTrackFormat(index);
                                String string = trackFormat.getString("mime");
                                if (string == null) {
                                    string = "";
                                }
                                if (string.startsWith("audio/")) {
                                    trackIndex = index;
                                    break;
                                }
                                index++;
                            } else {
                                trackFormat = null;
                                trackIndex = -1;
                                break;
                            }
                        }
                        if (trackIndex < 0 || trackFormat == null) {
                            result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", "این ویدیو هیچ لایه صدایی برای زیرنویس ندارد."));
                        } else {
                            String mimeString = trackFormat.getString("mime");
                            if (mimeString == null) {
                                // An absent mime defaults to AAC, which sends the track down the
                                // remux path below.
                                mimeString = "audio/mp4a-latm";
                            }
                            String mime = mimeString;
                            long durationUs = 0;
                            if (trackFormat.containsKey("durationUs")) {
                                durationUs = trackFormat.getLong("durationUs");
                            }
                            // Integer division truncates the duration, and the result is at least
                            // 2. For example, 95,500,000 µs gives 95, while 1,500,000 µs or a
                            // missing duration gives 2.
                            int seconds = (int) (durationUs / 1000000);
                            int durationSeconds = Math.max(2, seconds);
                            File cacheFolder = new File(applicationContext.getCacheDir(), "example_caption_audio");
                            // The result of mkdirs is not checked; an existing folder is reused.
                            cacheFolder.mkdirs();
                            result = null;
                            // Only AAC tracks are copied into an m4a container without decoding.
                            if (mime.equals("audio/mp4a-latm")) {
                                File audioFile = new File(cacheFolder, "audio_" + System.currentTimeMillis() + ".m4a");
                                MediaMuxer mediaMuxer = null;
                                try {
                                    mediaExtractor.selectTrack(trackIndex);
                                    // Output format 0 is MPEG-4.
                                    mediaMuxer = new MediaMuxer(audioFile.getAbsolutePath(), 0);
                                    int addTrack = mediaMuxer.addTrack(trackFormat);
                                    mediaMuxer.start();
                                    // The buffer is at least 262144 bytes (256 KiB), or larger if
                                    // the track declares a bigger max-input-size. A declared
                                    // 300000 gives 300000, and 8192 gives 262144.
                                    ByteBuffer allocate = ByteBuffer.allocate(trackFormat.containsKey("max-input-size") ? Math.max(262144, trackFormat.getInteger("max-input-size")) : 262144);
                                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                                    while (true) {
                                        bufferInfo.offset = 0;
                                        // readSampleData returns a negative size once the track
                                        // has no more samples, which ends the copy.
                                        bufferInfo.size = mediaExtractor.readSampleData(allocate, 0);
                                        if (bufferInfo.size < 0) {
                                            break;
                                        }
                                        bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                                        // The extractor's sync-sample bit (1) becomes the codec
                                        // key-frame flag (1); other sample flags are dropped.
                                        bufferInfo.flags = (mediaExtractor.getSampleFlags() & 1) != 0 ? 1 : 0;
                                        mediaMuxer.writeSampleData(addTrack, allocate, bufferInfo);
                                        mediaExtractor.advance();
                                    }
                                    // The muxer is stopped and released before the file is read so
                                    // the container is complete. It is then nulled so the catch
                                    // block does not release it again.
                                    mediaMuxer.stop();
                                    mediaMuxer.release();
                                    mediaMuxer = null;
                                    byte[] audioBytes = FileIo.readBytes(audioFile);
                                    audioFile.delete();
                                    // 12582912 bytes is 12 MiB. An empty or larger file leaves
                                    // result null, so the WAV path below runs instead of an error
                                    // being returned.
                                    if (audioBytes.length != 0 && audioBytes.length <= 12582912) {
                                        // Base64 flag 2 (NO_WRAP) keeps the encoded audio on one
                                        // line.
                                        result = MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("audioBase64", Base64.encodeToString(audioBytes, 2)), new KeyValue("mimeType", "audio/mp4"), new KeyValue("filename", "video_audio.m4a"), new KeyValue("durationSeconds", Integer.valueOf(durationSeconds)));
                                    }
                                } catch (Exception e) {
                                    // Any failure while remuxing releases the muxer, deletes the
                                    // partial file and leaves result null, so the WAV fallback
                                    // still runs.
                                    if (mediaMuxer != null) {
                                        try {
                                            mediaMuxer.release();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    audioFile.delete();
                                }
                            }
                            // Other formats, and AAC tracks that could not be remuxed, are decoded to WAV instead.
                            if (result == null) {
                                byte[] wavBytes = CaptionUtils.extractAudioAsWav(trackIndex, trackFormat, file.getAbsolutePath());
                                // A null result, or one of 44 bytes or fewer, is reported as an
                                // extraction failure.
                                if (wavBytes == null || wavBytes.length <= 44) {
                                    result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", "استخراج صدای این فرمت ویدیو با مشکل مواجه شد."));
                                } else if (wavBytes.length > 12582912) {
                                    // The same 12 MiB limit as the m4a path applies, but here an
                                    // oversized result becomes an error, since no further fallback
                                    // exists.
                                    result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", "مدت زمان ویدیو خیلی طولانی است. لطفاً ویدیوی زیر ۳ دقیقه انتخاب کنید."));
                                } else {
                                    result = MapBuilder.mapOf(new KeyValue("success", Boolean.TRUE), new KeyValue("audioBase64", Base64.encodeToString(wavBytes, 2)), new KeyValue("mimeType", "audio/wav"), new KeyValue("filename", "video_audio.wav"), new KeyValue("durationSeconds", Integer.valueOf(durationSeconds)));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from opening or reading the file becomes a failure map,
                        // using the exception message when there is one.
                        String message = e.getMessage();
                        result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("error", message != null ? message : "خطا در استخراج صدای ویدیو."));
                    } finally {
                        try {
                            // The extractor is released on every path after it is created. Errors
                            // from release are ignored so they cannot replace the result.
                            mediaExtractor.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Each path leaves exactly one result map, and it is delivered on the UI thread.
                mainActivity.runOnUiThread(new UiResultPoster(replyChannel, result, 1));
                return;
            case 2:
                MainActivity activity = (MainActivity) first;
                String heardText = (String) second;
                String command = (String) third;
                MethodChannel channel = activity.appChannel;
                // Without a channel the wake-word event is dropped.
                if (channel != null) {
                    // The null third argument means no callback is attached for the invoked
                    // method.
                    channel.invokeMethod("onOsIntent", MapBuilder.mapOf(new KeyValue("type", "wake_word"), new KeyValue("heardText", heardText), new KeyValue("command", command)), null);
                    return;
                }
                return;
            case 3:
                StateHolder stateHolder = (StateHolder) first;
                ItemBuilder itemBuilder = (ItemBuilder) second;
                MediaPeriodId element = (MediaPeriodId) third;
                PipelineContext pipelineContext = stateHolder.context;
                ReadOnlyList entries = itemBuilder.build();
                PipelineState pipelineState = pipelineContext.state;
                TrackedPlayer player = pipelineContext.player;
                // Items are always replaced with a copy. first and target change only for a
                // non-empty list, so an empty list keeps the previous first and target.
                pipelineState.items = ReadOnlyList.copyOf(entries);
                if (!entries.isEmpty()) {
                    pipelineState.first = (MediaPeriodId) entries.get(0);
                    pipelineState.target = element;
                }
                if (pipelineState.current == null) {
                    // current is computed only when it is absent, using the player, the new items,
                    // first and period.
                    pipelineState.current = PipelineState.findCurrentPlayerMediaPeriodInQueue(player, pipelineState.items, pipelineState.first, pipelineState.period);
                }
                // The state is applied against the player's current timeline on every run of this
                // branch.
                pipelineState.apply(player.getCurrentTimeline());
                return;
            case 4:
                EventParameters eventParameters = (EventParameters) first;
                Sender sender = (Sender) second;
                MediaLoadData mediaLoadData = (MediaLoadData) third;
                // The window index and period id come from the event parameters, and the load data
                // is passed through unchanged.
                sender.send(eventParameters.windowIndex, eventParameters.mediaPeriodId, mediaLoadData);
                return;
            case 5:
                ForwardingListener forwarder = (ForwardingListener) first;
                Pair pair = (Pair) second;
                MediaLoadData loadData = (MediaLoadData) third;
                // pair.first must be the Integer window index and pair.second the MediaPeriodId,
                // or the casts fail.
                forwarder.target.eventListener.send((Integer) pair.first, (MediaPeriodId) pair.second, loadData);
                return;
            case 6:
                AccessibilityCache.runCheck((AtomicBoolean) first, (Handler) second, (Function0) third);
                return;
            default:
                Request request = (Request) first;
                ItemBuilder itemBuilder2 = (ItemBuilder) second;
                ExportFailure failure = (ExportFailure) third;
                Route route = request.route;
                ReadOnlyList entries2 = itemBuilder2.build();
                KeyValue encoderNames = request.descriptor;
                String label = (String) encoderNames.first;
                String description = (String) encoderNames.second;
                Session session = (Session) route.owner;
                ExportResultBuilder recorder = session.recorder;
                // Code 7003 while the session is in states 1 to 6 restarts the session instead of
                // reporting the failure. The built entries, label and description are then not
                // recorded.
                if (failure.code == 7003) {
                    int sessionState = session.state;
                    if (sessionState == 5 || sessionState == 6 || sessionState == 1 || sessionState == 2 || sessionState == 3 || sessionState == 4) {
                        session.pendingRequest = null;
                        session.pendingResult = null;
                        // The pending request and result are cleared, the recorder is reset with
                        // status 6 and the state set to 0 before start runs. The new MuxerWrapper
                        // needs a non-null source, or requireNonNull throws.
                        recorder.reset();
                        recorder.status = 6;
                        session.state = 0;
                        Job job = session.job;
                        session.start(job, new MuxerWrapper(Objects.requireNonNull(session.source), session.executor, session.surface, 0, null, session.context), session.surface, 0L);
                        return;
                    }
                }
                // Entries accumulate in the recorder buffer. Label and description overwrite
                // earlier values only when non-null.
                recorder.buffer.addAll(entries2);
                if (label != null) {
                    recorder.label = label;
                }
                if (description != null) {
                    recorder.description = description;
                }
                // The failure is stored on the recorder and the pending result cleared before the
                // error event is queued.
                recorder.exportException = failure;
                session.pendingResult = null;
                EventQueue listener = session.listener;
                // The event is flushed immediately, and the session returns to state 0 only after
                // that.
                listener.queueEvent(-1, new ExportErrorEvent(4, session, failure));
                listener.flushEvents();
                session.state = 0;
                return;
        }
    }
}
