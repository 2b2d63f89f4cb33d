/*
 * Receives Firebase push messages, passes call-signalling payloads to SendBirdCall and turns the
 * rest into in-app previews or system notifications. onMessageReceived calls handleDataMessage.
 * That method rebroadcasts the payload inside the app, checks the login state and then branches on
 * the numeric "type": it may start MsgViewService for a foreground chat preview, store a
 * system-check flag or fill in notification fields. showNotification then posts a child
 * notification and its group summary. attachContentIntent and showNotification share a
 * PendingIntent request-code counter kept in PrefTempData, so each tap intent stays distinct.
 * onNewToken saves a refreshed token and uploads it when a user id is stored.
 */
package com.evvalia.twozerotwo.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evvalia.twozerotwo.MainActivity;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.NotificationChannelId;
import com.evvalia.twozerotwo.com.UbigComCall;
import com.evvalia.twozerotwo.com.data.ReceiverCode;
import com.evvalia.twozerotwo.pref.PrefNeverRemove;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.pref.PrefTempData;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreFirebaseUID;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.DBUtil;
import com.evvalia.twozerotwo.util.FcmUtil;
import com.evvalia.twozerotwo.util.SendbirdUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.sendbird.calls.SendBirdCall;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

public class UbigFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Assigned at construction; used as the Context for preference and store calls.
     */
    Context context = this;

    /**
     * Decodes %-escapes and turns '+' into spaces using UTF-8. The JVM always supports UTF-8, so
     * the catch is not expected to run; if it did, the input would be returned unchanged.
     */
    private String decodeUrl(String reqUrl) {
        try {
            reqUrl = URLDecoder.decode(reqUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return reqUrl;
    }

    /**
     * Re-registers the FCM token; called instead of showing anything when a push arrives while not
     * logged in.
     */
    private void registerFcm() {
        FcmUtil.regFcm(context, true);
    }

    private void handleDataMessage(Map message) {

        SharedPreferences pref = PrefSetting.getPreferences(this);

        // Defaults to true. It gates chat notifications (after the foreground preview path) and
        // types 300/700, but not types 1210/1220 or 200.
        boolean isPushPref = pref.getBoolean("ciwgdytggaehechplaichdegsjt", true);

        // An untyped payload ends handling before the in-app broadcast; a non-numeric type makes
        // parseInt throw out of this method.
        if (message.get("type") == null) {
            return;
        }

        int pushType = Integer.parseInt((String) message.get("type"));

        String channelId = null;
        String channelName = null;

        String contentTitle = null;
        String contentMessage = null;
        String bigContentTitle = null;
        String bigText = null;

        String groupNotificationTag = null;
        String groupKey = "";
        int groupNotificationId = -1;

        boolean summary = false;

        int notificationId = -1;
        int number = -1;

        String largeIconImageUrl = null;
        String bigPictureUrl = null;

        // Every payload entry is copied once; the same Bundle is used for the broadcast and later
        // as the push_data extra of the tap intent.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : ((Map<String, String>) message).entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // The broadcast goes out for every typed payload, before the login and type checks, and
        // setPackage limits delivery to this app.
        Intent intent = new Intent();
        intent.setAction(ReceiverCode.FCM_RECEIVED_ACTION);
        intent.setPackage(this.getPackageName());
        intent.putExtras(bundle);
        this.sendBroadcast(intent);

        String app_uuid = StoreAPPUUID.get(context, "");

        final int idx = StoreIDS.get(context, -1);
        String firebase_uid = StoreFirebaseUID.get(context, "");
        // Login needs all three values: a stored id other than -1, a non-empty app UUID and a
        // non-empty Firebase UID.
        final boolean IS_LOGIN = (idx != -1 && !"".equals(app_uuid) && !"".equals(firebase_uid));

        if (pushType == 100) {
            // 채팅 메시지
            if (!IS_LOGIN) {
                registerFcm();
                return;
            }

            // All chat fields are expected in the payload; a missing or non-numeric midx, sd_age
            // or sd_gender makes Integer.parseInt throw.
            String message_no = (String) message.get("msg_no");
            int midx = Integer.parseInt((String) message.get("midx"));
            String msg = decodeUrl((String) message.get("msg_dt"));
            int sd_age = Integer.parseInt((String) message.get("sd_age"));
            String sd_local = decodeUrl((String) message.get("sd_local"));
            String sd_fav_type = (String) message.get("sd_fav_type");
            int sd_gender = Integer.parseInt((String) message.get("sd_gender"));
            boolean sd_mn = Boolean.parseBoolean((String) message.get("sd_mn"));

            // When DBUtil.gcmReceiverPushMsg returns false, handling stops before any counters,
            // previews or notifications.
            if (!DBUtil.gcmReceiverPushMsg(this, message_no, midx)) {
                return;
            }

            // 새 메시지 받음
            UbigUtil.receiveNewMsg(this);

            // The foreground state decides between an in-app toast and a system notification.
            boolean isBackground = ((ApplicationClass) getApplication()).isBackground();

            // When this preview preference is off, or the app is in the background, control falls
            // through to the system-notification path.
            if (pref.getBoolean("eupcipvaboejeygukyapaouyiup", true)) {
                Bundle b = new Bundle();
                b.putInt("type", 100);
                b.putString("msg_dt", msg);
                b.putInt("sd_age", sd_age);
                b.putString("sd_local", sd_local);
                b.putString("sd_fav_type", sd_fav_type);
                b.putInt("sd_gender", sd_gender);
                b.putBoolean("sd_mn", sd_mn);
                if (message.get("alert_msg_gender") != null) {
                    b.putString("alert_msg_gender", (String) message.get("alert_msg_gender"));
                }

                // The extras use the keys MsgViewService reads, and setPackage keeps this action
                // from resolving outside the app.
                Intent i = new Intent("com.samplecorp.tzt.service.view.msg");
                i.setPackage(this.getPackageName());
                i.putExtras(b);

                // In the foreground, the toast service is started, a sound may play, and the
                // method returns without posting a notification.
                if (!isBackground) {
                    startService(i);

                    if (pref.getBoolean("fggnzgaurwpeneerqdfbpfteuov", true)) {
                        try {
                            // The default URI can be null (for example, when no notification sound
                            // is set), so the ringtone plays only when both the ringtone and the
                            // URI are non-null; any exception is swallowed so a sound failure
                            // never stops message handling.
                            Uri notification = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            if(ringtone != null){
                                if(notification != null) {
                                    ringtone.play();
                                }
                            }
                        } catch (Exception e) {}
                    }
                    return;
                }
            }

            // The background path, and the foreground path with previews off, still honour the
            // general push setting.
            if (!isPushPref) {
                return;
            }

            channelId = NotificationChannelId.MESSAGE;
            channelName = NotificationChannelId.getName(context, channelId);
            contentTitle = getString(2131886330);
            contentMessage = getString(2131886844);
            bigContentTitle = getString(2131886330);
            bigText = getString(2131886844);
            summary = true;
            // The tag and ids are fixed, so each new chat notification replaces the previous one
            // instead of stacking.
            notificationId = 1010;
            groupNotificationId = 110;
            groupNotificationTag = "MESSAGE_NOTIFICATION_TAG";
            groupKey = "MESSAGE";

        } else if (pushType == 1210 || pushType == 1220) {

            // Type 1210 stores true and 1220 stores false under the same never-cleared preference,
            // each with its own message. This branch checks neither login nor the push setting.
            if (pushType == 1210) {

                PrefNeverRemove.writeBoolean(this, "jcbvmsmtirbkbhlffaqcibswblv", true);

                contentMessage = getString(2131886848);

            } else if (pushType == 1220) {

                PrefNeverRemove.writeBoolean(this, "jcbvmsmtirbkbhlffaqcibswblv", false);

                contentMessage = getString(2131886849);
            }

            channelId = NotificationChannelId.SYSCHECK;
            channelName = NotificationChannelId.getName(context, channelId);
            contentTitle = getString(2131886330);
            bigContentTitle = getString(2131886330);
            bigText = contentMessage;
            notificationId = 1001;
            summary = true;
            groupNotificationTag = "SYSCHECK_NOTIFICATION_TAG";
            groupNotificationId = 101;
            groupKey = "SYSCHECK";

        } else if (pushType == 200) {

            if (!IS_LOGIN) {
                registerFcm();
                return;
            }

            channelId = NotificationChannelId.PROFILE;
            channelName = NotificationChannelId.getName(context, channelId);
            notificationId = 2020;
            groupNotificationId = 120;
            summary = true;
            groupNotificationTag = "PROFILE_NOTIFICATION_TAG";
            groupKey = "PROFILE";
            // The "msg" value must parse as an integer. Codes other than 130, 140, 190 and 191
            // leave description empty, so the notification still posts, but with empty text.
            int push_error =Integer.parseInt(decodeUrl((String) message.get("msg")));

            String subject = "";
            String description = "";

            subject = getString(2131886838);

            switch (push_error) {

                case 130:
                    description = getString(2131886846);
                    break;
                case 140:
                    description = getString(2131886847);
                    break;
                case 190:
                    description = getString(2131886850);
                    break;
                case 191:
                    description = getString(2131886851);
                    break;

                default:
                    break;
            }

            contentTitle = getString(2131886330);
            contentMessage = description;
            bigContentTitle = getString(2131886330);
            bigText = description;

        } else if (pushType == 300 || pushType == 700) {

            if (!isPushPref) {
                return;
            }

            String notice = decodeUrl((String) message.get("msg"));
            // A random tag per notice, combined with notificationId equal to the push type, gives
            // each type 300/700 notice its own entry instead of replacing the last one.
            groupNotificationTag = UUID.randomUUID().toString();
            channelId = NotificationChannelId.GENERAL;
            channelName = NotificationChannelId.getName(context, channelId);
            contentTitle = getString(2131886330);
            contentMessage = notice;
            bigContentTitle = getString(2131886330);
            bigText = notice;
            summary = true;
            notificationId = pushType;
            groupNotificationId = 100;
            groupKey = "GENERAL";

        } else {

            // Unknown types get only the in-app broadcast sent above.
            return;
        }

        showNotification(IS_LOGIN, notificationId, groupNotificationTag, groupNotificationId, groupKey,
                contentTitle, contentMessage, number, bigContentTitle, bigText, getString(2131886759), largeIconImageUrl, bigPictureUrl, bundle, channelId, channelName, summary);
    }

    /**
     * Attaches a tap intent to a summary notification. It opens SubMainActivity when logged in and
     * MainActivity otherwise, passing the group id as summary_notification_id. It reads the shared
     * request-code counter, uses the counter plus one and writes that value back as is.
     */
    private void attachContentIntent(final boolean IS_LOGIN, NotificationCompat.Builder notificationBuilder, final int notyId) {
        Intent resultIntent=null;

        if (IS_LOGIN) {
            resultIntent = new Intent(this, SubMainActivity.class);
        } else {
            resultIntent = new Intent(this, MainActivity.class);
        }
        resultIntent.putExtra("summary_notification_id", notyId);

        // addParentStack builds the back stack from the activity's manifest parents, so Back from
        // the opened screen returns through them rather than leaving the app.
        TaskStackBuilder stackBuilder;
        if (IS_LOGIN) {
            stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(SubMainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
        } else {
            stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
        }

        int last_pending_seq = PrefTempData.readInteger(context, "mucytgbiifdinlbygcsmgghqoib",0);
        PendingIntent resultPendingIntent;
        // Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT refreshes
        // extras when a matching PendingIntent exists, and the changing request code keeps older
        // notifications' intents from being overwritten. Example: stored 5 gives request code 6,
        // and 6 is stored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            last_pending_seq + 1,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    );
        }else{
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            last_pending_seq + 1,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }
        notificationBuilder.setContentIntent(resultPendingIntent);
        PrefTempData.writeInteger(context,"mucytgbiifdinlbygcsmgghqoib",last_pending_seq + 1);
    }

    /**
     * Builds and posts one child notification plus a group summary: it sets the style, a tap
     * intent carrying the payload, sound and vibration, and makes sure the channel exists first.
     */
    private void showNotification(final boolean IS_LOGIN, final int notificationId, String groupNotificationTag, final int groupNotificationId, final String groupKey,
                                  final String contentTitle, final String contentMessage, final int number,
                                  final String bigContentTitle, final String bigText, final String summaryText, final String largeIconImageUrl,
                                  final String bigPictureUrl, final Bundle bundle,
                                  final String CHANNEL_ID, final String CHANNEL_NAME, final boolean SUMMARY) {

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle(contentTitle)
                        .setContentText(contentMessage)
                        .setSmallIcon(2131231084)
                        .setColor(UbigUtil.getColor(context, 2131099710))
                        .setGroup(groupKey);

        // -1 means no count, so setNumber is called only for an explicit number.
        if (number != -1) {
            notificationBuilder.setNumber(number);
        }

        // With no picture URL, the expanded view shows big text. Otherwise the picture is
        // downloaded synchronously; a failed download gives null, so no picture is shown and the
        // large icon is cleared.
        if (bigPictureUrl == null) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(bigContentTitle);
            bigTextStyle.bigText(bigText);
            bigTextStyle.setSummaryText(summaryText);
            notificationBuilder.setStyle(bigTextStyle);
        } else {
            Bitmap bigPictureResult = getBitmapFromURL(bigPictureUrl);
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            if (bigPictureResult != null) {
                bigPictureStyle.bigPicture(bigPictureResult);
            }
            bigPictureStyle.setBigContentTitle(bigContentTitle);
            bigPictureStyle.setSummaryText(bigText);
            notificationBuilder.setStyle(bigPictureStyle);
            notificationBuilder.setLargeIcon(bigPictureResult);
        }

        // Set after the style block, so a large-icon URL overrides the icon taken from the big
        // picture.
        if (largeIconImageUrl != null) {
            Bitmap largeIconResult = getBitmapFromURL(largeIconImageUrl);
            notificationBuilder.setLargeIcon(largeIconResult);
        }

        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The pattern alternates off and on in milliseconds: 300 wait, 500 vibrate, 300 wait, 500
        // vibrate. On Android 8 and later, the channel's settings govern sound and vibration
        // instead.
        notificationBuilder.setVibrate(new long[]{300, 500, 300, 500});

        Class<?> cls;
        if (IS_LOGIN) {
            cls = SubMainActivity.class;
        } else {
            cls = MainActivity.class;
        }

        // The full payload travels as push_data, so the opened activity can act on the tapped
        // push.
        Intent resultIntent = new Intent(this, cls);
        resultIntent.putExtra("push_data", bundle);

        TaskStackBuilder stackBuilder;
        if (IS_LOGIN) {
            stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(SubMainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
        }
        else {
            stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
        }

        // Request codes come from the stored counter plus one. After 100000000 it wraps: stored
        // 100000000 gives code 100000001 and then stores 0, so the next call uses 1. The counter
        // is written before attachContentIntent reads it, so the child and summary get different
        // codes.
        int last_pending_seq = PrefTempData.readInteger(context, "mucytgbiifdinlbygcsmgghqoib",0);
        PendingIntent resultPendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            last_pending_seq + 1,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    );
        }else{
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            last_pending_seq + 1,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }

        notificationBuilder.setContentIntent(resultPendingIntent);
        int updateCode = last_pending_seq + 1;
        if (updateCode > 100000000) {
            updateCode = 0;
        }
        PrefTempData.writeInteger(context,"mucytgbiifdinlbygcsmgghqoib",updateCode);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name; the user's
            // settings and the original importance are kept.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // setGroupSummary with the same groupKey makes this the collapsed parent of the group's
        // children; auto-cancel follows SUMMARY.
        NotificationCompat.Builder summaryNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        summaryNotificationBuilder.setContentTitle(contentTitle)
                .setContentText(contentMessage)
                .setGroup(groupKey)
                .setAutoCancel(SUMMARY)
                .setSmallIcon(2131231084)
                .setGroupSummary(true);

        //최상위 알림에만 적용한다.
        if (SUMMARY) {
            attachContentIntent(IS_LOGIN, summaryNotificationBuilder, groupNotificationId);
        }

        // The child is posted under tag and id and the summary under its group id alone, child
        // first, so the summary has something to group.
        if (groupNotificationTag != null) {
            notificationManager.notify(groupNotificationTag, notificationId, notificationBuilder.build());
            notificationManager.notify(groupNotificationId, summaryNotificationBuilder.build());
        } else {
            notificationManager.notify(notificationId, notificationBuilder.build());
            notificationManager.notify(groupNotificationId, summaryNotificationBuilder.build());
        }
    }

    /**
     * Downloads and decodes an image on the calling thread. It returns null on an IOException, and
     * decodeStream returns null for data it cannot decode; the connection is disconnected in every
     * case.
     */
    public Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A true return means SendBirdCall took the payload as call signalling, so it is only
        // logged; any other payload goes to handleDataMessage.
        if (SendBirdCall.handleFirebaseMessageData(remoteMessage.getData())) {
            CLog.i("[MyFirebaseMessagingService] onMessageReceived() => " + remoteMessage.getData().toString());
        } else {
            handleDataMessage(remoteMessage.getData());
        }
    }

    /**
     * Called when the FCM registration token is generated or updated.
     */
    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);

        CLog.d("==========FCM 토큰 업데이트");

        // An empty token is ignored: nothing is stored or uploaded.
        if (!token.isEmpty()) {

            //FCM 토큰 저장
            StoreM.putString(context, "xmctehxatnrgsvcsxfusqettton", token);
            // Both flags are reset to false each time a new token is stored.
            StoreM.putBoolean(context, "xjrdgihjtdlgjghvtxdbqpjadbz", false);
            PrefSendbird.writeBoolean(context, "bdvwfzncmcjpascllqbxghvflcq", false);

            final int idx = StoreIDS.get(context, -1);
            //사용자 아이디가 있는 경우
            if(idx != -1) {
                // The server upload and the Sendbird push registration happen only when a user id
                // is stored; otherwise the token is just kept locally until then.
                UbigComCall.saveFcmRegIdToServer(context, token); //서버에 등록

                SendbirdUtil.saveSendbirdFcm(context, token,true);
            }
        }

    }
}
