/*
 * Logs the user out in three ways: through ApplicationClass with a server call, by sending the FCM
 * registration number to a logout endpoint, or on the device only. logoutWithProgress shows a
 * progress indicator and then calls logout.
 */
package com.evvalia.twozerotwo.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.OnCustomDialogListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginUtil {
    /**
     * 회원 로그아웃
     */
    public static void logout(final Context context, boolean isForceLogout) {

        // On failure the progress indicator is hidden and the server's message is shown as a
        // toast. The success callback does nothing here.
        ApplicationClass.getInstance().logoutToServer(isForceLogout, new OnCustomDialogListener() {
            @Override
            public void failure(String msg) {
                ApplicationClass.getInstance().progressOFF();
                SToast.show(context, msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void success() {
            }
        });
    }

    /**
     * 서버에 FCM RegNo 로 로그아웃 전송
     * @param context
     * @param fcmNo
     */
    public static void logoutByFcmNoToServer(final Context context, String fcmNo) {
        // Uses a plain map instead of COMDATA's common parameters, and calls post rather than the
        // postWithAuth that the other requests use.
        Map<String, Object> params = new HashMap<>();
        params.put("reg_no", fcmNo);
        params.put("market", "google");

        Retrofit retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<JSONObject> call = service.post("logoutByRegNo.json", params);
        // The request is sent and not waited on. Both callbacks only log, whatever the response
        // contains.
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                CLog.d("FCM NO로 로그아웃 완료");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                CLog.d("logoutByRegNo.json network error reason:" + t.getMessage());
            }
        });
    }

    /**
     * 서버로 연결하지 않고 Device 로그아웃
     *
     * @param isForceLogout
     */
    public static void logoutForDevice(boolean isForceLogout) {
        // Makes no network request and delegates straight to ApplicationClass.deviceLogout.
        ApplicationClass.getInstance().deviceLogout(isForceLogout);
    }

    public static void logoutWithProgress(Activity mActivity, boolean isForceLogout) {
        // In the code shown, the progress indicator turned on here is turned off only in logout's
        // failure callback.
        ApplicationClass.getInstance().progressON(mActivity, "", false);
        logout(mActivity, isForceLogout);
    }
}
