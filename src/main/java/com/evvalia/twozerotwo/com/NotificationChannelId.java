/*
 * Names the app's four notification channel IDs and maps each one to its localized display name
 * from string resources.
 */
package com.evvalia.twozerotwo.com;

import android.content.Context;

import com.evvalia.twozerotwo.R;

public class NotificationChannelId {

    public static String GENERAL = "TZT_GENERAL_CHANNEL";
    public static String PROFILE = "TZT_PROFILE_CHANNEL";
    public static String MESSAGE = "TZT_MESSAGE_CHANNEL";
    public static String SYSCHECK = "TZT_SYSCHECK_CHANNEL";

    public static String getName(Context context, String id){
        if(GENERAL.equals(id)){
            return context.getString(R.string.notification_channel_name_general);
        } else if (SYSCHECK.equals(id)){
            return context.getString(R.string.notification_channel_name_syscheck);
        } else if (MESSAGE.equals(id)){
            return context.getString(R.string.notification_channel_name_message);
        } else if (PROFILE.equals(id)){
            return context.getString(R.string.notification_channel_name_profile);
        } else {
            // Any other ID, including null, gets an empty name, because equals returns false for
            // unmatched or null input.
            return "";
        }
    }
}
