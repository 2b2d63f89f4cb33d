/*
 * Cancels the app's status-bar notifications, either all at once or one notification picked by id
 * and tag. Each named cancel method passes a fixed id, tag and summary id to cancelNotification.
 * That method looks at the active notifications to decide whether to remove the group summary or
 * only the single notification.
 */
package com.evvalia.twozerotwo.util;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

public class NotificationUtil {

    public static void cancelAllNotification(Context mContext) {
        NotificationManager manager =  (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
    public static void cancelProfileNotification(Context mContext) {
        cancelNotification(mContext, 2020, "PROFILE_NOTIFICATION_TAG", 120);
    }
    public static void cancelSysCheckNotification(Context mContext) {
        cancelNotification(mContext, 1001, "SYSCHECK_NOTIFICATION_TAG", 101);
    }
    public static void cancelMessageNotification(Context mContext) {
        cancelNotification(mContext, 1010, "MESSAGE_NOTIFICATION_TAG", 110);
    }

    // SUMMARY 사용 시 noti 제거 처리
    public static void cancelNotification(Context mContext, int notiInt, String notiStr, int summaryId) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Summary Notification 사용
        if(summaryId != 0) {
            // getActiveNotifications lists only this app's notifications that are still showing,
            // so a target that is already gone leaves groupKey null.
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            String groupKey = null;
            for(StatusBarNotification notification : notifications) {
                if(notiInt == notification.getId()) {
                    // A null tag matches any notification with the id; otherwise both id and tag
                    // must match, and the first match wins.
                    if(notiStr == null || notiStr.equals(notification.getTag())) {
                        groupKey = notification.getGroupKey();
                        break;
                    }
                }
            }
            // 그룹 키로 확인하여 summary noti제거
            int groupCount = 0;
            for(StatusBarNotification notification : notifications) {
                if(notification.getGroupKey().equals(groupKey)) {
                    groupCount++;
                }
            }
            // The count includes both the target and the summary. For example, one message plus
            // its summary gives 2, so only the summary id is cancelled; with 3 entries the summary
            // stays and just the target is cancelled below.
            if(groupCount == 2) {
                notificationManager.cancel(summaryId);
                return;
            }
        }
        // Reached when summaryId is 0, when no target was found (groupCount is 0), or when other
        // children remain in the group.
        notificationManager.cancel(notiStr, notiInt);
    }
}
