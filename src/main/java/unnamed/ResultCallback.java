package unnamed;

/**
 * A callback with two values, used by the wake-word service: (heard text, matched) for every
 * recognition and (heard text, command) when the wake phrase hands off to the app.
 */
public interface ResultCallback {
    void invoke(Object first, Object second);
}
