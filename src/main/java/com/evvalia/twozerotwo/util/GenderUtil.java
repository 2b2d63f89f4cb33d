/*
 * Maps gender labels from string resources to fixed integer codes and back, and checks a stored
 * code against a target code to decide whether sending is blocked. getGenderTypeCode and
 * getGenderTypeStr are inverses for the three codes. Unknown input gives -1 from the first and ""
 * from the second.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.pref.store.StoreM;

/**
 * 성별 관련 유틸
 */
public class GenderUtil {
    /**
     * The codes are spaced by ten and must stay distinct from -1, the result for an unrecognised
     * label.
     */
    final static public int MALE = 10;
    final static public int FEMALE = 20;
    final static public int NON = 30;

    /**
     * 회원 성별 타입 코드 리턴
     *
     * @param context
     * @param genderStr
     * @return
     */
    public static int getGenderTypeCode(Context context, String genderStr) {
        // Stays -1 when genderStr is null or matches none of the three labels. Because equals is
        // called on the resource string, a null argument does not throw.
        int code = -1;
        if(context.getString(R.string.CM0130).equals(genderStr)) {
            code = MALE;
        } else if(context.getString(R.string.CM0131).equals(genderStr)) {
            code = FEMALE;
        } else if(context.getString(R.string.CM0177).equals(genderStr)) {
            code = NON;
        }
        return code;
    }

    public static String getGenderTypeStr(Context context, int code) {
        // Any other code, including -1, yields the empty string.
        String str = "";
        switch(code) {
            case MALE:
                str = context.getString(R.string.CM0130);
                break;
            case FEMALE:
                str = context.getString(R.string.CM0131);
                break;
            case NON:
                str = context.getString(R.string.CM0177);
                break;
        }
        return str;
    }

    public static boolean checkLimitSendByGender(Context context, int target, boolean useDialog) {
        // Reads an integer stored under a fixed key. The default is -1, so nothing is blocked
        // until a value is stored.
        int my_data = StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1);
        // Only the pair FEMALE and FEMALE blocks: stored 20 with target 20 returns true, while
        // stored 10 with target 20 returns false. useDialog only controls whether the info dialog
        // appears; the result is the same either way.
        if(my_data == GenderUtil.FEMALE && target == GenderUtil.FEMALE) {
            if(useDialog) {
                UbigUtil.infoDialog(context, context.getString(R.string.GM0673));
            }
            return true;
        }
        return false;
    }
}
