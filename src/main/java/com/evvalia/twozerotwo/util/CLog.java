/*
 * Builds readable dumps of the app's stored preference and store values, and gates Logcat and
 * toast output behind one static switch. getPrefValueString and getMemSourcesString read several
 * preference groups and StoreM keys and return them as one labelled multi-line string. printM logs
 * a similar set line by line through d. Every logging path checks the shared static useLog flag,
 * which stays false until setUseLog(true) is called, and prefixes each message with the calling
 * file and method found by buildLogMessage. show is the only instance method and uses the Context
 * given to the constructor.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.pref.PrefMsg;
import com.evvalia.twozerotwo.pref.PrefNotice;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.pref.PrefTempData;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;

public class CLog {

    /**
     * Held only so that show can pass it to SToast; the static methods take their Context as a
     * parameter instead.
     */
    private Context context;

    /**
     * Tag passed to every Log call in d, e, i and w, so all of this class's Logcat lines can be
     * filtered by this one tag.
     */
    private static String logTag = "TZT";
    /**
     * Shared by all callers and instances; while false, d, e, i, w, show and therefore printM
     * produce no output at all.
     */
    private static Boolean useLog = false;

    /**
     * Only reads from the five preference groups and appends one "label:value" line per key, so it
     * can be called at any time without side effects. A missing key prints the getter's default:
     * "" for strings, -1 for ints and longs, false for booleans.
     */
    public static String getPrefValueString(Context context){
        String rtnString = "";
        // MSG
        SharedPreferences prefMsg = PrefMsg.getPreferences(context);
        // Start and end banners frame the dump so it can be picked out when pasted next to other
        // text.
        rtnString += "============Pref Start============\n\n";
        rtnString += "----------- MSG ---------\n";
        rtnString += "---- USE_AGE_S:" + prefMsg.getString("fmwixjzxljfxxwbcywmbdquwcfm", "") + "\n";
        rtnString += "---- USE_LOCAL_S:" + prefMsg.getString("bgbdlktizmpjxgurkaqaxggfrnp", "") + "\n";
        rtnString += "---- TYPE_FAV_S:" + prefMsg.getString("gkysleahyjcnzbrszvqkisxhsam", "") + "\n";

        // Notice
        SharedPreferences prefNotice = PrefNotice.getPreferences(context);

        rtnString += "----------- NOTICE ---------\n";
        rtnString += "---- NOTICE_CONFIRM_TIME_L:" + prefNotice.getLong("ecjzyajroxmtvfejfxeejqvfdtk", -1) + "\n";
        rtnString += "---- NOTICE_CONFIRM_CNT_I:" + prefNotice.getInt("tzknwyfeqegrmsdwuwwrkesjbej", -1) + "\n";

        // Setting : 설정
        SharedPreferences prefSetting = PrefSetting.getPreferences(context);

        rtnString += "----------- SETTING ---------\n";
        rtnString += "---- PUSH_MSG_B:" + prefSetting.getBoolean("ciwgdytggaehechplaichdegsjt", false) + "\n";
        rtnString += "---- PUSH_SOUND_B:" + prefSetting.getBoolean("fggnzgaurwpeneerqdfbpfteuov", false) + "\n";
        rtnString += "---- PUSH_POPUP_B:" + prefSetting.getBoolean("eupcipvaboejeygukyapaouyiup", false) + "\n";
        rtnString += "---- USE_PASSWORD_B:" + prefSetting.getBoolean("btbijzabhymaqorlxyshhkhvkuh", false) + "\n";
        rtnString += "---- PASSWORD_S:" + prefSetting.getString("tkjldcubzvxnutzjnbqxzmeopsg", "") + "\n";
        rtnString += "---- PAPER_STOP_B:" + prefSetting.getBoolean("bplwfntrqfzthexsiycernfslzy", false) + "\n";
        rtnString += "---- CHECK_START_ACT_B:" + prefSetting.getBoolean("jnwsgjxuqhvsxhfrfhjvjstzvck", false) + "\n";
        rtnString += "---- CHECK_START_ACT_TYPES_S:" + prefSetting.getString("kcxyvkknztdlaixdivyxkodikqs", "") + "\n";




        // TempData : 임시
        SharedPreferences prefTempData = PrefTempData.getPreferences(context);

        rtnString += "----------- TEMPDATA ---------\n";
        rtnString += "---- IS_NEW_MSG_B:" + prefTempData.getBoolean("kvhcknbnefiikkwytksuegcqoqr", false) + "\n";
        rtnString += "---- EN_DV_INFO_01_S:" + prefTempData.getString("eglwkvjdgkrpbghmzunevcydfno", "") + "\n";
        rtnString += "---- EN_DV_INFO_02_S:" + prefTempData.getString("hkmslgkimhwfyhuwqdhluqsvrik", "") + "\n";

        // Theme : 테마
        SharedPreferences prefTheme = PrefTheme.getPreferences(context);

        rtnString += "----------- THEME ---------\n";
        rtnString += "---- THEME_CODE_I:" + prefTheme.getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1) + "\n";
        rtnString += "---- IS_F_B:" + prefTheme.getBoolean("dytrummssjwkfjanukfgtwldudl", false) + "\n";
        rtnString += "---- BG_CHAT_ROOM_URL_S:" + prefTheme.getString("jtznwswrjcsaarsticnuxhtudqq", "") + "\n";
        rtnString += "---- IMG_TEMP_PROFILE_URL_S:" + prefTheme.getString("pzzcjaohyiyihwrtthjkhonyxkf", "") + "\n";
        rtnString += "---- BG_MAIN_INFO_URL_S:" + prefTheme.getString("mpqjiclivmjhcyzlyygbutttrrh", "") + "\n";
        // The three theme-id defaults are style resource ids rather than -1, so an unset key
        // prints the id of the 101 style instead of a sentinel.
        rtnString += "---- APP_THEME_ID_I:" + prefTheme.getInt("lcalczuerkqobdbcxsqcbgghfqa", R.style.AppTheme101) + "\n";
        rtnString += "---- APP_THEME_NO_ACTION_BAR_ID_I:" + prefTheme.getInt("tgosewbdqcbsbfoqktxdwoeiyku", R.style.AppThemeNoActionBar101) + "\n";
        rtnString += "---- APP_THEME_NO_ACTION_BAR_FULL_SCREEN_I:" + prefTheme.getInt("qrsltsyyesjqwszygxmmutkfixh", R.style.AppThemeNoActionBar101FullScreen) + "\n";

        rtnString += "\n============Pref End============\n\n";
        return rtnString;
    }

    /**
     * Reads raw StoreM sources rather than typed values, so each entry shows exactly what is
     * stored. Missing keys print "IS NULL" and every value is wrapped in brackets, so an empty
     * stored string shows as "[]" while an absent one shows as "[IS NULL]".
     */
    public static String getMemSourcesString(Context context){
        String rtnString = "";
        rtnString += "============Mem Start============\n\n";
        rtnString += "----------- SETTING ---------\n";
        // Uses StoreIDS.source here, while printM uses StoreIDS.get with a -1 default, so the two
        // dumps can show this entry differently.
        rtnString += "---- ids:["+ StoreIDS.source(context)+"]\n";
        rtnString += "---- app_uuid:["+ StoreAPPUUID.get(context, "")+"]\n";


        rtnString += "---- DEVICE_ID_S:"+ new StringBuilder("[").append(DeviceInfo.deviceID(context)).append("]\n");
        rtnString += "---- ACTIVITY_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "vovrcakbcrnylmdxmqwlakvbjbk", "IS NULL")).append("]\n");
        rtnString += "---- YAK_AGREE_V1_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "frpjspisydkxhuwlorigebscakq", "IS NULL")).append("]\n");

        rtnString += "---- EVSYS_COMPLITE_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "yfwmpjbutuyqvxynbjprptacozz", "IS NULL")).append("]\n");
        rtnString += "---- COMPLAINTS_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "aiowdfapfkznhmeeuqabrhoxvcc", "IS NULL")).append("]\n");
        rtnString += "---- COMPLAINTS_DATE_L:"+ new StringBuilder("[").append(StoreM.getSource(context, "vttkcctmwtsdpxbngsmpfubfwjo", "IS NULL")).append("]\n");


        rtnString += "---- EVSYS_POINT_COMPLITE_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "jwtcmpmcbzygqlsrhnkbimtzzgk", "IS NULL")).append("]\n");
        rtnString += "---- FCM_REGID_S:"+ new StringBuilder("[").append(StoreM.getSource(context, "xmctehxatnrgsvcsxfusqettton", "IS NULL")).append("]\n");
        rtnString += "---- FCM_REG_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "xjrdgihjtdlgjghvtxdbqpjadbz", "IS NULL")).append("]\n");
        rtnString += "---- SAVE_LOGIN_L:"+ new StringBuilder("[").append(StoreM.getSource(context, "xmzvefruoicwbzgqpcsbdsupypo", "IS NULL")).append("]\n");


        rtnString += "\n\n";
        rtnString += "----------- USER ---------\n";

        rtnString += "---- COUNTRY_CODE_S:"+ new StringBuilder("[").append(StoreM.getSource(context, "tklgssqzddsnrgvmgvqjdsqflbc", "IS NULL")).append("]\n");
        rtnString += "---- AGE_I:"+ new StringBuilder("[").append(StoreM.getSource(context, "fijnnyuekbgyvqybowevvigqthu", "IS NULL")).append("]\n");
        rtnString += "---- LOCAL_S:"+ new StringBuilder("[").append(StoreM.getSource(context, "ildxjalxyuqatkxajnzcjkgijol", "IS NULL")).append("]\n");
        rtnString += "---- FAV_TYPE_S:"+ new StringBuilder("[").append(StoreM.getSource(context, "xegbpvrmjzkwufmcbszizortfmi", "IS NULL")).append("]\n");
        // The one typed read in this dump: an absent key prints "[-1]" rather than "[IS NULL]".
        rtnString += "---- MY_AUTH_NUM_I:"+ new StringBuilder("[").append(StoreM.getInt(context, "lxlcjppbxrgzjgyouseiuowffey", -1)).append("]\n");

        rtnString += "\n\n";
        rtnString += "----------- LIMIT1 ---------\n";
        rtnString += "---- LAST_SEND_TIME_L:"+ new StringBuilder("[").append(StoreM.getSource(context, "tpzcyefzsequgccbwmcypktqgxz", "IS NULL")).append("]\n");
        rtnString += "---- STOP_ING_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "nsijfrtmsoexmetpqeklwqcyqfv", "IS NULL")).append("]\n");

        rtnString += "---- STOP_FOREVER_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "wakomclxvromjsdxbheqoxlzagl", "IS NULL")).append("]\n");


        rtnString += "---- STOP_FOREVER_REASON_S:"+ new StringBuilder("[").append(StoreM.getSource(context, "sldqmtakrbkqsuqdldtjhathzao", "IS NULL")).append("]\n");
        rtnString += "---- STOP_CNT_I:"+ new StringBuilder("[").append(StoreM.getSource(context, "iylixzvqcjmbmhtvpzvgsehzkxs", "IS NULL")).append("]\n");
        rtnString += "\n\n";
        rtnString += "----------- LIMIT2 ---------\n";
        rtnString += "---- RE_JOIN_LIMIT_B:"+ new StringBuilder("[").append(StoreM.getSource(context, "ugmzaqnxdogfnxkkibcqdgvpeti", "IS NULL")).append("]\n");

        rtnString += "----------- MSG ---------\n";
        rtnString += "---- RAND_SEND_TIME_L:"+ new StringBuilder("[").append(StoreM.getSource(context, "bmctsfmmozyonecyzvhcpxrabbx", "IS NULL")).append("]\n");
        rtnString += "---- RAND_SEND_CNT_I:"+ new StringBuilder("[").append(StoreM.getSource(context, "brjeshszcdhhgtyendkvohtavwe", "IS NULL")).append("]\n");


        rtnString += "\n";
        rtnString += "============Mem End============\n\n";
        return rtnString;
    }

    /**
     * The context is kept for later show calls; nothing is read from it here.
     */
    public CLog(Context context) {
        this.context = context;
    }

    /**
     * Displays the caller-tagged message as a toast instead of a Logcat line, and shows nothing
     * while useLog is false.
     */
    public void show(String msg) {
        if(useLog) {
            SToast.show(this.context, "" + buildLogMessage(msg), 1);
        }

    }

    /**
     * Flips the flag for the whole process, since useLog is static.
     */
    public static void setUseLog(boolean isUse){
        useLog = isUse;
    }

    // 호출한 파일명과 메서드명을 메시지 앞에 붙임
    private static String buildLogMessage(String message) {

        // Frames 0 to 3 are the stack-walk calls, this method and the public wrapper (d, e, i, w
        // or show), so index 4 is the code that called that wrapper. Calling buildLogMessage
        // through any extra layer would shift the tag to the wrong frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        // The file name, not the class name, is used, so a nested or anonymous class is tagged
        // with its enclosing file.
        String clsNm = caller.getFileName().replace(".java", "");

        // Example: d("hi") called from MainActivity.onCreate yields "[MainActivity::onCreate]hi",
        // with no space before the message.
        return "["+clsNm+"::"+caller.getMethodName()+"]" + message;
    }

    /**
     * The message string is still built by the caller even when useLog is false; only the stack
     * walk and the Log call are skipped.
     */
    public static void d(String message) {
        if(useLog) {
            Log.d(logTag, buildLogMessage(message));
        }
    }

    /**
     * Same as d but at error level.
     */
    public static void e(String message) {
        if(useLog) {
            Log.e(logTag, buildLogMessage(message));
        }
    }

    /**
     * Same as d but at info level.
     */
    public static void i(String message) {
        if(useLog) {
            Log.i(logTag, buildLogMessage(message));
        }
    }

    /**
     * Same as d but at warning level.
     */
    public static void w(String message) {
        if(useLog) {
            Log.w(logTag, buildLogMessage(message));
        }
    }

    /**
     * Logs through d, so nothing appears unless useLog is true, and each line is tagged
     * "[CLog::printM]" because printM is the caller frame. Values come from typed getters with
     * defaults rather than raw sources. Unlike getMemSourcesString, it leaves out the agreement,
     * FCM and MSG entries.
     */
    public static void printM(Context ctx) {
        d("----------- SETTING ---------");
        d("---- ids:"+ StoreIDS.get(ctx, -1));
        d("---- app_uuid:"+ StoreAPPUUID.get(ctx, ""));


        d("---- DEVICE_ID_S:"+DeviceInfo.deviceID(ctx));
        d("---- ACTIVITY_B:"+StoreM.getBoolean(ctx, "vovrcakbcrnylmdxmqwlakvbjbk", false));

        d("---- EVSYS_COMPLITE_B:"+StoreM.getBoolean(ctx, "yfwmpjbutuyqvxynbjprptacozz", false));
        d("---- COMPLAINTS_B:"+StoreM.getBoolean(ctx, "aiowdfapfkznhmeeuqabrhoxvcc", false));

        // Absent long keys print 0 here, but LAST_SEND_TIME_L below defaults to -1, so the two
        // absent cases read differently.
        d("---- COMPLAINTS_DATE_L:"+StoreM.getLong(ctx, "vttkcctmwtsdpxbngsmpfubfwjo", 0L));

        d("---- EVSYS_POINT_COMPLITE_B:"+StoreM.getBoolean(ctx, "jwtcmpmcbzygqlsrhnkbimtzzgk", false));

        d("---- SAVE_LOGIN_L:"+StoreM.getLong(ctx, "xmzvefruoicwbzgqpcsbdsupypo", 0L));

        d("----------- USER ---------");

        d("---- COUNTRY_CODE_S:"+StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        d("---- AGE_I:"+StoreM.getInt(ctx, "fijnnyuekbgyvqybowevvigqthu", -1));
        d("---- LOCAL_S:"+StoreM.getString(ctx, "ildxjalxyuqatkxajnzcjkgijol", ""));
        d("---- FAV_TYPE_S:"+StoreM.getString(ctx, "xegbpvrmjzkwufmcbszizortfmi", ""));
        d("---- MY_AUTH_NUM_I:"+StoreM.getInt(ctx, "lxlcjppbxrgzjgyouseiuowffey", -1));

        d("----------- LIMIT1 ---------");
        d("---- LAST_SEND_TIME_L:"+StoreM.getLong(ctx, "tpzcyefzsequgccbwmcypktqgxz", -1L));
        d("---- STOP_ING_B:"+StoreM.getBoolean(ctx, "nsijfrtmsoexmetpqeklwqcyqfv", false));

        d("---- STOP_FOREVER_B:"+StoreM.getBoolean(ctx, "wakomclxvromjsdxbheqoxlzagl", false));


        d("---- STOP_FOREVER_REASON_S:"+StoreM.getString(ctx, "sldqmtakrbkqsuqdldtjhathzao", ""));
        // Absent count prints 0, while the other int entries in this method default to -1.
        d("---- STOP_CNT_I:"+StoreM.getInt(ctx, "iylixzvqcjmbmhtvpzvgsehzkxs", 0));

        d("----------- LIMIT2 ---------");

        d("---- RE_JOIN_LIMIT_B:"+StoreM.getBoolean(ctx, "ugmzaqnxdogfnxkkibcqdgvpeti", false));


    }
}
