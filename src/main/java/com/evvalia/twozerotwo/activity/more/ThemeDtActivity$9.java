package com.evvalia.twozerotwo.activity.more;

import android.widget.ProgressBar;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;

import f5.b_2;
import f5.d_2;
import f5.y_2;

import org.json.JSONObject;

import z0.a_2;

/**
 * Callback for the theme post request. Only failures are reported to the user; a successful result
 * shows nothing.
 */
class ThemeDtActivity$9 implements d_2<JSONObject> {
    ThemeDtActivity activity;


    @Override
    public void onFailure(b_2<JSONObject> call, Throwable t) {
        ProgressBar progressBar = (ProgressBar) ((a_2) ThemeDtActivity.getBinder(activity).l(R.id.pb_progress)).j();
        RetrofitUtil.hideProgressBar(progressBar);
        CLog.d("network error reason:" + t.getMessage());
        SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.request_network_error_message), 1);
    }

    @Override
    public void onResponse(b_2<JSONObject> call, y_2<JSONObject> response) {
        ProgressBar progressBar = (ProgressBar) ((a_2) ThemeDtActivity.getBinder(activity).l(R.id.pb_progress)).j();
        RetrofitUtil.hideProgressBar(progressBar);
        JSONObject json = response.a();
        if (json == null) {
            SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.request_no_return_data), 0);
            return;
        }

        // 반환 값을 받아온다.
        JSONObject resultJSON = json.optJSONObject("result");

        // 반환 값이 없거나 성공이 아닌 경우
        if (resultJSON == null) {
            // Reached when the body has no "result" object, whatever else it contains.
            SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.network_fail), 0);
            return;
        }

        // The key is matched exactly as "SUCCESS". A missing key or a non-boolean value gives
        // false, so it is reported as a failure.
        boolean postThemeResult = resultJSON.optBoolean("SUCCESS", false);

        if (!postThemeResult) {
            SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.theme_fail), 0);
        }
    }
}
