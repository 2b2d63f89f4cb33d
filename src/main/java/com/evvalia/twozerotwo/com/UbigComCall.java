/*
 * Sends the device's FCM registration token to the server as an asynchronous authenticated post,
 * together with the common parameters, the device ID and the stored app UUID. Only a response
 * whose result object has SUCCESS true sets a preference flag that records delivery. Any other
 * outcome is just logged or ignored, and nothing is retried here.
 */
package com.evvalia.twozerotwo.com;

import android.content.Context;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

import org.json.JSONObject;

public class UbigComCall {

    public static void saveFcmRegIdToServer(final Context mContext, String regId) {
        RetrofitService mService = RetrofitUtil.getRetrofit(RetrofitServerType.COM
                , mContext).create(RetrofitService.class);

        Map<String, Object> param = COMDATA.getComParam(mContext);
        param.put("reg_no", regId);
        param.put("device_id", DeviceInfo.deviceID(mContext));
        // Read straight from storage, so an empty string is sent if no app UUID has been saved
        // yet.
        param.put("app_uuid", StoreAPPUUID.get(mContext, ""));
        param.put("is_fcm", 1);
        
        Call<JSONObject> jsonObjCall = mService.postWithAuth("saveFCM.json",  param);
        // enqueue returns at once. onResponse and onFailure run later on Retrofit's callback
        // executor, which is the main thread on Android by default.
        jsonObjCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject object = (JSONObject) response.body();

                // Retrofit gives a null body for non-2xx responses, so those exit quietly.
                if(object == null){
                    return;
                }
                JSONObject result = object.optJSONObject("result");
                if(result == null){
                    return;
                }
                boolean isSucceed = result.optBoolean("SUCCESS", false);
                if(isSucceed){
                    // Remember that the token was delivered to the server
                    StoreM.putBoolean(mContext, "xjrdgihjtdlgjghvtxdbqpjadbz", true);

                } else {
                    CLog.d("***서버로 FCM 토큰 정보 전달 실패!");
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // something went completely south (like no internet connection)
                CLog.d("network error reason:"+t.getMessage());
            }
        });
    }
}
