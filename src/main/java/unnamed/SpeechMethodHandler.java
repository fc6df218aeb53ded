/*
 * Answers platform channel calls for the app's voice features, keeping all state in the activity
 * and in static fields of RostamRecordingService and PcmAudio. With kind 0 the call is passed on
 * to MainActivity.handleMethodCall; otherwise the method name picks one of these operations: file
 * recording, local text-to-speech, byte playback through MediaPlayer, live SpeechRecognizer turns,
 * smart VAD capture on a background thread, or microphone permission. Calls come in pairs.
 * startRecording fills the recorder fields that stopRecording, cancelRecording and getAmplitude
 * read. startLiveSpeechTurn creates the recognizer and the pendingText that finishLiveSpeechTurn
 * returns. startSmartVadTurn starts the capture thread that flushSmartVadTurn and stopSmartVadTurn
 * act on.
 */
package unnamed;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Base64;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamRecordingService;
import app.pelsanix.rostam_mobile.RostamWakeWordService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.io.CloseableKt;

public final class SpeechMethodHandler implements MethodChannel.MethodCallHandler {
    /**
     * Chooses the routing in onMethodCall: 0 hands every call to MainActivity.handleMethodCall,
     * and any other value handles the speech method names below.
     */
    public final int kind;
    public final MainActivity activity;

    public SpeechMethodHandler(int i, MainActivity activity) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result reply) {
        switch (this.kind) {
            case  0:
                MainActivity.handleMethodCall(this.activity, call, reply);
                return;
            default:
                MainActivity activity = this.activity;
                // Held here because playAudioBytes uses it when the bytes argument is missing or
                // empty.
                String emptyAudioMessage = "فایل صوتی برای پخش خالی است.";
                String method = call.method;
                switch (method) {
                    case "startRecording": {
                            // A result of 0 counts as granted, matching
                            // PackageManager.PERMISSION_GRANTED; without it the call ends with a
                            // PERMISSION_DENIED error.
                            if (PermissionUtil.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0) {
                                try {
                                    boolean wakeActive = RostamWakeWordService.wakeActive;
                                    // Wake-word listening is paused and playback stopped before
                                    // recording starts. The catch block resumes wake-word
                                    // listening on failure, so a failed start does not leave it
                                    // paused.
                                    AppUtils.pauseWakeWord(activity);
                                    activity.stopAudioOutput();
                                    android.media.MediaRecorder currentRecorder = RostamRecordingService.recorder;
                                    // On success the reply is a one-entry map {"path": path} that
                                    // holds the path of the new recording.
                                    String path = RecordingFiles.startRecording(activity);
                                    Map<String, Object> singletonMap = Collections.singletonMap("path", path);
                                    reply.success(singletonMap);
                                } catch (Exception e) {
                                    android.media.MediaRecorder recorder = RostamRecordingService.recorder;
                                    // Start failed: the partial recording is cancelled and the
                                    // service is stopped before wake-word listening resumes. An
                                    // error while stopping the service is ignored so that the
                                    // error reply is still sent.
                                    RecordingFiles.cancelRecording();
                                        try {
                                            Intent intent = new Intent(activity, RostamRecordingService.class);
                                            intent.setAction("app.pelsanix.rostam_mobile.STOP_REC");
                                            activity.stopService(intent);
                                        } catch (Exception ignored) {
                                    }
                                    boolean wakeActive = RostamWakeWordService.wakeActive;
                                    AppUtils.resumeWakeWord(activity);
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "خطا در شروع ضبط صدا";
                                    }
                                        // Reports the exception text, or the Persian default when
                                        // the exception has no message.
                                        reply.error ("RECORD_START_ERROR",message, null);
                                }
                            } else {
                                reply.error("PERMISSION_DENIED", "مجوز میکروفون تایید نشده است.", null);
                            }
                            return;
                    }
                    case "flushSmartVadTurn": {
                            // Only raises the shared stop flag for the running capture thread; the
                            // reply is sent without waiting for capture to end.
                            PcmAudio.stopRequested.set(true);
                            reply.success(true);
                            return;
                    }
                    case "speakLocalTts": {
                            String rawText = (String)call.argument("text");
                            // A missing argument and whitespace-only text both become "", which is
                            // answered with false below.
                            String text = rawText == null ? null : StringUtils.trim(rawText).toString();
                            String spokenText = text == null ? "" : text;
                            if (spokenText.length() == 0) {
                                reply.success(false);
                                return;
                            }
                                // The engine is created lazily on first use; if it is still null
                                // or not ready after this, the call answers false rather than
                                // waiting.
                                if (activity.textToSpeech == null) {
                                    activity.initTextToSpeech();
                                }
                            TextToSpeech textToSpeech = activity.textToSpeech;
                            // The range U+0600 to U+06FF is the Arabic block, which holds the
                            // Persian letters, so one such character is enough to need Persian
                            // voice support.
                            boolean containsFarsi = Pattern.compile("[\\u0600-\\u06FF]").matcher(spokenText).find();
                            if (textToSpeech != null) {
                                boolean ready = activity.ttsReady;
                                // Persian text is only spoken when the engine supports it
                                if (!(!ready || (containsFarsi && !activity.persianTtsAvailable))) {
                                    try {
                                        activity.stopAudioOutput();
                                        activity.requestAudioFocus();
                                        Bundle bundle = new Bundle();
                                        bundle.putFloat("volume", 1.0f);
                                        // At most the first 900 characters are spoken. Queue mode
                                        // 0 (QUEUE_FLUSH) drops anything queued, the time-based
                                        // utterance id differs per call, and success means speak
                                        // returned 0 (TextToSpeech.SUCCESS).
                                        int result = textToSpeech.speak(StringUtils.take(spokenText, 900), 0, bundle, "rostam_local_" + System.currentTimeMillis());
                                        reply.success(Boolean.valueOf(result == 0));
                                    } catch (Exception e) {
                                        // Focus was requested just above, so it is released again
                                        // when speak throws.
                                        activity.abandonAudioFocus();
                                        reply.success(false);
                                    }
                                    return;
                                }
                            }
                            reply.success(false);
                            return;
                    }
                    case "stopLiveSpeechTurn": {
                            // Raising the session id first makes callbacks from the listener of
                            // the ending turn stale before the recognizer is released.
                            activity.speechSessionId++;
                            activity.releaseSpeechRecognizer();
                            reply.success(true);
                            return;
                    }
                    case "stopRecording": {
                            android.media.MediaRecorder mediaRecorder = RostamRecordingService.recorder;
                            File file = RostamRecordingService.outputFile;
                            long currentTimeMillis = System.currentTimeMillis();
                            // Elapsed time since the recording started, floored at one second and
                            // then truncated: 2.7 s gives 2, and 0.4 s gives 1.
                            double seconds = (currentTimeMillis - RostamRecordingService.startTime) / 1000.0;
                            if (seconds < 1.0d) {
                                seconds = 1.0d;
                            }
                            int durationSeconds = (int) seconds;
                                try {
                                    android.media.MediaRecorder recorder = RostamRecordingService.recorder;
                                    // stop() can throw if too little was recorded. The recorder is
                                    // still released, the exception is ignored, and the static
                                    // recorder is cleared on every path.
                                    if (recorder != null) {
                                        try {
                                            recorder.stop();
                                        } finally {
                                            recorder.release();
                                        }
                                    }
                                    RostamRecordingService.recorder = null;
                                } catch (Exception ignored) {
                                    RostamRecordingService.recorder = null;
                                } catch (Throwable throwable) {
                                    RostamRecordingService.recorder = null;
                                    RostamRecordingService.isRecording = false;
                                    throw throwable;
                                }
                            // Cleared only after the recorder is released, so getAmplitude sees a
                            // null recorder from this point on.
                            RostamRecordingService.isRecording = false;
                            try {
                                Intent intent = new Intent(activity, RostamRecordingService.class);
                                intent.setAction("app.pelsanix.rostam_mobile.STOP_REC");
                                activity.stopService(intent);
                            } catch (Exception ignored) { }
                            // Files under 128 bytes are treated as an empty recording
                            boolean hasFile = file != null && file.exists() && file.length() >= 128;
                            // Cleared before the file is read, so a second stopRecording finds no
                            // file and answers EMPTY_RECORDING.
                            RostamRecordingService.outputFile = null;
                            if (hasFile && file != null) {
                                    try {
                                        byte[] rawData = FileIo.readBytes(file);
                                        // Flag 2 is Base64.NO_WRAP, which gives one string with no
                                        // line breaks for the channel.
                                        String base64Audio = Base64.encodeToString(rawData, 2);
                                        String absolutePath = file.getAbsolutePath();
                                        // The file is deleted once its bytes are in memory, so the
                                        // returned path no longer exists; callers must use
                                        // audioBase64.
                                        file.delete();

                                        // durationSeconds is whole seconds computed before the
                                        // stop, and byteLength is the raw size before Base64
                                        // encoding. The MIME type and filename are fixed values.
                                        Map<String, Object> result = MapBuilder.mapOf(
                                                new KeyValue("path", absolutePath),
                                                new KeyValue("audioBase64", base64Audio),
                                                new KeyValue("durationSeconds", durationSeconds),
                                                new KeyValue("byteLength", rawData.length),
                                                new KeyValue("mimeType", "audio/mp4"),
                                                new KeyValue("filename", "rostam_voice.m4a")
                                        );
                                        reply.success(result);

                                    } catch (Exception e) {
                                        String message = e.getMessage();
                                        reply.error("READ_AUDIO_ERROR", message == null ? "خطا در خواندن فایل صوتی" : message, null);
                                    }
                            } else {
                                // A short or missing file is deleted so that empty recordings do
                                // not collect on disk.
                                if (file != null) {
                                    file.delete();
                                }
                                reply.error("EMPTY_RECORDING", "صدایی ضبط نشد. لطفاً نزدیک\u200cتر به میکروفون صحبت کنید.", null);
                            }
                            return;
                    }
                    case "startLiveSpeechTurn": {
                            // Silence length in ms: 800 when absent, clamped to 550..2200. For
                            // example 300 becomes 550, 5000 becomes 2200 and 1000 stays 1000.
                            Number silenceMs = (Number)call.argument("silenceMs");
                            long longValue = silenceMs == null ? 800L : silenceMs.longValue();
                            long minSilence = 550;
                            long maxSilence = 2200;
                            long clamped = longValue < minSilence ? minSilence : longValue > maxSilence ? maxSilence : longValue;
                            if (PermissionUtil.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0) {
                                // Unlike the recording methods, this one reports failures as a
                                // success reply with {"success": false, "error": ...} and not
                                // through reply.error.
                                if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
                                    reply.success(MapBuilder.mapOf(new KeyValue("success", false), new KeyValue("error", "UNAVAILABLE")));
                                    return;
                                }
                                try {
                                    boolean wakeActive = RostamWakeWordService.wakeActive;
                                    AppUtils.pauseWakeWord(activity);
                                    activity.stopAudioOutput();
                                    // Any earlier recognizer is released before a new one is
                                    // created, so only one recognizer is ever kept in the activity
                                    // field.
                                    activity.releaseSpeechRecognizer();
                                    // Each turn gets a new session id so stale callbacks can be ignored
                                    int sessionId = activity.speechSessionId + 1;
                                    activity.speechSessionId = sessionId;
                                    // Cleared for the new turn; the listener fills it, and
                                    // finishLiveSpeechTurn returns it.
                                    activity.pendingText = "";
                                    SpeechRecognizer createSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
                                    activity.speechRecognizer = createSpeechRecognizer;
                                    // The listener is bound to this turn's id and is compared
                                    // against speechSessionId when results arrive.
                                    createSpeechRecognizer.setRecognitionListener(new SpeechResultListener(sessionId, activity));
                                    Intent intent2 = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                                    intent2.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                                    // Recognition is asked for in Persian (fa-IR), and other
                                    // languages are not ruled out.
                                    intent2.putExtra("android.speech.extra.LANGUAGE", "fa-IR");
                                    intent2.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", "fa-IR");
                                    intent2.putExtra("android.speech.extra.ONLY_RETURN_LANGUAGE_PREFERENCE", false);
                                    intent2.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
                                    intent2.putExtra("android.speech.extra.MAX_RESULTS", 3);
                                    intent2.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", clamped);
                                    // The possibly-complete silence is 150 ms shorter than the
                                    // complete silence, with a floor of 450 ms. For example 800
                                    // gives 650, and 550 gives 400, which is raised to 450.
                                    long possiblyComplete = clamped - 150;
                                    long minPossiblyComplete = 450;
                                    intent2.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", possiblyComplete < minPossiblyComplete ? minPossiblyComplete : possiblyComplete);
                                    createSpeechRecognizer.startListening(intent2);
                                    // The caller gets the session id so it can match later events
                                    // to this turn.
                                    reply.success(MapBuilder.mapOf(new KeyValue("success", true), new KeyValue("sessionId", sessionId)));
                                } catch (Exception e) {
                                    // The recognizer is released when start fails, so a
                                    // half-started one is not left in the activity.
                                    activity.releaseSpeechRecognizer();
                                    KeyValue[] entries = new KeyValue[2];
                                    entries[0] = new KeyValue("success", false);
                                    String message = e.getMessage();
                                    entries[1] = new KeyValue("error", message == null ? "START_FAILED" : message);
                                    reply.success(MapBuilder.mapOf(entries));
                                }
                            } else {
                                reply.success(MapBuilder.mapOf(new KeyValue("success", false), new KeyValue("error", "مجوز میکروفون تایید نشده است.")));
                            }
                            return;
                    }
                    case "requestPermission": {
                            if (PermissionUtil.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0) {
                                reply.success(true);
                            } else {
                                // Any request still waiting is answered false before it is
                                // replaced, so each Result is answered once. The new Result stays
                                // stored until the activity answers it.
                                MethodChannel.Result reply2 = activity.permissionResult;
                                if (reply2 != null) {
                                    reply2.success(Boolean.valueOf(false));
                                }
                                activity.permissionResult = reply;
                                // 9411 is the request code that the activity's permission callback
                                // sees for this request.
                                PermissionUtil.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 9411);
                            }
                            return;
                    }
                    case "finishLiveSpeechTurn": {
                            // The transcript is read before stopListening, so text that arrives
                            // after the stop is not part of this reply.
                            String readyTranscript = StringUtils.trim(activity.pendingText).toString();
                                try {
                                SpeechRecognizer speechRecognizer = activity.speechRecognizer;
                                if (speechRecognizer != null) {
                                    speechRecognizer.stopListening();
                                }
                            } catch (Exception ignored) {
                            }
                            reply.success(readyTranscript);
                            return;
                    }
                    case "hasPermission": {
                            reply.success(Boolean.valueOf(PermissionUtil.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0));
                            return;
                    }
                    case "isLiveSpeechAvailable": {
                            boolean available = false;
                                try {
                                    // Any exception from the availability check is treated the
                                    // same as unavailable.
                                    available = SpeechRecognizer.isRecognitionAvailable(activity);
                                } catch (Exception ignored) {
                            }
                            reply.success(available);
                            return;
                    }
                    case "cancelRecording": {
                            android.media.MediaRecorder mediaRecorder = RostamRecordingService.recorder;
                            // Unlike stopRecording, this discards the recording and returns no
                            // audio; it answers true even when nothing was recording.
                            RecordingFiles.cancelRecording();
                                try {
                                    Intent intent = new Intent(activity, RostamRecordingService.class);
                                    intent.setAction("app.pelsanix.rostam_mobile.STOP_REC");
                                    activity.stopService(intent);
                                } catch (Exception ignored) { }
                            reply.success(true);
                            return;
                    }
                    case "getAmplitude": {
                            android.media.MediaRecorder mediaRecorder = RostamRecordingService.recorder;
                                int maxAmplitude = 0;
                                    try {
                                        android.media.MediaRecorder recorder = RostamRecordingService.recorder;
                                        if (recorder != null) {
                                            // getMaxAmplitude gives the peak since its previous
                                            // call, so polling reports the peak of each interval.
                                            maxAmplitude = recorder.getMaxAmplitude();
                                        }
                                } catch (Exception ignored) {
                                    maxAmplitude = 0;
                                }
                            // Scaled against 9000 and capped at 1.0: 4500 gives 0.5, and any value
                            // of 9000 or more gives 1.0.
                            reply.success(Double.valueOf(Math.min(1.0d, maxAmplitude / 9000.0d)));
                            return;
                    }
                    case "playAudioBytes": {
                            byte[] audioBytes = (byte[])call.argument("bytes");
                            if (audioBytes == null || audioBytes.length == 0) {
                                reply.error("EMPTY_AUDIO", emptyAudioMessage, null);
                                return;
                            }
                                File audioFile = null;
                                try {
                                    activity.stopAudioOutput();
                                    // "RIFF" header means wav, "OggS" means ogg, anything else is played as mp3
                                    String extension = audioBytes.length >= 4 && audioBytes[0] == 82 && audioBytes[1] == 73 && audioBytes[2] == 70 && audioBytes[3] == 70 ? "wav" : audioBytes.length >= 4 && audioBytes[0] == 79 && audioBytes[1] == 103 && audioBytes[2] == 103 && audioBytes[3] == 83 ? "ogg" : "mp3";
                                    // The detected extension goes into a timestamped name in the
                                    // cache directory, so each call writes a new file.
                                    audioFile = new File(activity.getCacheDir(), "rostam_tts_" + System.currentTimeMillis() + "." + extension);
                                    FileOutputStream stream = new FileOutputStream(audioFile);

                                        try {
                                            stream.write(audioBytes);
                                            Unit unit = Unit.INSTANCE;
                                        } catch (Throwable throwable) {
                                            // On a failed write the stream is closed with the
                                            // first error kept and then rethrown; on success it is
                                            // closed just below.
                                            CloseableKt.closeFinally(stream, throwable);
                                            throw throwable;
                                        }
                                    stream.close();
                                    // Focus is requested only after the file is fully written, so
                                    // a write failure never holds focus.
                                    activity.requestAudioFocus();
                                    try {
                                        Object systemService = activity.getSystemService("audio");
                                        AudioManager audioManager = (AudioManager)systemService;
                                        // Mode 0 is AudioManager.MODE_NORMAL; any other mode is
                                        // reset first so output uses the normal media path.
                                        // Failures are ignored.
                                        if (audioManager.getMode() != 0) {
                                            audioManager.setMode(0);
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    MediaPlayer player = new MediaPlayer();
                                    // Stored at once, so a failure below releases it through
                                    // stopAudioOutput.
                                    activity.mediaPlayer = player;
                                    AudioAttributes audioAttributes;
                                    // Usage 1 is USAGE_MEDIA and content type 1 is
                                    // CONTENT_TYPE_SPEECH.
                                    audioAttributes = new AudioAttributes.Builder().setUsage(1).setContentType(1).build();
                                    player.setAudioAttributes(audioAttributes);
                                    player.setVolume(1.0f, 1.0f);
                                    player.setDataSource(audioFile.getAbsolutePath());
                                    // Both listeners get the temp file and the activity, so they
                                    // can act on that file when playback ends or fails.
                                    player.setOnCompletionListener(new PlaybackCompletionListener(audioFile, activity));
                                    player.setOnErrorListener(new PlaybackErrorListener(audioFile, activity));
                                    // prepare is synchronous, so a bad or unsupported file throws
                                    // here and lands in the catch below.
                                    player.prepare();
                                        try {
                                            // Playback is sped up slightly to 1.06x; if the
                                            // parameters are refused, playback goes on at normal
                                            // speed.
                                            player.setPlaybackParams(player.getPlaybackParams().setSpeed(1.06f).setPitch(1.0f));
                                        } catch (Exception ignored) {
                                        }
                                    player.start();
                                    // Answers as soon as playback starts, not when it finishes.
                                    reply.success(true);
                                    return;
                                } catch (Exception e) {
                                    // Stops whatever may have started before the failure, deletes
                                    // the temp file, then reports the error.
                                    activity.stopAudioOutput();
                                    if (audioFile != null) {
                                        audioFile.delete();
                                    }
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "خطا در پخش صوت";
                                    }
                                    reply.error("PLAYBACK_ERROR", message, null);
                                }
                            return;
                    }
                    case "stopPlayback": {
                            activity.stopAudioOutput();
                            reply.success(true);
                            return;
                    }
                    case "startSmartVadTurn": {
                            Number silenceMs = (Number)call.argument("silenceMs");
                            // Silence length in ms: 1150 when absent, clamped to 750..2400, for
                            // example 500 becomes 750.
                            int intValue = silenceMs == null ? 1150 : silenceMs.intValue();
                            int clampedVad = MathUtils.clamp(intValue, 750, 2400);
                            if (PermissionUtil.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0) {
                                boolean wakeActive = RostamWakeWordService.wakeActive;
                                AppUtils.pauseWakeWord(activity);
                                activity.stopAudioOutput();
                                activity.releaseSpeechRecognizer();
                                RecordingCallback cb = new RecordingCallback(2, activity);
                                // The previous capture is stopped before the generation counter
                                // goes up, so each thread owns a distinct generation, which is
                                // also returned as the session id.
                                PcmAudio.stopCapture();
                                PcmAudio.generation++;
                                int localGen = PcmAudio.generation;
                                // Both flags are reset before the thread starts; flushSmartVadTurn
                                // later sets stopRequested, and stopSmartVadTurn calls
                                // stopCapture.
                                PcmAudio.running.set(true);
                                PcmAudio.stopRequested.set(false);
                                // The thread is named from its generation, for example
                                // "RostamSmartVad-3".
                                PcmAudio.captureThread = new Thread(new AudioCaptureTask(localGen, clampedVad, cb), StringFormat.concat("RostamSmartVad-", localGen));
                                PcmAudio.captureThread.start();
                                reply.success(MapBuilder.mapOf(new KeyValue("success", true), new KeyValue("sessionId", localGen)));
                            } else {
                                // A missing microphone permission is answered as a success map
                                // with success false, like startLiveSpeechTurn.
                                reply.success(MapBuilder.mapOf(new KeyValue("success", false), new KeyValue("error", "مجوز میکروفون تایید نشده است.")));
                            }
                            return;
                    }
                    case "stopSmartVadTurn": {
                            // Answers true whether or not a capture thread was running.
                            PcmAudio.stopCapture();
                            reply.success(true);
                            return;
                    }
                    default:
                        break;
                }
                // Any method name not matched above is answered as not implemented.
                reply.notImplemented();
        }
    }

}
