package com.evvalia.twozerotwo.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper over the "PAYMENT_PREFERENCES" SharedPreferences file. Every write creates a new
 * editor and commits synchronously on the calling thread.
 * Store prices of the in-app products. Kept across a logout.
 */
public class PrefPayment {

    public static final String PREF_NAME = "PAYMENT_PREFERENCES";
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

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }
}
