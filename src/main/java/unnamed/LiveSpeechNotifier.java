package unnamed;

import app.pelsanix.rostam_mobile.MainActivity;

/**
 * Reports the outcome of a live speech session over the platform channel:
 * the final text for result codes 6 and 7 with at least two characters,
 * otherwise the error code.
 */
public final class LiveSpeechNotifier implements Runnable {
    public final String text;
    public final int code;
    public final MainActivity activity;
    public final int sessionId;

    public LiveSpeechNotifier(int code, int sessionId, MainActivity activity, String text) {
        this.text = text;
        this.code = code;
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        String text = this.text;
        int code = this.code;
        MainActivity activity = this.activity;
        int sessionId = this.sessionId;
        // Text shorter than two characters is reported as an error, even with code 6 or 7.
        if (text.length() >= 2 && (code == 6 || code == 7)) {
            // When no channel is attached, the outcome is dropped and nothing is sent.
            MethodChannel ch = activity.voiceChannel;
            if (ch != null) ch.invokeMethod("onLiveSpeechFinal", MapBuilder.mapOf(new KeyValue[] {
                new KeyValue("sessionId", sessionId),
                new KeyValue("text", text)}), null);
        } else {
            MethodChannel ch = activity.voiceChannel;
            if (ch != null) ch.invokeMethod("onLiveSpeechError", MapBuilder.mapOf(new KeyValue[] {
                    new KeyValue("sessionId", sessionId),
                    new KeyValue("code", code)}), null);
        }
    }
}
