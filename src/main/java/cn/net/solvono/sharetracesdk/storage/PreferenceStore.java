/*
 * Static helpers over one private SharedPreferences file named "config". Every method opens that
 * file by name, so a value written through one helper is read back by the others. Writes use
 * apply(), which updates the in-memory copy at once and writes to disk in the background. Missing
 * long and float keys read as 0, and a missing flag reads as false.
 */
package cn.net.solvono.sharetracesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, all in one SharedPreferences file, "config", beside the once-flags
 * that AnalyticsReporter.reportOnce writes there.
 */
public final class PreferenceStore {

    /**
     * getSharedPreferences returns the same instance for the same name within a process, so
     * looking it up on every call does not create new files.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Plain aliases of getString and putString that read and write the same keys.
     */
    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    /**
     * A key that was never written reads as 0. Callers must treat 0 as "unset", because a stored 0
     * looks the same.
     */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key) {
        return prefs(context).getFloat(key, 0f);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    /**
     * The event name is used directly as the key. If that key already holds a non-boolean value,
     * getBoolean throws ClassCastException, so flag names must not reuse a string or number key.
     */
    public static boolean isReported(Context context, String event) {
        return prefs(context).getBoolean(event, false);
    }
}
