package com.evvalia.twozerotwo.util;

import android.content.Context;

import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.sendbird.calls.SendBirdCall;
import com.sendbird.calls.SendBirdException;
import com.sendbird.calls.internal.PushTokenType;

// Static class
public class SendbirdUtil {
    public static final int FREE_VOICE_CALL_SECONDS = 90;       // 음성통화 무료 시간 (1분 30초)
    public static final int FREE_VIDEO_CALL_SECONDS = 70;       // 영상통화 무료 시간 (1분 10초)

    /**
     * The registered flag is set only on success, so a failed registration is retried on the next
     * non-forced call.
     */
    private static void handleFcmRegistrationResult(String pushToken, Context context, SendBirdException e) {
        if (e != null) {
            CLog.e("샌드버드 푸시키 등록 실패 : " + pushToken);
            return;
        }

        // 성공 시 로컬 플래그 업데이트
        CLog.d("샌드버드 푸시키 등록 성공 : " + pushToken);
        PrefSendbird.writeBoolean(context, "bdvwfzncmcjpascllqbxghvflcq", true);
    }


    /**
     * Firebase Cloud Messaging 토큰을 Sendbird 서버에 등록합니다.
     */
    public static void saveSendbirdFcm(Context context, String pushToken, boolean isForced) {
        // Registers when forced or when not yet marked registered. If no user is signed in nothing
        // happens and the flag stays false.
        if (isForced || !PrefSendbird.readBoolean(context, "bdvwfzncmcjpascllqbxghvflcq", false)) {
            // sendbird 서버로부터 인증이 완료되지 않았다면 토큰 등록하지 않음
            if (SendBirdCall.getCurrentUser() != null) {
                SendBirdCall.registerPushToken(pushToken, PushTokenType.FCM_VOIP, false, e -> handleFcmRegistrationResult(pushToken, context, e));
            }
        }
    }
}
