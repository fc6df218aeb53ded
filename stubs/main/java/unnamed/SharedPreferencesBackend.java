package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.coroutines.Continuation;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

/**
 * Stand-in for the shared_preferences plugin's storage backend (the Flutter plugin is not served):
 * setInt stores a long in the app's Flutter preferences file; the suspend call completes at once.
 */
public final class SharedPreferencesBackend {
    private final SharedPreferences preferences;

    public SharedPreferencesBackend(Context context) {
        this.preferences = context.getSharedPreferences(
                SharedPreferencesAsyncApiRegistrar.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public Object setInt(String key, long value, Object options, Continuation continuation) {
        preferences.edit().putLong(key, value).apply();
        return kotlin.Unit.INSTANCE;
    }
}
