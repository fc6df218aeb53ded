package unnamed;

import android.content.Intent;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamWakeWordService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Hands a heard wake phrase to the app. While the app's engine is up its listener gets (heard,
 * command) and sends onOsIntent to Dart, and the app is brought to the front. Otherwise the app is
 * started with WAKE_WORD_TRIGGERED, which keeps the same payload until Dart asks for it.
 */
public final class WakeActivationTask implements Function0 {
    public final RostamWakeWordService service;
    public final String heard;
    public final String remainder;

    public WakeActivationTask(RostamWakeWordService service, String heard, String remainder) {
        this.service = service;
        this.heard = heard;
        this.remainder = remainder;
    }

    @Override
    public final Object invoke() {
        Intent intent = new Intent(service, MainActivity.class);
        // The same flags as the orb's launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ResultCallback listener = RostamWakeWordService.listener;
        if (listener != null) {
            listener.invoke(heard, remainder);
        } else {
            intent.setAction("app.pelsanix.rostam_mobile.WAKE_WORD_TRIGGERED");
            intent.putExtra("wake_heard_text", heard);
            intent.putExtra("wake_command", remainder);
        }
        try {
            service.startActivity(intent);
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
