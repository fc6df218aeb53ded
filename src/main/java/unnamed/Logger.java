package unnamed;

import android.util.Log;

/** Logs the keyboard handling's errors. */
public final class Logger {
    private Logger() {
    }

    public static void logError(String message) {
        Log.e("KeyboardManager", message);
    }
}
