package unnamed;

import android.os.Looper;

public interface PlaybackListener {
    NoOpListener NO_OP = new NoOpListener();

    void attach(Looper looper, PlayerCallback callback);

    int getSupportLevel(Format format);

    OutputHandle prepareOutput(SessionConfig config, Format format);

    /**
     * Implementations need not override release or onIdle; both default to nothing.
     */
    default void release() {
    }

    default void onIdle() {
    }
}
