package unnamed;

import app.pelsanix.rostam_mobile.MainActivity;

import java.util.Map;

/** Sends an incoming OS intent's payload to Dart as "onOsIntent" on the app channel (posted to the UI thread). */
public final class IntentPayloadDispatch implements Runnable {
    public final MainActivity activity;
    public final Map payload;
    public final int kind;

    public IntentPayloadDispatch(MainActivity activity, Map payload, int kind) {
        this.activity = activity;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        // handleIncomingIntent posts this only once appChannel is set.
        activity.appChannel.invokeMethod("onOsIntent", payload);
    }
}
