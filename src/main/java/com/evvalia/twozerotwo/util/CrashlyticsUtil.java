/*
 * Copies stored app settings into Firebase Crashlytics so later crash reports carry them, and
 * sends chosen errors to Crashlytics as non-fatal reports. setInitInfo sets the user ID and a
 * batch of custom keys, then calls setPrefMsg and setPrefTheme. Each of those reads one
 * SharedPreferences file and adds its own keys, and both are public, so either can be called alone
 * to refresh just its keys. Every value is read with a default, so a missing entry is sent as that
 * default rather than left out.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.pref.PrefMsg;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;

public class CrashlyticsUtil {

    /**
     * Names of the Crashlytics custom keys that setInitInfo sets from stored values.
     */
    public static final String KEY_IDS = "U_KEY_01";
    public static final String KEY_APPUUID = "U_KEY_02";
    public static final String KEY_DEVICE_ID = "U_KEY_03";
    public static final String KEY_FIREBASE_UID = "U_KEY_04";

    public static void setInitInfo(Context _context) {
        // With no stored UUID, the empty default "" becomes the user ID.
        String tmpUUID = StoreAPPUUID.get(_context, "");
        FirebaseCrashlytics.getInstance().setUserId(tmpUUID);

        // Set to true on every call, whatever is stored.
        FirebaseCrashlytics.getInstance().setCustomKey("IS_OPERATING", true);

        // A missing entry is sent as its default, so a report shows a value that was never stored;
        // which default is used depends on the type.
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_IDS, StoreIDS.get(_context, -1));
        // Reads the same stored UUID as the user ID above, so it can also be searched as a key.
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_APPUUID, StoreAPPUUID.get(_context, ""));
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_DEVICE_ID, DeviceInfo.deviceID(_context));
        FirebaseCrashlytics.getInstance().setCustomKey("fijnnyuekbgyvqybowevvigqthu", StoreM.getInt(_context, "fijnnyuekbgyvqybowevvigqthu", -1));
        FirebaseCrashlytics.getInstance().setCustomKey("ildxjalxyuqatkxajnzcjkgijol", StoreM.getString(_context, "ildxjalxyuqatkxajnzcjkgijol", ""));
        FirebaseCrashlytics.getInstance().setCustomKey("xegbpvrmjzkwufmcbszizortfmi", StoreM.getString(_context, "xegbpvrmjzkwufmcbszizortfmi", ""));
        FirebaseCrashlytics.getInstance().setCustomKey("lxlcjppbxrgzjgyouseiuowffey", StoreM.getInt(_context, "lxlcjppbxrgzjgyouseiuowffey", -1));
        FirebaseCrashlytics.getInstance().setCustomKey("vovrcakbcrnylmdxmqwlakvbjbk", StoreM.getBoolean(_context, "vovrcakbcrnylmdxmqwlakvbjbk", false));
        FirebaseCrashlytics.getInstance().setCustomKey("yfwmpjbutuyqvxynbjprptacozz", StoreM.getBoolean(_context, "yfwmpjbutuyqvxynbjprptacozz", false));
        FirebaseCrashlytics.getInstance().setCustomKey("aiowdfapfkznhmeeuqabrhoxvcc", StoreM.getBoolean(_context, "aiowdfapfkznhmeeuqabrhoxvcc", false));
        // Unlike the -1 defaults used for ints here, these two longs default to 0L and the next
        // one to -1L. A reader must know each key's default to tell a missing entry from a stored
        // zero.
        FirebaseCrashlytics.getInstance().setCustomKey("vttkcctmwtsdpxbngsmpfubfwjo", StoreM.getLong(_context, "vttkcctmwtsdpxbngsmpfubfwjo", 0L));
        FirebaseCrashlytics.getInstance().setCustomKey("jwtcmpmcbzygqlsrhnkbimtzzgk", StoreM.getBoolean(_context, "jwtcmpmcbzygqlsrhnkbimtzzgk", false));
        FirebaseCrashlytics.getInstance().setCustomKey("xmzvefruoicwbzgqpcsbdsupypo", StoreM.getLong(_context, "xmzvefruoicwbzgqpcsbdsupypo", 0L));
        FirebaseCrashlytics.getInstance().setCustomKey("tpzcyefzsequgccbwmcypktqgxz", StoreM.getLong(_context, "tpzcyefzsequgccbwmcypktqgxz", -1L));
        FirebaseCrashlytics.getInstance().setCustomKey("nsijfrtmsoexmetpqeklwqcyqfv", StoreM.getBoolean(_context, "nsijfrtmsoexmetpqeklwqcyqfv", false));
        FirebaseCrashlytics.getInstance().setCustomKey("wakomclxvromjsdxbheqoxlzagl", StoreM.getBoolean(_context, "wakomclxvromjsdxbheqoxlzagl", false));
        FirebaseCrashlytics.getInstance().setCustomKey("sldqmtakrbkqsuqdldtjhathzao", StoreM.getString(_context, "sldqmtakrbkqsuqdldtjhathzao", ""));
        // This int defaults to 0, not the -1 used for the other ints in this method.
        FirebaseCrashlytics.getInstance().setCustomKey("iylixzvqcjmbmhtvpzvgsehzkxs", StoreM.getInt(_context, "iylixzvqcjmbmhtvpzvgsehzkxs", 0));
        FirebaseCrashlytics.getInstance().setCustomKey("ugmzaqnxdogfnxkkibcqdgvpeti", StoreM.getBoolean(_context, "ugmzaqnxdogfnxkkibcqdgvpeti", false));

        // for Msg
        setPrefMsg(_context);
        // Message and theme keys are added last, using the same Context.
        setPrefTheme(_context);
    }

    public static void setPrefMsg(Context _context) {
        // These keys are read straight from PrefMsg's SharedPreferences rather than through the
        // StoreM helpers.
        SharedPreferences pref = PrefMsg.getPreferences(_context);

        // A missing entry is reported as "N"; the key below falls back to "H".
        FirebaseCrashlytics.getInstance().setCustomKey("fmwixjzxljfxxwbcywmbdquwcfm", pref.getString("fmwixjzxljfxxwbcywmbdquwcfm", "N"));
        FirebaseCrashlytics.getInstance().setCustomKey("bgbdlktizmpjxgurkaqaxggfrnp", pref.getString("bgbdlktizmpjxgurkaqaxggfrnp", "N"));

        FirebaseCrashlytics.getInstance().setCustomKey("gkysleahyjcnzbrszvqkisxhsam", pref.getString("gkysleahyjcnzbrszvqkisxhsam", "H"));
    }

    // for prefTheme
    public static void setPrefTheme(Context _context) {
        SharedPreferences pref = PrefTheme.getPreferences(_context);

        FirebaseCrashlytics.getInstance().setCustomKey("hiiewdiwdeuytptbqbnnsvwphpc", pref.getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1));
        // This boolean defaults to true, unlike the false used for every boolean in setInitInfo.
        FirebaseCrashlytics.getInstance().setCustomKey("dytrummssjwkfjanukfgtwldudl", pref.getBoolean("dytrummssjwkfjanukfgtwldudl", true));

        FirebaseCrashlytics.getInstance().setCustomKey("jtznwswrjcsaarsticnuxhtudqq", pref.getString("jtznwswrjcsaarsticnuxhtudqq", ""));
        FirebaseCrashlytics.getInstance().setCustomKey("pzzcjaohyiyihwrtthjkhonyxkf", pref.getString("pzzcjaohyiyihwrtthjkhonyxkf", ""));
        FirebaseCrashlytics.getInstance().setCustomKey("mpqjiclivmjhcyzlyygbutttrrh", pref.getString("mpqjiclivmjhcyzlyygbutttrrh", ""));

        // Missing entries fall back to these fixed ints, which are sent unchanged.
        FirebaseCrashlytics.getInstance().setCustomKey("lcalczuerkqobdbcxsqcbgghfqa", pref.getInt("lcalczuerkqobdbcxsqcbgghfqa", 2131951630));
        FirebaseCrashlytics.getInstance().setCustomKey("tgosewbdqcbsbfoqktxdwoeiyku", pref.getInt("tgosewbdqcbsbfoqktxdwoeiyku", 2131951634));
        FirebaseCrashlytics.getInstance().setCustomKey("qrsltsyyesjqwszygxmmutkfixh", pref.getInt("qrsltsyyesjqwszygxmmutkfixh", 2131951635));
    }

    /**
     * Wraps a plain message in a RuntimeException so it can be recorded as a non-fatal issue. Its
     * stack trace is that of this call.
     */
    public static void goErrorForFirebaseCrashlytics(String _errorStr, String _key) {
        try {
            throw new RuntimeException(_errorStr);
        } catch (Exception e) {
            // The key is logged before recordException, so it appears among the log lines attached
            // to that report.
            FirebaseCrashlytics.getInstance().log(_key);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Records an exception the caller already has, keeping its own stack trace.
     */
    public static void goErrorForFirebaseCrashlytics(Exception e, String _key) {
        FirebaseCrashlytics.getInstance().log(_key);
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
