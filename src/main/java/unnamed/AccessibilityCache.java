package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

/**
 * The screen reader's store: the app label and visible text of the last screen that
 * RostamScreenReaderService captured, read by the orb's quick-help panel and by Dart
 * (getCapturedScreenContext). Also posts hand-offs to the main thread.
 */
public final class AccessibilityCache {
    private static final Object lock = new Object();
    private static String appLabel;
    private static String visibleText;
    private static long capturedAt;

    private AccessibilityCache() {
    }

    /** Replaces the captured screen with this one, stamped with the current time. */
    public static void capture(String label, String text) {
        synchronized (lock) {
            appLabel = label;
            visibleText = text;
            capturedAt = System.currentTimeMillis();
        }
    }

    /** The captured screen at any age; see getCapturedContext(long, boolean). */
    public static Map getCapturedContext(boolean consume) {
        return getCapturedContext(Long.MAX_VALUE, consume);
    }

    /**
     * The captured screen as {appLabel, visibleText}, or null when nothing was captured or the
     * capture is older than maxAgeMs. consume clears it, so the next read gets null until the
     * screen reader captures again.
     */
    public static Map getCapturedContext(long maxAgeMs, boolean consume) {
        synchronized (lock) {
            if (visibleText == null || System.currentTimeMillis() - capturedAt > maxAgeMs) return null;
            Map map = MapBuilder.mapOf(new KeyValue("appLabel", appLabel), new KeyValue("visibleText", visibleText));
            if (consume) {
                appLabel = null;
                visibleText = null;
                capturedAt = 0L;
            }
            return map;
        }
    }

    /** Runs action once on the main thread of context (TaskRunnable kind 6). */
    public static void post(Context context, Function0 action) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new TaskRunnable(new AtomicBoolean(false), handler, action, 6));
    }

    /** Runs action unless done is already set; handler is the one it was posted on. */
    public static void runCheck(AtomicBoolean done, Handler handler, Function0 action) {
        if (done.compareAndSet(false, true)) {
            action.invoke();
        }
    }
}
