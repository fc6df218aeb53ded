package io.flutter.plugins.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.coroutines.Continuation;

/**
 * Stand-in for the shared_preferences plugin's setters (the Flutter plugin is not served): writes
 * the app's Flutter preferences file and answers whether the write was committed. Doubles are kept
 * in the plugin's string encoding.
 */
public final class SharedPreferencesApiRegistrar {
    public static final String DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";

    private final SharedPreferences preferences;

    public SharedPreferencesApiRegistrar(Context context) {
        this.preferences = context.getSharedPreferences(
                SharedPreferencesAsyncApiRegistrar.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public Object setDouble(String key, double value, Continuation continuation) {
        return preferences.edit().putString(key, DOUBLE_PREFIX + value).commit();
    }

    public Object setString(String key, String value, Continuation continuation) {
        return preferences.edit().putString(key, value).commit();
    }
}
