/*
 * Assigns an int code to each auth SMS type and looks constants up again from that int.
 */
package com.evvalia.twozerotwo.com.data;

import java.util.HashMap;
import java.util.Map;

public enum AuthSmsType {
    NONE(-1),
    CUSTOM(102);

    private int value;
    /**
     * Declared before the static block so that the map exists when the block fills it.
     */
    private static Map valueLookup = new HashMap();

    static {
        for (AuthSmsType authSmsType : values())
            valueLookup.put(authSmsType.value, authSmsType);
    }

    private AuthSmsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Overloads Enum.valueOf(String); valueOf(102) gives CUSTOM, while an unlisted int gives null,
     * not NONE.
     */
    public static AuthSmsType valueOf(int value) {
        return (AuthSmsType)valueLookup.get(value);
    }
}
