/*
 * Gives each call type an int code, a localized display name read from string resources, and a
 * reverse lookup from the int code to the constant.
 */
package com.evvalia.twozerotwo.com.data;

import android.content.Context;

import com.evvalia.twozerotwo.R;

import java.util.HashMap;
import java.util.Map;

public enum CallType {
    UNKNOWN(-1),
    VIDEO(10),
    VOICE(20);

    private int value;
    private static Map valueLookup = new HashMap();

    static {
        for (CallType callType : values())
            valueLookup.put(callType.value, callType);
    }

    private CallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Switches on the int code: 10 gives the video string and 20 gives the voice string, while
     * UNKNOWN (-1) matches neither case and returns an empty string.
     */
    public String getLocalizationName(Context context) {

        String name = "";

        switch(value){
            case 10:
                name = context.getString(R.string.MEGAPHONE_CALL_VIDEO);
                break;
            case 20:
                name = context.getString(R.string.MEGAPHONE_CALL_VOICE);
                break;
        }
        return name;

    }

    /**
     * An int other than -1, 10 or 20 returns null, not UNKNOWN.
     */
    public static CallType valueOf(int value) {
        return (CallType)valueLookup.get(value);
    }
}
