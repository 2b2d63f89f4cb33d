/*
 * Decides whether the current user may open the blind-date screen by asking the server for the
 * user's extended photo info. When the network check passes, it posts the common parameters
 * asynchronously. A photo_state of "A" opens BlindDateActivity through the caller's result
 * launcher. Any other answer shows a guide dialog that can open the profile editor, and a missing
 * body or network failure only shows a toast.
 */
package com.evvalia.twozerotwo.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.activity.more.BlindDateActivity;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * 투투 전용 Util
 */

public class TwoZeroTwoUtil {

    public static void goBlindDate(SubMainActivity activity, ActivityResultLauncher launcher) {
        // With no connection the method returns at once and nothing is queued, so the caller
        // receives no callback either way.
        if (!UbigUtil.isConnectedNetwork(activity, false)) {
            return;
        }

        Map<String, Object> parameters = COMDATA.getComParam(activity);

        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, activity)
                .create(RetrofitService.class);

        // enqueue returns immediately, and each outcome is handled only inside the callbacks
        // below, which keep a reference to the activity.
        retrofitService.postWithAuth("getUserExtendPhotoInfo.json", parameters)
                .enqueue(new Callback<JSONObject>() {
                       @Override
                       public void onResponse(Call<JSONObject> call,
                                              Response<JSONObject> response) {

                           JSONObject body = (JSONObject) response.body();

                           // A null body, such as from a non-success response, ends here with an
                           // error toast and no dialog.
                           if (body == null) {
                               SToast.show(activity, activity.getString(R.string.err_get_data), 0);
                               return;
                           }

                           // The screen opens only when photo_state is exactly "A". A missing
                           // result object, a missing state (read as "") or any other value falls
                           // through to the guide dialog.
                           JSONObject result = body.optJSONObject("result");
                           if (result != null) {
                               String photo_state = result.optString("photo_state", "");
                               if ("A".equals(photo_state)) {
                                   Intent intent = new Intent();
                                   intent.setClass(activity, BlindDateActivity.class);
                                   // Starts through cStartActivity with the launcher, so the
                                   // caller's result handler receives what BlindDateActivity
                                   // returns.
                                   activity.cStartActivity(intent, launcher);
                                   return;
                               }
                           }

                           HkDialog hkDialog = new HkDialog();
                           hkDialog.showDialog(activity, true,
                                   activity.getString(R.string.guide),
                                   activity.getString(R.string.please_add_your_profile_photo, activity.getString(R.string.guide)),

                                   activity.getString(R.string.agree),
                                   new HkDialogOnClickListener() {
                                       @Override
                                       protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                                           // Opens the profile in MODIFY mode with a plain
                                           // startActivity, so no result comes back to the
                                           // launcher from this path.
                                           Intent intent = new Intent();
                                           intent.setClass(activity, ProfileActivity.class);
                                           intent.putExtra(ProfileActivity.INTENT_KEY_MODE_E, ProfileActivity.MODE.MODIFY);
                                           activity.startActivity(intent);

                                           dialog.dismiss();
                                       }
                                   },
                                   activity.getString(R.string.close),
                                   new HkDialogOnClickListener() {
                                       @Override
                                       protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                                           dialog.dismiss();
                                       }
                                   });
                       }

                       @Override
                       public void onFailure(Call<JSONObject> call, Throwable t) {
                           CLog.d("network error reason:" + t.getMessage());
                           SToast.show(activity, activity.getString(R.string.err_network_retry), 1);
                       }
                   }
                );
    }
}
