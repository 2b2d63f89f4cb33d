/*
 * Builds localized text for promotion point rewards, chosen by login country. Each private helper
 * joins a string resource with a point amount formatted by UbigUtil.changePriceType and a P
 * suffix. getPromotionStringArry picks which helpers apply and in what order, and
 * getPromotionStr01 joins that array into one multi-line string.
 */
package com.evvalia.twozerotwo.com.data;

import android.content.Context;

import com.evvalia.twozerotwo.util.UbigUtil;

public class Promotion {
    
    public static final int REWARD_POINT_NAVER_BLOG     = 5000;
    
    public static final int REWARD_POINT_ZALO_PAGE      = 10000;
    
    public static final int REWARD_POINT_FACEBOOK       = 2000;
    
    public static final int REWARD_POINT_INSTAGRAM       = 2000;
    
    public static final int REWARD_POINT_TWITTER        = 1000;
    
    /**
     * START and END bound a range that is shown as lowerP~upperP instead of a single amount.
     */
    public static final int REWARD_POINT_ETC_START      = 1000;
    public static final int REWARD_POINT_ETC_END        = 10000;
    
    private static String getNaverBlogRewardStr(Context context) {
        return context.getString(2131886736) + "(" + UbigUtil.changePriceType(REWARD_POINT_NAVER_BLOG) + "P)";
    }
    
    private static String getZaloPageRewardStr(Context context) {
        return context.getString(2131887137) + "(" + UbigUtil.changePriceType(REWARD_POINT_ZALO_PAGE) + "P)";
    }

    private static String getFacebookRewardStr(Context context) {
        return context.getString(2131886578) + "(" + UbigUtil.changePriceType(REWARD_POINT_FACEBOOK) + "P)";
    }
    
    private static String getTwitterRewardStr(Context context) {
        return context.getString(2131887084) + "(" + UbigUtil.changePriceType(REWARD_POINT_TWITTER) + "P)";
    }
    
    /**
     * Produces text of the form label(startP~endP), using both ends of the ETC range.
     */
    private static String getEtcRewardStr(Context context) {
        return context.getString(2131886917) + "(" +
                UbigUtil.changePriceType(REWARD_POINT_ETC_START) + "P~" +
                UbigUtil.changePriceType(REWARD_POINT_ETC_END) + "P)";
    }
    
    
    /**
     * Joins the country's reward lines with newlines and adds no trailing newline, so lines A, B
     * and C become A\nB\nC. An element that is an empty string leaves resultStr empty, so the next
     * element replaces it instead of being appended.
     */
    public static String getPromotionStr01(Context context, String loginCountry) {
        String resultStr = "";
        for(String str : getPromotionStringArry(context, loginCountry)) {
            if("".equals(resultStr)) {
                resultStr = str;
            }else {
                resultStr += ("\n" + str);
            }
        }
        return resultStr;
    }

    /**
     * Builds the promotion reward lines for the given login country.
     * @param context
     * @param loginCountry
     * @return String[]
     */
    public static String[] getPromotionStringArry(Context context, String loginCountry) {
        // Korea gets the Naver blog line first and Vietnam the Zalo page line first; any other
        // country gets only the Facebook, Twitter and ETC lines. The array order is the order in
        // which the joined string shows them.
        if(CountryCode.KOREA.equals(loginCountry)) {
            return new String[]{getNaverBlogRewardStr(context),
                    getFacebookRewardStr(context),
                    getTwitterRewardStr(context),
                    getEtcRewardStr(context)};
        } else if(CountryCode.VIETNAM.equals(loginCountry)) {
            return new String[] {getZaloPageRewardStr(context),
                    getFacebookRewardStr(context),
                    getTwitterRewardStr(context),
                    getEtcRewardStr(context)};
        } else {
            return new String[] {getFacebookRewardStr(context),
                    getTwitterRewardStr(context),
                    getEtcRewardStr(context)};
        }
    }
}
