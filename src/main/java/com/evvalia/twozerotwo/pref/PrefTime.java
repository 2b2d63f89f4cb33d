package com.evvalia.twozerotwo.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over the "TIME_PREFERENCES" SharedPreferences file. Every write creates a new
 * editor and commits synchronously on the calling thread.
 * Time stamps.
 */
public class PrefTime {

    public static final String PREF_NAME = "TIME_PREFERENCES";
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

    /**
     * Wipes every key in this file, including keys written through the editor returned by
     * getEditor. UbigUtil.deleteUserAllData calls it on logout.
     */
    public static void clear(Context context) {
        getEditor(context).clear().commit();
    }
}
