/*
 * Gives each limit kind a short string code and maps codes back to constants through find.
 */
package com.evvalia.twozerotwo.com.data;

public enum LimitType {

    MSG_SEND_RANDOM("MSG_SR"),
    MSG_SEND_PHOTO("MSG_SP"),
    MSG_RESEND("MSG_RS"),
    MSG_RECONNECT("MSG_RC"),
    MEGAPHONE_REG("MGP_REG"),
    MEGAPHONE_REPLY("MGP_REPLY"),
    SAFE_EXCHANGE_PHONENO("SEP"),
    REWARD_POINT_AD_VIDEO("RP_AV"),
    REWARD_POINT_QNA("RP_Q"),
    EVENT_FEMALE_USER_FIRST_USE("E_FUFU"),
    EVENT_SHARE("E_SHARE"),
    UNKNOWN("UNKNOWN"),
    ;

    private String code;

    public String getCode() {
        return code;
    }

    LimitType(String code) {
        this.code = code;
    }

    /**
     * Compares the code against each constant's code in declaration order with exact,
     * case-sensitive equals. A null code throws NullPointerException. A new constant needs its own
     * branch here, or find returns UNKNOWN for its code.
     */
    public static LimitType find(String code) {

        if (code.equals(MSG_SEND_RANDOM.getCode())) {
            return MSG_SEND_RANDOM;
        } else if (code.equals(MSG_SEND_PHOTO.getCode())) {
            return MSG_SEND_PHOTO;
        } else if (code.equals(MSG_RESEND.getCode())) {
            return MSG_RESEND;
        } else if (code.equals(MSG_RECONNECT.getCode())) {
            return MSG_RECONNECT;
        } else if (code.equals(MEGAPHONE_REG.getCode())) {
            return MEGAPHONE_REG;
        } else if (code.equals(MEGAPHONE_REPLY.getCode())) {
            return MEGAPHONE_REPLY;
        } else if (code.equals(SAFE_EXCHANGE_PHONENO.getCode())) {
            return SAFE_EXCHANGE_PHONENO;
        } else if (code.equals(REWARD_POINT_AD_VIDEO.getCode())) {
            return REWARD_POINT_AD_VIDEO;
        } else if (code.equals(REWARD_POINT_QNA.getCode())) {
            return REWARD_POINT_QNA;
        } else if (code.equals(EVENT_FEMALE_USER_FIRST_USE.getCode())) {
            return EVENT_FEMALE_USER_FIRST_USE;
        } else if (code.equals(EVENT_SHARE.getCode())) {
            return EVENT_SHARE;
        } else {
            // Any unmatched code ends here, and so does "UNKNOWN" itself, which has no branch of
            // its own.
            return UNKNOWN;
        }

    }

}
