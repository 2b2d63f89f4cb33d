/*
 * Hands the device's FCM token to the app server and to Sendbird, or to a logout call instead. The
 * token is first read from StoreM under a fixed key. Only when that is empty is it fetched from
 * FirebaseMessaging, and in that case the work runs later in a completion callback, after regFcm
 * has returned. Only a fetch outside logout saves the new token back to StoreM.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evvalia.twozerotwo.com.UbigComCall;
import com.evvalia.twozerotwo.pref.store.StoreM;

public class FcmUtil {

    /**
     * 파라미터로 Fcm값을 서버로 전송한다.
     */
    public static void regFcm(Context context, boolean logout) {

        String fcmToken = StoreM.getString(context, "xmctehxatnrgsvcsxfusqettton","");
        if(!"".equals(fcmToken)){
            if(logout){
                LoginUtil.logoutByFcmNoToServer(context, fcmToken);
            }else{
                //FCM token response to server
                UbigComCall.saveFcmRegIdToServer(context, fcmToken);
                // The last argument is false for a stored token and true for a freshly fetched
                // one.
                SendbirdUtil.saveSendbirdFcm(context, fcmToken, false);
            }

        }else{
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure the error is logged and nothing is sent or stored.
                            if (!task.isSuccessful()) {
                                CLog.w( "Fetching FCM registration token failed" + task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();
                            CLog.d("----------토큰 생성");
                            // The logout path does not store the fetched token, so a later call
                            // fetches it again.
                            if(logout){
                                LoginUtil.logoutByFcmNoToServer(context, token);
                            }else {
                                StoreM.putString(context, "xmctehxatnrgsvcsxfusqettton", token);
                                //FCM token response to server
                                UbigComCall.saveFcmRegIdToServer(context, token);
                                SendbirdUtil.saveSendbirdFcm(context, token, true);
                            }
                        }
                    });
        }
    }

}
