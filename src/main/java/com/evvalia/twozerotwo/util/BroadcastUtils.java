package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.content.Intent;

import com.sendbird.calls.DirectCallLog;

/**
 * In-app broadcasts. They carry the app's package, so only this app receives them.
 */
public class BroadcastUtils {

    public static final String INTENT_ACTION_ADD_CALL_LOG = "com.evvalia.twozerotwo.ADD_CALL_LOG_ACTION";
    public static final String INTENT_EXTRA_CALL_LOG = "call_log";

    /**
     * Announces a finished call with its log (Serializable) under INTENT_EXTRA_CALL_LOG. A null log
     * sends nothing.
     */
    public static void sendCallLogBroadcast(Context context, DirectCallLog callLog) {
        if (context == null || callLog == null) {
            return;
        }

        Intent intent = new Intent(INTENT_ACTION_ADD_CALL_LOG);
        intent.putExtra(INTENT_EXTRA_CALL_LOG, callLog);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
