/*
 * Static helpers that store and fetch typed values in one private SharedPreferences file, named by
 * PREF_NAME. Every writer gets a new editor through getEditor, applies a single change and commits
 * it before returning. Every reader passes the caller's default straight to SharedPreferences,
 * which returns it only when the key is absent.
 */
package com.evvalia.twozerotwo.pref.deprecated;

import android.content.Context;
import android.content.SharedPreferences;

public class DeprecatedPrefTime {
    /**
     * Every method finds the file through this name, so changing it makes all reads start from an
     * empty file.
     */
    public static final String PREF_NAME = "TIME_PREFERENCES";
    public static final int MODE = Context.MODE_PRIVATE;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Each call yields a separate editor; a change made on it is kept only if commit or apply
        // is called on that same editor, which is why the writers below chain the put and the
        // commit.
        return getPreferences(context).edit();
    }

    public static void writeFloat(Context context, String key, float value) {
        // commit writes synchronously on the calling thread and returns a boolean that is
        // discarded here.
        getEditor(context).putFloat(key, value).commit();
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    public static void writeInteger(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static void writeLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static float readFloat(Context context, String key, float defaultValue) {
        // If the key was stored under a different type, SharedPreferences throws
        // ClassCastException instead of returning the default.
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int readInteger(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long readLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        getEditor(context).remove(key).commit();
    }

    public static void clear(Context context) {
        // Removes every key in this preference file and no other, committing at once.
        getEditor(context).clear().commit();
    }
}
