/*
 * Keeps a call's notification in the foreground for the whole call. dial opens the call screen and
 * starts the service without a call id, which gives the ongoing text. onRinging starts it with the
 * ringing call's id, which gives the incoming text and the full-screen intent. Each start stores
 * that id in callId and rebuilds the notification. A swipe sends the delete broadcast to the
 * receiver registered in onCreate, which ends the ringing call and stops the service. stopService
 * stops it directly.
 */
package com.evvalia.twozerotwo.activity.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.data.ReceiverCode;
import com.sendbird.calls.DirectCall;
import com.sendbird.calls.SendBirdCall;

/**
 * Foreground service kept while a call is dialed, ringing or going on. Its notification opens the
 * call screen for a ringing call (also as the full-screen intent); swiping it away ends that call.
 */
public class CallService extends Service {

    /**
     * Keys of the extras put on intents to VoiceCallActivity and to this service.
     */
    static final String EXTRA_CALL_ID = "call_id";
    static final String EXTRA_CALLEE_ID = "callee_id";
    static final String EXTRA_MSG_NO = "msg_no";
    static final String EXTRA_IS_FREE_CALL = "is_free_call";
    static final String EXTRA_IS_VIDEO_CALL = "is_video_call";

    private static final String CHANNEL_ID = "TZT_CALL_CHANNEL";
    /**
     * One fixed id, so each startForeground replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1030;

    /**
     * The ringing call of the current notification; null for an outgoing call.
     */
    private String callId;

    /**
     * Runs on the notification's delete broadcast. With no callId, or when SendBirdCall knows no
     * such call, nothing is ended, but the service stops either way.
     */
    private final BroadcastReceiver swipeDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[CallService] notification swiped => callId: " + callId);
            DirectCall call = callId != null ? SendBirdCall.getCall(callId) : null;
            if (call != null) {
                call.end();
            }
            stopSelf();
        }
    };

    /**
     * Opens the call screen for calleeId and keeps the service in the foreground for the call.
     */
    public static void dial(Context context, String calleeId, String msgNo, boolean isFreeCall, boolean isVideoCall) {
        Intent intent = new Intent();
        intent.setClass(context, VoiceCallActivity.class);
        intent.putExtra(EXTRA_CALLEE_ID, calleeId);
        intent.putExtra(EXTRA_MSG_NO, msgNo);
        intent.putExtra(EXTRA_IS_FREE_CALL, isFreeCall);
        intent.putExtra(EXTRA_IS_VIDEO_CALL, isVideoCall);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // This intent carries no call id, so onStartCommand sets callId to null and the
        // notification shows the ongoing text.
        ContextCompat.startForegroundService(context, new Intent(context, CallService.class));
    }

    /**
     * Posts the incoming-call notification of call through the foreground service.
     */
    public static void onRinging(Context context, DirectCall call) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_CALL_ID, call.getCallId());
        // A second ringing call restarts the command: callId is overwritten, and the notification
        // then points at the newest call.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, CallService.class));
    }

    private Notification buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. This runs on every start, so the channel is there
        // before the first notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.call_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must state its mutability. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing one with request code 0, so the call intent always carries the
        // current callId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        Intent deleteIntent = new Intent(ReceiverCode.CALL_NOTIFICATION_SWIPE_DELETE_ACTION);
        // The package makes the broadcast explicit, so it reaches the receiver registered with
        // RECEIVER_NOT_EXPORTED.
        deleteIntent.setPackage(getPackageName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(getString(R.string.app_name))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setDeleteIntent(PendingIntent.getBroadcast(this, 0, deleteIntent, flags));

        if (callId != null) {
            Intent callIntent = new Intent();
            callIntent.setClass(this, VoiceCallActivity.class);
            callIntent.putExtra(EXTRA_CALL_ID, callId);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent callPendingIntent = PendingIntent.getActivity(this, 0, callIntent, flags);
            builder.setContentText(getString(R.string.call_notification_incoming))
                    .setContentIntent(callPendingIntent)
                    .setFullScreenIntent(callPendingIntent, true);
        } else {
            builder.setContentText(getString(R.string.call_notification_ongoing));
        }
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The overload with receiver flags is called only from Android 8.0 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(swipeDeleteReceiver, new IntentFilter(ReceiverCode.CALL_NOTIFICATION_SWIPE_DELETE_ACTION), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(swipeDeleteReceiver, new IntentFilter(ReceiverCode.CALL_NOTIFICATION_SWIPE_DELETE_ACTION));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from restarting the service with a null intent, so the
        // extra is read without a null check.
        callId = intent.getStringExtra(EXTRA_CALL_ID);
        startForeground(NOTIFICATION_ID, buildNotification());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(swipeDeleteReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
