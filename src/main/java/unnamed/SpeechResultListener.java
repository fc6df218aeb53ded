package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import app.pelsanix.rostam_mobile.MainActivity;

import java.util.ArrayList;

/**
 * Listener of one live speech turn. Partial and final results fill activity.pendingText; the end of
 * the turn goes to Dart through LiveSpeechNotifier. Callbacks of a turn that is no longer the
 * current one (speechSessionId moved on) are ignored.
 */
public final class SpeechResultListener implements RecognitionListener {
    public final int sessionId;
    public final MainActivity activity;

    public SpeechResultListener(int sessionId, MainActivity activity) {
        this.sessionId = sessionId;
        this.activity = activity;
    }

    /** Keeps the best (first non-blank) hypothesis as the turn's text so far. */
    public final void keepText(Bundle results) {
        ArrayList<String> texts = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (texts == null) {
            return;
        }
        for (String text : texts) {
            if (text != null && !StringUtils.isBlank(text)) {
                activity.pendingText = StringUtils.trim(text).toString();
                return;
            }
        }
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        if (sessionId != activity.speechSessionId) {
            return;
        }
        keepText(partialResults);
    }

    @Override
    public final void onResults(Bundle results) {
        if (sessionId != activity.speechSessionId) {
            return;
        }
        keepText(results);
        // Final results end the turn as a no-match end does (7 = ERROR_NO_MATCH): with text it is
        // reported as final, without text as that error.
        activity.runOnUiThread(new LiveSpeechNotifier(7, sessionId, activity, activity.pendingText));
    }

    @Override
    public final void onError(int error) {
        if (sessionId != activity.speechSessionId) {
            return;
        }
        // A timeout or no-match after partial text still ends the turn with that text.
        activity.runOnUiThread(new LiveSpeechNotifier(error, sessionId, activity, activity.pendingText));
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
