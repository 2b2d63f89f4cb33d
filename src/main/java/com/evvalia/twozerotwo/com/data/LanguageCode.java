package com.evvalia.twozerotwo.com.data;

public enum LanguageCode {

    KOREAN("ko"),
    ENGLISH("en"),
    JAPANESE("ja"),
    VIETNAMESE("vi"),
    UNKNOWN("UNKNOWN");

    private String code;

    public String getCode() {
        return code;
    }

    LanguageCode(String code) {
        this.code = code;
    }

    /**
     * The match is exact and case-sensitive. Only ko, en, ja and vi map to their constants, and
     * anything else gives UNKNOWN. A null code throws NullPointerException.
     */
    public static LanguageCode find(String code) {

        if (code.equals(KOREAN.getCode())) {
            return KOREAN;
        } else if (code.equals(ENGLISH.getCode())) {
            return ENGLISH;
        } else if (code.equals(JAPANESE.getCode())) {
            return JAPANESE;
        } else if (code.equals(VIETNAMESE.getCode())) {
            return VIETNAMESE;
        } else {
            return UNKNOWN;
        }
    }
}
