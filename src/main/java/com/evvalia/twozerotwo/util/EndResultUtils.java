/*
 * Turns a Sendbird DirectCallEndResult into a localized title from string resources, one resource
 * per listed constant. Any constant not listed gets an empty string. Passing null throws
 * NullPointerException, because a Java switch on a null enum does.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;

import com.evvalia.twozerotwo.R;
import com.sendbird.calls.DirectCallEndResult;

public class EndResultUtils {
    public static String getEndResultString(Context context , DirectCallEndResult endResult) {
        switch (endResult) {
            case NO_ANSWER: return context.getString(R.string.call_end_result_title_no_answer);
            case CANCELED: return context.getString(R.string.call_end_result_title_canceled);
            case DECLINED: return context.getString(R.string.call_end_result_title_declined);
            case COMPLETED: return context.getString(R.string.call_end_result_title_completed);
            case TIMED_OUT: return context.getString(R.string.call_end_result_title_timed_out);
            case CONNECTION_LOST: return context.getString(R.string.call_end_result_title_connection_lost);
            case UNKNOWN: return context.getString(R.string.call_end_result_title_unknown);
            case DIAL_FAILED: return context.getString(R.string.call_end_result_title_dial_failed);
            case ACCEPT_FAILED: return context.getString(R.string.call_end_result_title_accept_failed);
            case OTHER_DEVICE_ACCEPTED: return context.getString(R.string.call_end_result_title_other_device_accepted);
            // Catches any end result constant without a matching case above.
            default: return "";
        }
    }
}
