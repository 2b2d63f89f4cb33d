/*
 * Holds fixed point amounts as constants and computes reward amounts. The computed rewards depend
 * on the user level from COMDATA.getLevel, on an int that StoreM reads under one shared key, or on
 * both. Whenever that stored int equals VOICE_CALL_PER_MINUTE_BY_PREMIUM (20), a reward switches
 * to a larger fixed number or is multiplied by 5. Changing that call-rate constant therefore
 * changes each of these checks as well.
 */
package com.evvalia.twozerotwo.com.data;

import android.content.Context;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.pref.store.StoreM;

public class GPoint {

    public static final int SEND_MSG_CURRENT_ACCESS_USER = 150;
    public static final int MSG_RE_SEND = 1000;
    public static final int MSG_RE_CON = 3000;

    public static final int EV_POINT = 1000;

    public static final int EVENT_MEGAPHONE_REG = 1000;

    public static final int FEE_5000 = 5000;
    public static final int FEE_12000 = 12000;
    public static final int FEE_30000 = 30000;

    public static final int EVENT_FEMALE_USER_POINT = 13900;

    public static final int BLIND_DATE_ENTER = 9900;
    public static final int VOICE_CALL_PER_MINUTE = 220;
    public static final int VIDEO_CALL_PER_MINUTE = 330;

    public static final int VOICE_CALL_PER_MINUTE_BY_PREMIUM = 20;
    public static final int VIDEO_CALL_PER_MINUTE_BY_PREMIUM = 30;

    public static final int THEME_202_TYPE1 = 500;
    public static final int THEME_202_TYPE2 = 6000;
    public static final int THEME_202_TYPE3 = 12000;

    public static final int RECOMMED_MEGAPHONE = 3000;

    /**
     * The stored int defaults to -1 when it is absent, which never equals 20, so that case yields
     * 113; a stored 20 yields 565.
     */
    public static int getQNA_REWARD(Context context){
        return StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1) == GPoint.VOICE_CALL_PER_MINUTE_BY_PREMIUM  ? 565 : 113;
    }

    /**
     * Only level 2 gives 8000; any other level, including unknown ones, gives 3000.
     */
    public static int getINSTALL_TING_REWARD(Context context){
        return COMDATA.getLevel(context) != 2 ? 3000 : 8000;
    }

    /**
     * Returns 13000 whatever the level is.
     */
    public static int getUSER_PROMOTION_REWARD(Context context){

        COMDATA.getLevel(context);

        return 13000;
    }

    /**
     * Level 1 gives 500 and level 2 gives 1500, while any other level gives 0. The result is then
     * multiplied by 5 when the stored int is 20, so level 2 gives 7500 and level 0 stays 0.
     */
    public static int getDUR_3_REWARD(Context context){

        int reward = 0;
        int level = COMDATA.getLevel(context);

        if(level == 1){
            reward += 500;
        } else if(level == 2){
            reward += 1500;
        }
        return StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1) == GPoint.VOICE_CALL_PER_MINUTE_BY_PREMIUM  ? reward * 5 : reward;
    }

    /**
     * Base amounts are 1500 for level 1 and 3000 for level 2; for example, level 1 with a stored
     * 20 gives 1500 × 5 = 7500.
     */
    public static int getDUR_7_REWARD(Context context){

        int reward = 0;
        int level = COMDATA.getLevel(context);

        if(level == 1){
            reward += 1500;
        } else if(level == 2){
            reward += 3000;
        }
        return StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1) == GPoint.VOICE_CALL_PER_MINUTE_BY_PREMIUM  ? reward * 5 : reward;
    }

    /**
     * Base amounts are 3000 for level 1 and 7000 for level 2; level 2 with a stored 20 gives
     * 35000.
     */
    public static int getDUR_30_REWARD(Context context){

        int reward = 0;
        int level = COMDATA.getLevel(context);

        if(level == 1){
            reward += 3000;
        } else if(level == 2){
            reward += 7000;
        }
        return StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1) == GPoint.VOICE_CALL_PER_MINUTE_BY_PREMIUM  ? reward * 5 : reward;
    }

    /**
     * A fixed pair rather than a multiplier: 1665 when the stored int is 20, and 333 otherwise.
     */
    public static int getEVENT_SHARE(Context context) {
        return StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1) == GPoint.VOICE_CALL_PER_MINUTE_BY_PREMIUM  ? 1665 : 333;
    }

    /**
     * Uses the same two amounts and the same condition as getQNA_REWARD.
     */
    public static int getAD_VIDEO_REWARD(Context context){
        return StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1) == GPoint.VOICE_CALL_PER_MINUTE_BY_PREMIUM  ? 565 : 113;
    }

    public static final int PHOTO_SEND = 1000;
    public static final int SAFE_EP = 3000;
    public static final int MEGAPHONE_REPLY = 1000;
    public static final int PREMIUM = 13900;
    public static final int REPORT = 5000;
}
