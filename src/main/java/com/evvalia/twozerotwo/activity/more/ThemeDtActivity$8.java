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
 * Callback for the rental status request. It reaches the activity through the static accessors, so
 * activity must be set before a response arrives.
 */
class ThemeDtActivity$8 implements d_2<JSONObject> {
    ThemeDtActivity activity;


    @Override
    public void onFailure(b_2<JSONObject> call, Throwable t) {
        // The progress bar is hidden first on both paths, so it never stays up after the request
        // ends.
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

        // 반환 값이 없는 경우
        if (resultJSON == null) {
            // With no result, an owned theme keeps its current state. An unowned one loses rental
            // access and the use button offers purchase options instead.
            if (!ThemeDtActivity.isOwned(activity))
                ThemeDtActivity.setRentalActive(activity, false);

            return;
        }

        int remainingHour = resultJSON.optInt("remaining_hour");
        if (remainingHour > 0) {
            ThemeDtActivity.setRentalActive(activity, true);
            // Whole days, rounded down but never below 1: 30h gives 1, 5h gives 0 and then 1, 49h
            // gives 2.
            int remainingDay = remainingHour / 24;
            if (remainingDay == 0)
                remainingDay = 1;

            (((a_2) ThemeDtActivity.getBinder(activity).l(R.id.tv_period_theme))).E();
            (((a_2) ThemeDtActivity.getBinder(activity).l(R.id.tv_period_theme))).B("D-" + activity.getString(R.string.remaining_day, remainingDay));
        } else {
            // Zero, negative or missing remaining_hour (optInt gives 0) counts as no active
            // rental.
            ThemeDtActivity.setRentalActive(activity, false);
        }
    }
}
