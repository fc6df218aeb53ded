package unnamed;

import app.pelsanix.rostam_mobile.MainActivity;

/**
 * The tracker's sink: sends each motion snapshot to Dart as onMotionUpdate on the app channel.
 * Kind only tells which method created the tracker (1 startMotionSensors, 2 getMotionSnapshot,
 * 3 resetDailySteps); all kinds send the same event.
 */
public final class MotionCallback implements ValueMapper {
    public final int kind;
    public final MainActivity activity;

    public MotionCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object map(Object value) {
        MethodChannel channel = this.activity.appChannel;
        // Sensor events and the method calls both arrive on the main thread, where the channel is
        // used; snapshots are dropped while no channel is attached.
        if (channel != null) {
            channel.invokeMethod("onMotionUpdate", value);
        }
        return null;
    }
}
