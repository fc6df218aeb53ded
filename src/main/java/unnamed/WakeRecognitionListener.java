package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;

import app.pelsanix.rostam_mobile.RostamWakeWordService;

/**
 * The wake service's recognizer listener. Partial and final results go to handleResults. A session
 * that ends without a wake returns to the pre-gate, unless a partial match is still waiting, which
 * is then activated.
 */
public final class WakeRecognitionListener implements RecognitionListener {
    public final RostamWakeWordService service;

    public WakeRecognitionListener(RostamWakeWordService service) {
        this.service = service;
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        RostamWakeWordService.handleResults(service, partialResults, false);
    }

    @Override
    public final void onResults(Bundle results) {
        if (!RostamWakeWordService.handleResults(service, results, true)) {
            service.restartListening(900L);
        }
    }

    @Override
    public final void onError(int error) {
        if (service.pendingPhrase != null) {
            service.activateWake(service.pendingPhrase, service.pendingRemainder);
        } else {
            service.restartListening(900L);
        }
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
