/*
 * Enumerates login providers by a short code; find maps a received code back to its constant and
 * falls back to UNKNOWN for anything unmatched.
 */
package com.evvalia.twozerotwo.com.data;

public enum OAuthType {    
    GOOGLE("G")
    ,APPLE("A")
    ,EMAIL("E")
    ,UNKNOWN("UN");
    
    private String code;
    
    OAuthType(final String code) {
        this.code = code;
    }
    
    /**
     * The match is exact and case-sensitive: "G" gives GOOGLE, "g" gives UNKNOWN, and null throws
     * because equals is called on it.
     */
    public static OAuthType find(String resultMsg) {
        if(resultMsg.equals(GOOGLE.getCode())) {
            return GOOGLE;
        }else if(resultMsg.equals(APPLE.getCode())) {
            return APPLE;
        }else if(resultMsg.equals(EMAIL.getCode())) {
            return EMAIL;
        }else {
            return UNKNOWN;
        }
    }
    
    public String getCode() {
        return this.code;
    }
}
