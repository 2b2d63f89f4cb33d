/*
 * Signs the user in and out of SendBirdCall and reports the outcome through small callback
 * interfaces. Sign-in reads the stored Sendbird id and access token from PrefSendbird and the push
 * token from StoreM, authenticates, then registers the push token as FCM_VOIP. Sign-out
 * unregisters that push token, deauthenticates, and removes the stored id and token. authenticate
 * signs out a session belonging to another user, puts the stored credentials back, and tries
 * again. All results arrive asynchronously from SDK callbacks, and every handler may be null.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.sendbird.calls.AuthenticateParams;
import com.sendbird.calls.SendBirdCall;
import com.sendbird.calls.SendBirdException;
import com.sendbird.calls.User;
import com.sendbird.calls.internal.PushTokenType;

/**
 * Sendbird 사용자 인증(Authentication) 및 해제(Deauthentication) 공통 로직을 관리하는 유틸리티 클래스입니다.
 */
public class SendbirdAuthenticationUtils {

    public interface CompletionWithDetailHandler {
        void onCompletion(boolean success, boolean isFirstAuth);
    }

    /**
     * 사용자 인증 결과 - 간단한 Boolean 콜백
     */
    public interface AuthenticateHandler {
        void onResult(boolean success);
    }

    /**
     * 사용자 인증 해제 - 간단한 Boolean 콜백
     */
    public interface DeauthenticateHandler {
        void onResult(boolean success);
    }

    /**
     * 인증 확인용 핸들러 (ID 반환)
     */
    public interface AutoAuthenticateHandler {
        void onResult(String sendbirdId);
    }

    /**
     * 자동 인증 시도 (저장된 ID/토큰 사용)
     */
    public static void autoAuthenticate(Context context, AutoAuthenticateHandler handler) {
        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate()");

        // An existing session is reported by its own user id, without comparing it to the stored
        // id or registering the push token again.
        if (SendBirdCall.getCurrentUser() != null) {
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate(userId: " + SendBirdCall.getCurrentUser().getUserId() + ") => OK (SendBirdCall.getCurrentUser() != null)");
            if (handler != null) handler.onResult(SendBirdCall.getCurrentUser().getUserId());
            return;
        }

        // Missing stored values read as empty strings here, unlike authenticate, which reads them
        // with a null default.
        String sendbirdId = PrefSendbird.readString(context, "nunsortrnynhsgracssjwvqjuzr", "");
        String sendbirdToken = PrefSendbird.readString(context, "fpqwhasthazzqbiqpielfvppcwb", "");
        String pushToken = StoreM.getString(context, "xmctehxatnrgsvcsxfusqettton", "");

        // Both the id and the push token must be non-empty; an empty access token still goes on to
        // authenticate.
        if (TextUtils.isEmpty(sendbirdId) || TextUtils.isEmpty(pushToken)) {
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate() => Failed (No userId and pushToken)");
            if (handler != null) handler.onResult(null);
            return;
        }

        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate() => authenticate(userId: " + sendbirdId + ")");
        AuthenticateParams authenticateParams = new AuthenticateParams(sendbirdId).setAccessToken(sendbirdToken);
        // The handler is called from the SDK callback, not before this method returns.
        SendBirdCall.authenticate(authenticateParams, (user, e) -> {
            if (e != null) {
                Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate() => authenticate() => Failed (e: " + e.getMessage() + ")");
                handleSendbirdError(context, e);
                if (handler != null) handler.onResult(null);
                return;
            }

            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate() => registerPushToken(pushToken: " + pushToken + ")");
            // The push token is registered only after sign-in succeeds, and the user id is
            // reported only when both steps succeed.
            SendBirdCall.registerPushToken(pushToken, PushTokenType.FCM_VOIP, false, e2 -> {
                if (e2 != null) {
                    Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate() => registerPushToken() => Failed (e1: " + e2.getMessage() + ")");
                    handleSendbirdError(context, e2);
                    if (handler != null) handler.onResult(null);
                } else {
                    Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate() => authenticate() => OK (Authenticated)");
                    if (handler != null) handler.onResult(sendbirdId);
                }
            });
        });
    }

    /**
     * 사용자 인증 해제
     */
    public static void deauthenticate(Context context, DeauthenticateHandler handler) {
        // With no signed-in user, nothing is unregistered, the stored id and token are kept, and
        // the handler gets false.
        if (SendBirdCall.getCurrentUser() == null) {
            if (handler != null) handler.onResult(false);
            return;
        }

        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] deauthenticate(userId: " + SendBirdCall.getCurrentUser().getUserId() + ")");
        String pushToken = StoreM.getString(context, "xmctehxatnrgsvcsxfusqettton", "");

        // The push token is unregistered before signing out, and a failure there does not stop the
        // sign-out.
        if (!TextUtils.isEmpty(pushToken)) {
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] deauthenticate() => unregisterPushToken(pushToken: " + pushToken + ")");
            SendBirdCall.unregisterPushToken(pushToken, PushTokenType.FCM_VOIP, e -> {
                if (e != null) {
                    Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] unregisterPushToken() => Failed (e: " + e.getMessage() + ")");
                    handleSendbirdError(context, e);
                }
                deauthenticateSendBird(context, handler);
            });
        } else {
            deauthenticateSendBird(context, handler);
        }
    }

    private static void deauthenticateSendBird(Context context, DeauthenticateHandler handler) {
        SendBirdCall.deauthenticate(e -> {
            if (e != null) {
                Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] deauthenticate() => Failed (e: " + e.getMessage() + ")");
                handleSendbirdError(context, e);
            } else {
                Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] deauthenticate() => OK");
            }

            // 로컬 데이터 정리
            PrefSendbird.remove(context, "nunsortrnynhsgracssjwvqjuzr");
            // The stored id and token are removed whether or not the SDK reported an error.
            PrefSendbird.remove(context, "fpqwhasthazzqbiqpielfvppcwb");

            // The handler gets true only when deauthenticate reported no error, even though local
            // data was cleared either way.
            if (handler != null) handler.onResult(e == null);
        });
    }

    private static void handleSendbirdError(Context context, SendBirdException e) {
    }

    /**
     * Sendbird 콜 인증을 수행합니다.
     *
     * @param context 컨텍스트
     * @param handler 인증 완료 핸들러
     */
    public static void authenticate(Context context, AuthenticateHandler handler) {
        // 저장된 Sendbird 정보 확인
        String sendbirdId = PrefSendbird.readString(context, "nunsortrnynhsgracssjwvqjuzr", null);
        // Both values are read before the session check because they are needed to compare user
        // ids and to restore them after sign-out.
        String sendbirdToken = PrefSendbird.readString(context, "fpqwhasthazzqbiqpielfvppcwb", null);

        // 이미 인증되어 있다면 즉시 성공 처리
        if (SendBirdCall.getCurrentUser() != null) {
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] autoAuthenticate(userId: " + SendBirdCall.getCurrentUser().getUserId() + ") => OK (SendBirdCall.getCurrentUser() != null)");

            // With a null handler, an existing session is left as it is, even when its user
            // differs from the stored id.
            if (handler != null) {
                // A null stored id also counts as a mismatch, since equals(null) is false.
                if(SendBirdCall.getCurrentUser().getUserId().equals(sendbirdId)) {
                    handler.onResult(true);
                } else {
                    // userId가 다를 경우엔 deauthenticate 후 재인증
                    // Deauthentication removes the stored id and token, which are the ones to sign
                    // in with again, so they are put back first.
                    deauthenticate(context, success -> {
                        PrefSendbird.writeString(context, "nunsortrnynhsgracssjwvqjuzr", sendbirdId);
                        PrefSendbird.writeString(context, "fpqwhasthazzqbiqpielfvppcwb", sendbirdToken);
                        // With the credentials already restored, a successful sign-out leads to a
                        // new authenticate with the stored id.
                        reauthenticateAfterDeauth(context, handler, success);
                    });
                }
            }
            return;
        }

        // 저장된 정보가 없다면 실패 처리
        if (sendbirdId == null) {
            // Only a null id fails here; an empty push token is still passed to registerPushToken
            // below.
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] authenticate() => Failed (userId == null)");
            if (handler != null) {
                handler.onResult(false);
            }
            return;
        }

        // 저장된 정보가 있다면 인증 시도
        String pushToken = StoreM.getString(context, "xmctehxatnrgsvcsxfusqettton", "");

        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] authenticate(sendbirdId: " + sendbirdId + ")");
        AuthenticateParams authenticateParams = new AuthenticateParams(sendbirdId).setAccessToken(sendbirdToken);
        // Same two-step sign-in as autoAuthenticate, but the result is a boolean instead of the
        // user id.
        SendBirdCall.authenticate(authenticateParams, ((User user, SendBirdException e) -> {
            if (e != null) {
                Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] authenticate() => Failed (e1: " + e.getMessage() + ")");
                handleSendbirdError(context, e);
                if (handler != null) handler.onResult(false);
                return;
            }

            // FCM 푸시 토큰 등록
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] authenticate() => registerPushToken(pushToken: " + pushToken + ")");
            SendBirdCall.registerPushToken(pushToken, PushTokenType.FCM_VOIP, false, e2 -> {
                if (e2 != null) {
                    Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] authenticate() => registerPushToken() => Failed (e2: " + e2.getMessage() + ")");
                    handleSendbirdError(context, e2);
                    if (handler != null) handler.onResult(false);
                } else {
                    Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[SendbirdAuthenticationUtils] authenticate() => OK");
                    if (handler != null) handler.onResult(true);
                }
            });
        }));
    }

    /**
     * 인증 해제 결과에 따라 재인증을 시도합니다.
     *
     * @param context 컨텍스트
     * @param handler 인증 결과
     * @param success 인증 해제 성공 여부
     */
    private static void reauthenticateAfterDeauth(Context context, AuthenticateHandler handler, boolean success) {
        // On failed deauthentication it logs and reports false to the handler passed in.
        if (success) {
            // authenticate runs again from the top, using the credentials the caller restored.
            CLog.d("샌드버드 로그아웃 성공");
            // deauthenticate 성공 시 재인증 시도
            authenticate(context, handler);
        } else {
            CLog.d("샌드버드 로그아웃 실패");
            if (handler != null) handler.onResult(false);
        }
    }
}
