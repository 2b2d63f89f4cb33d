/*
 * Lists point transaction kinds, each paired with the string code it is stored under, and find
 * turns a received code back into a constant. Most codes repeat the constant names, but
 * TRANS_BY_MOBILE_C, GOOGLE_INAPP_C and APPLE_INAPP_C use shorter codes, so a name and its code
 * are not interchangeable.
 */
package com.evvalia.twozerotwo.com.data;

public enum PointType {
    TRANS_BY_MOBILE_C("TBM_C")
    ,GOOGLE_INAPP_C("G_INAPP_C")
    ,APPLE_INAPP_C("A_INAPP_C")
    ,VIEW_ADS_C("VIEW_ADS_C")
    ,SOLVE_QUIZ_C("SOLVE_QUIZ_C")
    ,USER_PROMOTION_C("USER_PROMOTION_C")
    ,USE_DURATION_C("USE_DURATION_C")
    ,ADPOPCORN_C("ADPOPCORN_C")
    ,TAPJOY_C("TAPJOY_C")
    ,EVENT_SHARE_C("EVENT_SHARE_C")
    ,VIP_MEMBER_C("VIP_MEMBER_C")
    ,EVENT_MEGAPHONE_REG_C("EVENT_MEGAPHONE_REG_C")
    ,MEGAPHONE_RECOM_P("MEGAPHONE_RECOM_P")
    ,INIT_LIMIT_P("INIT_LIMIT_P")
    ,TODAY_TOP_P("TODAY_TOP_P")
    ,SEND_MSG_CAU_P("SEND_MSG_CAU_P")
    ,PREMIUM_P("PREMIUM_P")
    ,VIDEO_CALL("VIDEO_CALL")
    ,UNKNOWN("UNKNOWN");
    
    /**
     * Set only by the constructor; the field is not final, but nothing here reassigns it.
     */
    private String code;
    
    PointType(final String code) {
        this.code = code;
    }
    
    /**
     * Compares the argument with each tested constant's code in turn and returns the first match,
     * or UNKNOWN when none match. For example "G_INAPP_C" returns GOOGLE_INAPP_C, while
     * "GOOGLE_INAPP_C" returns UNKNOWN because codes are compared, not names. A null argument
     * throws because equals is called on it.
     */
    public static PointType find(String resultMsg) {
        if(resultMsg.equals(TRANS_BY_MOBILE_C.getCode())) {
            return TRANS_BY_MOBILE_C;
        }else if(resultMsg.equals(GOOGLE_INAPP_C.getCode())) {
            return GOOGLE_INAPP_C;
        }else if(resultMsg.equals(APPLE_INAPP_C.getCode())) {
            return APPLE_INAPP_C;
        }else if(resultMsg.equals(VIEW_ADS_C.getCode())) {
            return VIEW_ADS_C;
        }else if(resultMsg.equals(SOLVE_QUIZ_C.getCode())) {
            return SOLVE_QUIZ_C;
        }else if(resultMsg.equals(USER_PROMOTION_C.getCode())) {
            return USER_PROMOTION_C;
        }else if(resultMsg.equals(USE_DURATION_C.getCode())) {
            return USE_DURATION_C;
        }else if(resultMsg.equals(ADPOPCORN_C.getCode())) {
            return ADPOPCORN_C;
        }else if(resultMsg.equals(TAPJOY_C.getCode())) {
            return TAPJOY_C;
        }else if(resultMsg.equals(EVENT_SHARE_C.getCode())) {
            return EVENT_SHARE_C;
        }else if(resultMsg.equals(VIP_MEMBER_C.getCode())) {
            return VIP_MEMBER_C;
        }else if(resultMsg.equals(MEGAPHONE_RECOM_P.getCode())) {
            return MEGAPHONE_RECOM_P;
        }else if(resultMsg.equals(INIT_LIMIT_P.getCode())) {
            return INIT_LIMIT_P;
        }else if(resultMsg.equals(TODAY_TOP_P.getCode())) {
            return TODAY_TOP_P;
        }else if(resultMsg.equals(SEND_MSG_CAU_P.getCode())) {
            return SEND_MSG_CAU_P;
        }else if(resultMsg.equals(PREMIUM_P.getCode())) {
            return PREMIUM_P;
        }else {
            return UNKNOWN;
        }

    }
    
    public String getCode() {
        return this.code;
    }
}
