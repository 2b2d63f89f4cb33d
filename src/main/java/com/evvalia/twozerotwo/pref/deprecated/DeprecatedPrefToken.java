/*
 * Keeps typed values in the private SharedPreferences file named by PREF_NAME and copies each
 * written value into Crashlytics as a custom key of the same name, so later crash reports carry
 * it. Writers commit one change on a fresh editor and then set the custom key. Readers return the
 * caller's default for an absent key. remove and clear touch only the preference file and make no
 * Crashlytics call.
 */
package com.evvalia.twozerotwo.pref.deprecated;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DeprecatedPrefToken {
    public static final String PREF_NAME = "TOKEN_PREFERENCES";
    public static final int MODE = Context.MODE_PRIVATE;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    /**
     * Private here, so all edits go through the write, remove and clear methods of this class.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void writeFloat(Context context, String key, float value) {
        getEditor(context).putFloat(key, value).commit();
        // Runs after commit returns, whatever commit reported, so the custom key is set even when
        // the disk write did not succeed.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void writeInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void writeLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static float readFloat(Context context, String key, float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int readInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long readLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String readString(Context context, String key, String defaultValue) {
        // Returns the stored string, or defaultValue when the key is absent, and defaultValue may
        // itself be null.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        getEditor(context).remove(key).commit();
    }

    public static void clear(Context context) {
        // Clears every key in this file only; no Crashlytics custom key is reset by it.
        getEditor(context).clear().commit();
    }
}
