package unnamed;

import android.speech.tts.TextToSpeech;

import app.pelsanix.rostam_mobile.MainActivity;

import java.util.Locale;

/**
 * Marks the local TTS engine ready once it has started, and records in activity.persianTtsAvailable
 * whether it speaks Persian (speakLocalTts speaks Persian text only then).
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInit(int status) {
        TextToSpeech tts = activity.textToSpeech;
        // 0 = TextToSpeech.SUCCESS.
        if (status != 0 || tts == null) {
            activity.ttsReady = false;
            activity.persianTtsAvailable = false;
            return;
        }
        int language;
        try {
            language = tts.setLanguage(new Locale("fa", "IR"));
        } catch (Exception e) {
            language = TextToSpeech.LANG_NOT_SUPPORTED;
        }
        // LANG_AVAILABLE (0) and above: Persian is there. MISSING_DATA (-1) and NOT_SUPPORTED (-2)
        // leave the engine's own language, which still speaks other text.
        activity.persianTtsAvailable = language >= TextToSpeech.LANG_AVAILABLE;
        activity.ttsReady = true;
    }
}
