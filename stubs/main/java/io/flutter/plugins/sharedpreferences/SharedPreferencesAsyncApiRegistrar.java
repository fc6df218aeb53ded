package io.flutter.plugins.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.coroutines.Continuation;

/**
 * Stand-in for the shared_preferences plugin's asynchronous API (the Flutter plugin is not served):
 * reads the app's Flutter preferences file. Each suspend call completes at once with its value.
 */
public final class SharedPreferencesAsyncApiRegistrar {
    public static final String PREFERENCES_NAME = "FlutterSharedPreferences";

    private final SharedPreferences preferences;

    public SharedPreferencesAsyncApiRegistrar(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The stored string list in its platform encoding (a string), or null. */
    public Object getPlatformEncodedStringList(String key, Object options, Continuation continuation) {
        return preferences.getString(key, null);
    }

    public Object getString(String key, Object options, Continuation continuation) {
        return preferences.getString(key, null);
    }

    /** The stored boolean, or null when there is none. */
    public Object getBool(String key, Object options, Continuation continuation) {
        return preferences.contains(key) ? Boolean.valueOf(preferences.getBoolean(key, false)) : null;
    }
}
