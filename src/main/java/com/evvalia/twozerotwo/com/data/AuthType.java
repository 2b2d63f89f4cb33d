/*
 * Assigns an int code to each auth type and finds constants again from that int through a static
 * map.
 */
package com.evvalia.twozerotwo.com.data;

import java.util.HashMap;
import java.util.Map;

public enum  AuthType {

    NONE(-1),
    SMS(1001),
    MOBILE_IDENTITY_FOR_KR(1002);

    private int value;
    private static Map valueLookup = new HashMap();

    static {
        // Enum constants are built before this block runs, so values() already holds all three.
        for (AuthType authType : values())
            valueLookup.put(authType.value, authType);
    }

    private AuthType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * valueOf(1001) gives SMS; an unlisted int such as 0 gives null rather than NONE.
     */
    public static AuthType valueOf(int value) {
        return (AuthType)valueLookup.get(value);
    }
}
