/*
 * Keeps the chosen colour theme in the PrefTheme preference file and turns it into drawable and
 * colour resource ids. The setters write theme id 101 or 201, together with matching style ids and
 * strings, or clear the file back to the base state. Each setter then calls
 * CrashlyticsUtil.setPrefTheme and resets the static caches. The getters read the stored id only
 * while their cache is empty, pick a resource, and keep it until the next setter runs. The two
 * colour methods take the id as an argument and read neither the preferences nor the caches.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.pref.PrefTheme;

public class ThemeUtil {

    /**
     * Per-process cached drawable ids, where -1 means not yet resolved; a value stays fixed until
     * clearIdCaches runs.
     */
    private static int arrowReceiveIdCache = -1;
    private static int bgBubbleSkyIdCache = -1;
    private static int spareIdCacheC = -1;
    private static int spareIdCacheD = -1;

    /**
     * Resets every cache so the next getter call rereads the stored theme id; each of the three
     * theme setters calls this after committing its edits.
     */
    private static void clearIdCaches() {
        arrowReceiveIdCache = -1;
        bgBubbleSkyIdCache = -1;
        spareIdCacheC = -1;
        spareIdCacheD = -1;
    }


    /**
     * Only an empty cache triggers a preference read. A stored 201 (written by setTHEME_LINE)
     * gives the grey bubble, and 101, any other id or a missing key (read as -1) give the white
     * one. A theme id changed without going through a setter here is not picked up until
     * clearIdCaches runs.
     */
    public static int getBG_BUBBLE_SKY_ID(Context context) {
        if (bgBubbleSkyIdCache == -1) {
            int THEME_ID = PrefTheme.getPreferences(context).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);
            if (THEME_ID != -1) {
                switch (THEME_ID) {
                    case 101:
                        bgBubbleSkyIdCache = R.drawable.bg_bubble_sky_white;
                        break;
                    case 201:
                        bgBubbleSkyIdCache = R.drawable.bg_bubble_sky_grey;
                        break;
                    default:
                        bgBubbleSkyIdCache = R.drawable.bg_bubble_sky_white;
                }
            } else {
                bgBubbleSkyIdCache = R.drawable.bg_bubble_sky_white;
            }
        }
        return bgBubbleSkyIdCache;
    }

    /**
     * Resolved and cached the same way as the bubble background: 201 gives the black arrow, and
     * every other value, including a missing key, gives the default arrow.
     */
    public static int getIMG_ARROW_RECEIVE_ID(Context context) {
        if (arrowReceiveIdCache == -1) {
            int THEME_ID = PrefTheme.getPreferences(context).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);
            if (THEME_ID != -1) {
                switch (THEME_ID) {
                    case 101:
                        arrowReceiveIdCache = R.drawable.img_arrow_receive;
                        break;
                    case 201:
                        arrowReceiveIdCache = R.drawable.img_arrow_receive_black;
                        break;
                    default:
                        arrowReceiveIdCache = R.drawable.img_arrow_receive;
                }
            } else {
                arrowReceiveIdCache = R.drawable.img_arrow_receive;
            }
        }
        return arrowReceiveIdCache;
    }



    /**
     * clear() removes every key in the theme file, so later reads see -1 and the getters fall back
     * to their defaults.
     */
    public static void setTHEME_BASE(Context context) {
        SharedPreferences.Editor editor = PrefTheme.getEditor(context);
        editor.clear();
        // The edit is committed before the caches are cleared, so a getter called right after this
        // method rereads the new state rather than the old one.
        editor.commit();

        CrashlyticsUtil.setPrefTheme(context);

        clearIdCaches();

    }

    /**
     * Writes id 101 and the Black style ids under the same keys that setTHEME_LINE uses, so
     * switching between the two overwrites each value without clearing first.
     */
    public static void setTHEME_BLACK(Context context) {
        SharedPreferences.Editor editor = PrefTheme.getEditor(context);
        editor.putInt("hiiewdiwdeuytptbqbnnsvwphpc", 101);
        editor.putBoolean("dytrummssjwkfjanukfgtwldudl", true);
        editor.putString("jtznwswrjcsaarsticnuxhtudqq", "https://i.imgur.com/ZQuVMHo.png");
        editor.putString("pzzcjaohyiyihwrtthjkhonyxkf", "");
        editor.putString("mpqjiclivmjhcyzlyygbutttrrh", "");
        editor.putInt("lcalczuerkqobdbcxsqcbgghfqa", R.style.TT_Black_Theme);
        editor.putInt("tgosewbdqcbsbfoqktxdwoeiyku", R.style.TT_Black_Theme_NoActionBar);
        editor.putInt("qrsltsyyesjqwszygxmmutkfixh", R.style.TT_Black_Theme_Dialog_Control);
        editor.commit();

        CrashlyticsUtil.setPrefTheme(context);

        clearIdCaches();

    }

    /**
     * Writes id 201 and the Grey style ids under the same keys as setTHEME_BLACK, then resets the
     * caches so both getters switch to their 201 resources.
     */
    public static void setTHEME_LINE(Context context) {
        SharedPreferences.Editor editor = PrefTheme.getEditor(context);
        editor.putInt("hiiewdiwdeuytptbqbnnsvwphpc", 201);
        editor.putBoolean("dytrummssjwkfjanukfgtwldudl", true);
        editor.putString("jtznwswrjcsaarsticnuxhtudqq", "https://i.imgur.com/1JRWCeB.png");
        editor.putString("pzzcjaohyiyihwrtthjkhonyxkf", "");
        editor.putString("mpqjiclivmjhcyzlyygbutttrrh", "https://i.imgur.com/cZ7O2NT.jpg");
        editor.putInt("lcalczuerkqobdbcxsqcbgghfqa", R.style.TT_Grey_Theme);
        editor.putInt("tgosewbdqcbsbfoqktxdwoeiyku", R.style.TT_Grey_Theme_NoActionBar);
        editor.putInt("qrsltsyyesjqwszygxmmutkfixh", R.style.TT_Grey_Theme_Dialog_Control);
        editor.commit();

        CrashlyticsUtil.setPrefTheme(context);

        clearIdCaches();

    }



    /**
     * Maps the given id rather than the stored one: 101 gives black, 201 gives white, any other id
     * except -1 gives text_light, and -1 gives text_dark.
     */
    public static int colorBgPreviewMsg(int THEME_ID) {
        if (THEME_ID != -1) {
            switch (THEME_ID) {
                case 101:
                    return R.color.black;
                case 201:
                    return R.color.white;
                default:
                    return R.color.text_light;
            }
        } else {
            return R.color.text_dark;
        }
    }


    /**
     * Uses the same mapping as colorBgPreviewMsg but is kept separately, so editing one leaves the
     * other unchanged.
     */
    public static int colorCornerStroke(int THEME_ID) {
        if (THEME_ID != -1) {
            switch (THEME_ID) {
                case 101:
                    return R.color.black;
                case 201:
                    return R.color.white;
                default:
                    return R.color.text_light;
            }
        } else {
            return R.color.text_dark;
        }
    }

}
