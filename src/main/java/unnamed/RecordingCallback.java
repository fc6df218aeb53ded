package unnamed;

import app.pelsanix.rostam_mobile.MainActivity;

import java.util.Map;

/**
 * Sink of a Smart-VAD turn: sends the capture thread's state, level, segment and error events to
 * Dart on the voice channel (activity.voiceChannel). The app builds only kind 2, this sink. The event
 * Runnables call it on the main thread, and only for the current generation.
 */
public final class RecordingCallback {
    public final int kind;
    public final MainActivity activity;

    public RecordingCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    private void send(String method, Map<String, Object> arguments) {
        // When no channel is attached, the event is dropped.
        MethodChannel ch = activity.voiceChannel;
        if (ch != null) ch.invokeMethod(method, arguments, null);
    }

    /** State 1: the microphone is recording; state 0: it could not be opened, and the turn is over. */
    public final void onState(int sessionId, int state) {
        send("onSmartVadState", MapBuilder.mapOf(
                new KeyValue("sessionId", sessionId),
                new KeyValue("state", state == 1 ? "recording" : "failed")));
    }

    /** The input level, 0..1, throttled by the capture thread; speaking is true inside a segment. */
    public final void onLevel(int sessionId, double level, boolean speaking) {
        send("onSmartVadLevel", MapBuilder.mapOf(
                new KeyValue("sessionId", sessionId),
                new KeyValue("level", level),
                new KeyValue("speaking", speaking)));
    }

    /**
     * The turn's speech segment is ready: a 16 kHz mono WAV in Base64 (NO_WRAP), its length in whole
     * seconds (at least 1) and its size in bytes. The capture thread ends after it.
     */
    public final void onSegment(int sessionId, int durationSec, int byteLength, String audioBase64) {
        send("onSmartVadSegment", MapBuilder.mapOf(
                new KeyValue("sessionId", sessionId),
                new KeyValue("audioBase64", audioBase64),
                new KeyValue("durationSeconds", durationSec),
                new KeyValue("byteLength", byteLength),
                new KeyValue("mimeType", "audio/wav")));
    }

    /** The capture failed; the message is the exception's, or a fixed Persian text. */
    public final void onError(String message, int sessionId) {
        send("onSmartVadError", MapBuilder.mapOf(
                new KeyValue("sessionId", sessionId),
                new KeyValue("error", message)));
    }
}
