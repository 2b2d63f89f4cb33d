/*
 * Action strings for broadcast intents; the sender and the receiver must use the same constant for
 * the broadcast to match.
 */
package com.evvalia.twozerotwo.com.data;

public class ReceiverCode {
    public static final String FCM_RECEIVED_ACTION              = "com.evvalia.twozerotwo.FCM_RECEIVED_ACTION";
    public static final String CALL_NOTIFICATION_SWIPE_DELETE_ACTION = "com.evvalia.twozerotwo.CALL_NOTIFICATION_SWIPE_DELETE_ACTION";
}
