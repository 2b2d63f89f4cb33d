package com.evvalia.twozerotwo.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over the "POINT_PREFERENCES" SharedPreferences file. Every write creates a new
 * editor and commits synchronously on the calling thread.
 * Point balance and the pending purchase.
 */
public class PrefPoint {

    public static final String PREF_NAME = "POINT_PREFERENCES";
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

    public static void writeInteger(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static int readInteger(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        getEditor(context).remove(key).commit();
    }

    /**
     * Wipes every key in this file, including keys written through the editor returned by
     * getEditor. UbigUtil.deleteUserAllData calls it on logout.
     */
    public static void clear(Context context) {
        getEditor(context).clear().commit();
    }
}
