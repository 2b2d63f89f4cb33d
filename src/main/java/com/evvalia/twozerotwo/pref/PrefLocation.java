package com.evvalia.twozerotwo.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over the "LOCATION_PREFERENCES" SharedPreferences file. Every write creates a new
 * editor and commits synchronously on the calling thread.
 * Last known location and the time it was last sent to the server.
 */
public class PrefLocation {

    public static final String PREF_NAME = "LOCATION_PREFERENCES";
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

    public static void writeLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    /**
     * SharedPreferences has no double, so the value is stored as its raw long bits.
     */
    public static void writeDouble(Context context, String key, double value) {
        getEditor(context).putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public static long readLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static double readDouble(Context context, String key, double defaultValue) {
        return Double.longBitsToDouble(getPreferences(context).getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    /**
     * Wipes every key in this file, including keys written through the editor returned by
     * getEditor. UbigUtil.deleteUserAllData calls it on logout.
     */
    public static void clear(Context context) {
        getEditor(context).clear().commit();
    }
}
