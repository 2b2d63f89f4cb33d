package com.evvalia.twozerotwo.activity.more;

import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.LoginUtil;
import com.evvalia.twozerotwo.util.SToast;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the bail request. It reaches the activity's private state only through the static
 * accessors on ReportActivity.
 */
class ReportActivity$3 implements Callback<JSONObject> {
    ReportActivity activity;

    ReportActivity$3(ReportActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
      // The progress bar is hidden before any early return.
      RetrofitUtil.hideProgressBar((ProgressBar) ReportActivity.getViewFinder(activity).l(R.id.prog).j());
      JSONObject jResp = response.body();

      // 결과값 object
      if (jResp == null) {
        SToast.show(ReportActivity.getActivityContext(activity), activity.getString(R.string.warn_negative_nw_errmsg), Toast.LENGTH_SHORT);
        return;
      }

      JSONObject jResultObj = jResp.optJSONObject("result");

      // An invalid token logs the user out and skips the bail result.
      if (jResultObj.optBoolean(ConnResultKey.INVALID_FIREBASE_ID_TOKEN_B, false)) {
        LoginUtil.logoutWithProgress(activity, true);
        return;
      }

      JSONObject r_bail_info = jResultObj.optJSONObject("r_bail_info");
      JSONObject report_info = jResultObj.optJSONObject("report_info");

      // Only a SUCCESS flag of true redraws the stop state from report_info. A missing or false
      // flag shows the generic error toast.
      if (r_bail_info.optBoolean("SUCCESS", false)) {
        // 신고 현황 액션
        ReportActivity.updateStopState(activity, report_info);
        SToast.show(ReportActivity.getActivityContext(activity), activity.getString(R.string.bail_request_ok_msg), Toast.LENGTH_SHORT);
      } else {
       SToast.show(ReportActivity.getActivityContext(activity), activity.getString(R.string.warn_negative_nw_errmsg), Toast.LENGTH_SHORT);
      }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
      RetrofitUtil.hideProgressBar((ProgressBar) ReportActivity.getViewFinder(activity).l(R.id.prog).j());
      CLog.d("network error reason:" + t.getMessage());
      SToast.show(ReportActivity.getActivityContext(activity), activity.getString(R.string.warn_network_failure), Toast.LENGTH_LONG);
    }
}
