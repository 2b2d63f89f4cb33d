package com.evvalia.twozerotwo;

import android.content.Context;

import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.UbigUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Server addresses and the parameters common to every request. The addresses are string
 * resources (res/values/server.xml) read through the application context, so no address is
 * written in code.
 */
public class COMDATA {

    private static final String SENDBIRD_APP_ID = "YOUR_SENDBIRD_APP_ID";

    private static String getSetting(int resId) {
        return ApplicationClass.getInstance().getString(resId);
    }

    /**
     * A bare origin (scheme, host and port) with no trailing slash: it is the Retrofit base URL
     * and paths starting with "/" are appended to it. Both forms point at the same server.
     */
    public static String getSERVER_URL(boolean isSecure) {
        return getSetting(R.string.server_url);
    }

    /**
     * The bare host of the app server, compared with the host by the TLS hostname check.
     */
    public static String getSERVER_IP() {
        return getSetting(R.string.server_ip);
    }

    public static String getSYSCHECK_SERVER_URL() {
        return getSetting(R.string.syscheck_server_url);
    }

    public static String getSYS_CHECK_SERVER_IP() {
        return getSetting(R.string.syscheck_server_ip);
    }

    public static String getSENDBIRD_APP_ID() {
        return SENDBIRD_APP_ID;
    }

    /**
     * The reward level: 2 for Korea, 1 for every other country.
     */
    public static int getLevel(Context context) {
        String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        return CountryCode.KOREA.equals(countryCode) ? 2 : 1;
    }

    /**
     * A new map on every call, since callers put their own parameters into it: the caller's ids
     * (-1 before login), the app build and the device language.
     */
    public static Map<String, Object> getComParam(Context context) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("ids", StoreIDS.get(context, -1));
        param.put("build", UbigUtil.getAppVersionCode(context));
        param.put("lan", Locale.getDefault().getLanguage());
        return param;
    }
}
