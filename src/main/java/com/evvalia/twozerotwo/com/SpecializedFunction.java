/*
 * Both checks turn a feature on for every main language except Japanese. A null or unknown code
 * also turns it on.
 */
package com.evvalia.twozerotwo.com;

import com.evvalia.twozerotwo.com.data.LanguageCode;

public class SpecializedFunction {

    public static boolean useInviteByLanguage(String mainLanguageCode){
        return !LanguageCode.JAPANESE.getCode().equals(mainLanguageCode);
    }

    public static boolean useUsePromotionByLanguage(String mainLanguageCode){
        return !LanguageCode.JAPANESE.getCode().equals(mainLanguageCode);
    }

}
