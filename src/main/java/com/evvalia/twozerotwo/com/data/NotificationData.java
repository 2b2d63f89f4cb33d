/*
 * Holds notification grouping constants. Each category has a group key string and a summary id;
 * MESSAGE, PROFILE and SYSCHECK also have a notification tag and a notification id. The nested
 * PushCode class holds separate int push codes.
 */
package com.evvalia.twozerotwo.com.data;

public class NotificationData {

    //.푸시
    public static final String GENERAL_GROUP_KEY = "GENERAL";
    /**
     * GENERAL is the only category without a tag and notification id.
     */
    public static final int GENERAL_SUMMARY_ID = 100;

    public static final String MESSAGE_GROUP_KEY = "MESSAGE";
    public static final int MESSAGE_SUMMARY_ID = 110;
    public static final String MESSAGE_NOTIFICATION_TAG = "MESSAGE_NOTIFICATION_TAG";
    public static final int MESSAGE_NOTIFICATION_ID = 1010;

    public static final String PROFILE_GROUP_KEY = "PROFILE";
    public static final int PROFILE_SUMMARY_ID = 120;
    public static final String PROFILE_NOTIFICATION_TAG = "PROFILE_NOTIFICATION_TAG";
    public static final int PROFILE_NOTIFICATION_ID = 2020;

    public static final String SYSCHECK_GROUP_KEY = "SYSCHECK";
    public static final int SYSCHECK_SUMMARY_ID = 101;
    public static final String SYSCHECK_NOTIFICATION_TAG = "SYSCHECK_NOTIFICATION_TAG";
    public static final int SYSCHECK_NOTIFICATION_ID = 1001;

    //.푸시코드

    public static class PushCode {
        /**
         * Some push codes share values with the outer ids, for example 110 is both
         * PUSH_MSG_NEW_ARRIVED and MESSAGE_SUMMARY_ID. The syscheck start and end values exist
         * twice, as 150/160 and as 1210/1220.
         */
        public static final int MSG = 100;

        public static final int APPROVAL = 200;

        public static final int NOTICE = 300;

        public static final int GENERAL = 700;

        public static final int PUSH_TEST = 500;

        public static final int PUSH_MSG_NEW_ARRIVED = 110;

        public static final int PUSH_MSG_REPLY_ARRIVED = 120;

        public static final int PUSH_MSG_PROFILE_APPROVED = 130;

        public static final int PUSH_MSG_PROFILE_REJECTED = 140;

        public static final int PUSH_MSG_SYSCHECK_START = 150;

        public static final int PUSH_MSG_SYSCHECK_END = 160;

        public static final int PUSH_MSG_MEGAPHONE_APPROVED = 170;

        public static final int PUSH_MSG_MEGAPHONE_REJECTED = 180;

        public static final int PUSH_MSG_AUTH_PHOTO_APPROVED = 190;

        public static final int PUSH_MSG_AUTH_PHOTO_REJECTED = 191;

        public static final int SYSCHECK_START = 1210;

        public static final int SYSCHECK_END = 1220;
    }
}
