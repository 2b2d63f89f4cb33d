package com.evvalia.twozerotwo.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over the "SETTING_PREFERENCES" SharedPreferences file. Every write creates a new
 * editor and commits synchronously on the calling thread.
 * User settings (push, password, receive stop, auth block).
 */
public class PrefSetting {

    public static final String PREF_NAME = "SETTING_PREFERENCES";
    public static final int MODE = Context.MODE_PRIVATE;

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    /**
     * Public, so other code can batch several puts into one commit.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    public static void writeInteger(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Wipes every key in this file, including keys written through the editor returned by
     * getEditor. UbigUtil.deleteUserAllData calls it on logout.
     */
    public static void clear(Context context) {
        getEditor(context).clear().commit();
    }
}
