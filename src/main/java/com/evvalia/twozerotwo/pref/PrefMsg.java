package com.evvalia.twozerotwo.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over the "MSG_PREFERENCES" SharedPreferences file. Every write creates a new
 * editor and commits synchronously on the calling thread.
 * Message send options.
 */
public class PrefMsg {

    public static final String PREF_NAME = "MSG_PREFERENCES";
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
