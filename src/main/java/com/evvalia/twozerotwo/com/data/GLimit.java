/*
 * Holds fixed limit numbers as int constants. Most come in pairs, a _DATE value and a _CNT value
 * that share a prefix; REJOIN_LIMIT_HOURS and NEW_SEND_SPAM_MINUTE stand alone.
 * EVENT_FEMALE_USER_FIRST_USE_DATE is the only negative value, at -1. The megaphone reply count is
 * the one limit that is chosen by an argument instead of being fixed.
 */
package com.evvalia.twozerotwo.com.data;

public class GLimit {

    public static final int MSG_SEND_RANDOM_DATE = 1;

    public static final int MSG_SEND_RANDOM_CNT = 1;

    public static final int MSG_SEND_PHOTO_DATE = 1;

    public static final int MSG_SEND_PHOTO_CNT = 2;

    public static final int MSG_RE_SEND_DATE = 3;

    public static final int MSG_RE_SEND_CNT = 1;

    public static final int MSG_RECONNECT_DATE = 5;

    public static final int MSG_RECONNECT_CNT = 1;

    public static final int MEGAPHONE_REG_DATE = 1;

    public static final int MEGAPHONE_REG_CNT = 1;

    public static final int MEGAPHONE_REPLY_DATE = 1;

    /**
     * true gives 5 and false gives 3, so a caller must pass the flag each time.
     */
    public static final int getMEGAPHONE_REPLY_CNT(boolean megaphone_reply_cnt) {
        return megaphone_reply_cnt ? 5 : 3;
    }

    public static final int SAFE_EP_DATE = 3;

    public static final int SAFE_EP_CNT = 1;

    public static final int NEW_SEND_SPAM_MINUTE = 1;

    public static final int REJOIN_LIMIT_HOURS = 12;
    //시간내 등록가능 회수. (1은 1회 등록가능)
    public static final int REWARD_POINT_AD_VIDEO_DATE = 1;

    public static final int REWARD_POINT_AD_VIDEO_CNT = 1;

    public static final int REWARD_POINT_QNA_DATE = 1;

    public static final int REWARD_POINT_QNA_CNT = 1;
    //EVENT_FEMALE_USER_FIRST_USE 관련
    public static final int EVENT_FEMALE_USER_FIRST_USE_DATE = -1;

    public static final int EVENT_FEMALE_USER_FIRST_USE_CNT = 1;
    //EVENT_SHARE 관련
    public static final int EVENT_SHARE_DATE = 1;

    public static final int EVENT_SHARE_CNT = 1;
}
