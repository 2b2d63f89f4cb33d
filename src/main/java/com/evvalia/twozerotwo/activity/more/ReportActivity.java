/*
 * Shows the account's report and suspension status and the list of reports filed against it, and
 * lets a user under a timed suspension pay bail to end it. onCreate registers the shared billing
 * lifecycle, wires list clicks, paints a framed background, then calls loadReportInfo.
 * loadReportInfo posts getReportFullInfoV2.json, passes report_info to applyReportInfo and dt_list
 * to a new ReportInfoListAdapter. The bail button shows a price dialog whose yes button starts the
 * purchase. A successful purchase reaches requestBail on the UI thread, which posts
 * saveBailV1.json and redraws the stop state through updateStopState.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.billing.BillingClientLifecycle;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.OnBillingResultListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.com.dialog.MsgDtDialog;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.LoginUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 신고 관련 액티비티
 */
public class ReportActivity extends UbigNoActionBarActivity {

  /**
   * Holds the activity itself and is used as the Context for preferences, StoreM writes, toasts
   * and network checks.
   */
  private Context context = this;
  /**
   * Created in onCreate, so applyReportInfo and the progress bar calls need onCreate to have run
   * first.
   */
  private AQuery viewFinder;

  private ListView listView;
  /**
   * Null until a load returns a non-empty dt_list; each such load replaces it with a new adapter.
   */
  private ReportInfoListAdapter adapter;

  /**
   * Taken from the ApplicationClass singleton in initBillingClient; mOnClick uses it to launch the
   * bail purchase.
   */
  private BillingClientLifecycle billingClientLifecycle;

  /**
   * Static accessors let the bail callback reach this activity's private view
   * finder and context.
   */
  static AQuery getViewFinder(ReportActivity activity) {
    return activity.viewFinder;
  }

  static Context getActivityContext(ReportActivity activity) {
    return activity.context;
  }

  /**
   * Entry point for the bail callback to redraw the stop state after a bail response.
   */
  static void updateStopState(ReportActivity activity, JSONObject reportInfo) {
    activity.applyReportInfo(reportInfo);
  }

  /**
   * requestBail adds sub_type and info to the map returned here before posting it.
   */
  private Map getCommonParams() {
    return COMDATA.getComParam(context);
  }

  /**
   * Has three outcomes. A null object shows the no-report text. forever_stop shows the
   * permanent-stop state and returns early. Otherwise stop_end_minute decides between not stopped
   * and stopped with time left. Each outcome also writes the matching StoreM flags.
   */
  private void applyReportInfo(JSONObject jReportInfo) {
    if (jReportInfo == null) {
      viewFinder.id(R.id.txtHaveReportText).text(getString(R.string.report_item_doesnt_have));
      viewFinder.id(R.id.llSomeday).gone();
      // Both flags are set to false so that no earlier suspension value stays in StoreM when the
      // server sends no report info.
      StoreM.putBoolean(context, "nsijfrtmsoexmetpqeklwqcyqfv", false);
      StoreM.putBoolean(context, "wakomclxvromjsdxbheqoxlzagl", false);
      viewFinder.id(R.id.llHaveReport).gone();
      viewFinder.id(R.id.llBail).gone();
    } else {
      // The count defaults to 0 when the key is missing. It is stored before branching, so it is
      // saved even in the permanent case.
      int iReportCnt = jReportInfo.optInt("cnt", 0);
      StoreM.putInt(context, "iylixzvqcjmbmhtvpzvgsehzkxs", iReportCnt);

      // 계정 정지 여부
      boolean bForeverStop = jReportInfo.optBoolean("forever_stop", false);

      // 정지 남은 시간(분)
      long bail_start = jReportInfo.optLong("stop_end_minute", -1);

      // Only this branch sets the second flag to true, and it also saves forever_reason, which
      // defaults to an empty string.
      if (bForeverStop) {
        StoreM.putBoolean(context, "wakomclxvromjsdxbheqoxlzagl", true);

        String forever_reason = jReportInfo.optString("forever_reason", "");
        StoreM.putString(context, "sldqmtakrbkqsuqdldtjhathzao", forever_reason);
      }

      // 무기한 중지인 경우는 무기한 string으로
      if (bForeverStop) {
        viewFinder.id(R.id.txtHaveReportText).text(getString(R.string.forever));
        viewFinder.id(R.id.txtHaveReportText).textColor(ColorUtil
                .getColorAccent(this));
        viewFinder.id(R.id.llSomeday).gone();
        viewFinder.id(R.id.llHaveReport).gone();
        viewFinder.id(R.id.llBail).gone();
        // Returning here skips the txtReportCount update at the end, so a permanent stop leaves
        // the count text as it was.
        return;
      } else {
        viewFinder.id(R.id.llBail).visible();

        // Any value below 1 counts as not stopped. That covers 0, negatives and a missing key,
        // which yields the default -1.
        if (1 > bail_start) {
          // 정지 X
          StoreM.putBoolean(context, "nsijfrtmsoexmetpqeklwqcyqfv", false);
          StoreM.putBoolean(context, "wakomclxvromjsdxbheqoxlzagl", false);
          viewFinder.id(R.id.txtHaveReportText).text(getString(R.string.report_item_doesnt_have));
          viewFinder.id(R.id.llSomeday).gone();
          viewFinder.id(R.id.llHaveReport).gone();
        } else {
          // 정지 중
          StoreM.putBoolean(context, "nsijfrtmsoexmetpqeklwqcyqfv", true);
          // The remaining minutes are split for the some_days format. For example, 125 minutes
          // gives hour 2 and minute 5.
          long hour = bail_start / 60;
          long minute = bail_start % 60;

          String restDateTime = getString(R.string.some_days, hour, minute);

          viewFinder.id(R.id.llSomeday).visible();
          viewFinder.id(R.id.txtForeverStopText).text(restDateTime);
          viewFinder.id(R.id.txtHaveReportText).text(getString(R.string.forever));
          viewFinder.id(R.id.txtHaveReportText).textColor(ColorUtil
                  .getColorAccent(this));
        }
      }

      // Reached in both the not-stopped and timed-stop cases, and only when report info is
      // present.
      viewFinder.id(R.id.txtReportCount).text(getString(R.string.report_count, iReportCnt));
    }
  }

  // 신고 상태 가져오기 - getReportFullInfoV2.json
  private void loadReportInfo() {
    // Returns before the call is built or the progress bar shown whenever isConnectedNetwork
    // reports no connection.
    if (!UbigUtil.isConnectedNetwork(context, true)) {
      return;
    }

    // 계정 신고 정보 가져오기
    Call<JSONObject> call;

    call = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context)
            .create(RetrofitService.class).postWithAuth("getReportFullInfoV2.json", getCommonParams());

    // The bar is shown before enqueue, and both onResponse and onFailure hide it again.
    RetrofitUtil.showProgressBar((ProgressBar) viewFinder.id(R.id.prog).getView());

    // 서버와 연결하여 결과값을 받아오는 로직
    call.enqueue(new Callback<JSONObject>() {
      @Override
      public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // The bar is hidden first so that every early return below leaves it hidden.
        RetrofitUtil.hideProgressBar((ProgressBar) viewFinder.id(R.id.prog).getView());
        JSONObject jResp = response.body();

        // 결과값 object
        if (jResp == null) {
          // Retrofit leaves the body null for unsuccessful HTTP responses, so this also covers
          // server errors.
          SToast.show(context, getString(R.string.warn_negative_nw_errmsg), Toast.LENGTH_SHORT);
          return;
        }

        JSONObject jResultObj = jResp.optJSONObject("result");

        // An invalid-token flag logs the user out and skips the rest of the response.
        if (jResultObj.optBoolean(ConnResultKey.INVALID_FIREBASE_ID_TOKEN_B, false)) {
          LoginUtil.logoutWithProgress(ReportActivity.this, true);
          return;
        }

        // 신고 현황 데이터 받아오기
        JSONObject jReportInfo = jResultObj.optJSONObject("report_info");
        // A missing report_info yields null from optJSONObject, and applyReportInfo treats that as
        // having no reports.
        applyReportInfo(jReportInfo);

        // 신고 내역 데이터 받아오고, list adapter에 set해주기
        JSONArray jReportList = jResultObj.optJSONArray("dt_list");

        // When dt_list is absent or empty, the no-data view is shown and the current adapter is
        // left unchanged.
        if (jReportList == null || jReportList.length() == 0) {
          viewFinder.id(R.id.llNoData).visible();
        } else {
          viewFinder.id(R.id.llNoData).gone();

          setupAdapter(jReportList);
        }
      }

      @Override
      public void onFailure(Call<JSONObject> call, Throwable t) {
        RetrofitUtil.hideProgressBar((ProgressBar) viewFinder.id(R.id.prog).getView());
        CLog.d("network error reason:" + t.getMessage());
        SToast.show(context, getString(R.string.warn_network_failure), Toast.LENGTH_LONG);
      }
    });
  }

  /**
   * Must run before mOnClick can be used, because the bail button calls launchBillingFlow on the
   * field set here.
   */
  private void initBillingClient() {
    billingClientLifecycle = ApplicationClass.getInstance().getBillingClientLifecycle();
    // Registering as an observer ties the billing client to this activity's lifecycle events.
    getLifecycle().addObserver(billingClientLifecycle);

    billingClientLifecycle.setOnBillingResultListener(new OnBillingResultListener() {
      @Override
      public void success(String productId, String jsonStr) {
        // requestBail touches views and starts a network call, so it is posted to the UI thread
        // whatever thread the listener runs on.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            requestBail(productId, jsonStr);
          }
        });
      }

      @Override
      public void failure() {
        SToast.show(context, getString(R.string.warn_negative_nw_errmsg), Toast.LENGTH_SHORT);
      }
    });
  }

  // 보석금 결제 후 정지 해제 - saveBailV1.json
  private void requestBail(String subType, String info) {
    // subType receives the purchased product id and info the purchase JSON string from the billing
    // listener; both are sent as request parameters.
    if (!UbigUtil.isConnectedNetwork(context, true)) {
      return;
    }

    Map params = getCommonParams();
    params.put("sub_type", subType);
    params.put("info", info);

    Call<JSONObject> call = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context)
            .create(RetrofitService.class).postWithAuth("saveBailV1.json", params);

    RetrofitUtil.showProgressBar((ProgressBar) viewFinder.id(R.id.prog).getView());

    call.enqueue(new Callback<JSONObject>() {
      // The callback keeps its own reference to the activity and reads the view finder and context
      // through the static accessors.
      ReportActivity activity = ReportActivity.this;

      @Override
      public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        RetrofitUtil.hideProgressBar((ProgressBar) ReportActivity.getViewFinder(activity).id(R.id.prog).getView());
        JSONObject jResp = response.body();

        // 결과값 object
        if (jResp == null) {
          SToast.show(ReportActivity.getActivityContext(activity), activity.getString(R.string.warn_negative_nw_errmsg), Toast.LENGTH_SHORT);
          return;
        }

        JSONObject jResultObj = jResp.optJSONObject("result");

        if (jResultObj.optBoolean(ConnResultKey.INVALID_FIREBASE_ID_TOKEN_B, false)) {
          LoginUtil.logoutWithProgress(activity, true);
          return;
        }

        JSONObject r_bail_info = jResultObj.optJSONObject("r_bail_info");
        JSONObject report_info = jResultObj.optJSONObject("report_info");

        // Only r_bail_info.SUCCESS decides the outcome. On success, report_info from the same
        // response redraws the stop state; otherwise a generic error toast is shown.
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
        RetrofitUtil.hideProgressBar((ProgressBar) ReportActivity.getViewFinder(activity).id(R.id.prog).getView());
        CLog.d("network error reason:" + t.getMessage());
        SToast.show(ReportActivity.getActivityContext(activity), activity.getString(R.string.warn_network_failure), Toast.LENGTH_LONG);
      }
    });
  }

  /**
   * Every call builds a fresh adapter, so the list shows exactly the latest dt_list.
   */
  private void setupAdapter(JSONArray jReportList) {
    adapter = new ReportInfoListAdapter(context, jReportList);
    listView.setAdapter(adapter);
  }

  public void mOnClick(View v) {
    // Returns without handling the tap whenever UbigUtil.overlapTouch reports true.
    if(UbigUtil.overlapTouch()) return;

    switch (v.getId()) {
      case R.id.btnBail:
        // Returns without offering bail when LimitUtil.checkReportForeverStop reports true.
        if (LimitUtil.checkReportForeverStop(context)) {
          return;
        }

        // 구매 요청 절차~
        String sCountry = DeviceInfo.getDeviceCountries(context, true);
        String sPrice = "";
        if (CountryCode.KOREA.equals(sCountry)) {
          sPrice = "15000원";
        } else if (CountryCode.UNITEDSTATES.equals(sCountry)
                || CountryCode.CANADA.equals(sCountry)) {
          sPrice = "$7.5";
        } else if (CountryCode.INDIA.equals(sCountry)) {
          sPrice = "Rs.75";
        } else if (CountryCode.PHILIPPINESS.equals(sCountry)) {
          sPrice = "₱75";
        } else if (CountryCode.VIETNAM.equals(sCountry)) {
          sPrice = "₫150,000";
        } else if (CountryCode.JAPAN.equals(sCountry)) {
          sPrice = "¥750";
        }

        String sMsg;
        sMsg = getString(R.string.bail_coin_price, 10000);
        if (!"".equals(sPrice)) {
          sMsg = sMsg + "(" + sPrice + ")";
        }
        new HkDialog().showDialog(context, true
                , getString(R.string.bail_request_title)
                , sMsg
                , getString(R.string.yes)
                , new HkDialogOnClickListener() {
                  @Override
                  protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                    // The result of this purchase comes back through the listener set in
                    // initBillingClient: success calls requestBail and failure shows a toast.
                    billingClientLifecycle.launchBillingFlow(ReportActivity.this, "item_bail_01");
                    dialog.dismiss();
                  }
                }, getString(R.string.no), new HkDialogOnClickListener() {
                  @Override
                  protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                    dialog.dismiss();
                  }
                });
        break;
    }
  }

  @SuppressLint("MissingSuperCall")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The base class's two-argument onCreate is called instead of the framework one, hence the
    // lint suppression above.
    super.onCreate(savedInstanceState, this);
    setContentView(R.layout.activity_report);
    initToolbarWithHomeIcon(getString(R.string.report), R.drawable.main_bi);

    viewFinder = new AQuery(this);
    // viewFinder is created before initBillingClient and listView is looked up before
    // loadReportInfo, which is called last because its callbacks need both.
    initBillingClient();

    listView = (ListView) findViewById(R.id.listview);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped row's report_type (-1 if missing) and admin_reason to pick a dialog.
        // Types 110, 120, 130 and 210–250 open MsgDtDialog with the whole item. Types 300 and 900
        // show the translated text in an info dialog. Any other type does nothing.
        JSONObject jReportItem = adapter.getItem(position);

        int iReportType = jReportItem.optInt("report_type", -1);
        final String SADMIN = "admin_reason";
        String sAdminReason = jReportItem.optString(SADMIN, "");
        String sMsg = UbigUtil.transReportTypeStrByCode(context, iReportType, sAdminReason);

        // 메시지 상세를 보여주는 신고 유형
        if (iReportType == 110
                || iReportType == 120
                || iReportType == 130
                || iReportType == 220
                || iReportType == 230
                || iReportType == 240
                || iReportType == 250) {
          MsgDtDialog msgDtDialog = new MsgDtDialog(context, jReportItem);
          msgDtDialog.show();
        } else if (iReportType == 300) {
          UbigUtil.infoDialog(context, sMsg);
        } else if (iReportType == 900) {
          UbigUtil.infoDialog(context, sMsg);
        } else if (iReportType == 210
                || iReportType == 211) {
          MsgDtDialog msgDtDialog = new MsgDtDialog(context, jReportItem);
          msgDtDialog.show();
        }
      }
    });

    // 배경 생성
    SharedPreferences pref = PrefTheme.getPreferences(context);

    // Builds a fill with radius 20 on all four corners and a stroke 5 pixels wide. The stroke
    // color comes from the stored theme index, with dash width 5 and gap 0.
    GradientDrawable gd = new GradientDrawable();
    gd.setColor(UbigUtil.getColor(context, R.color.c_ff_fff8dc));
    float radius = 20;
    gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
    // The stored theme index defaults to -1 when unset, and that value is passed as is to
    // ThemeUtil.colorCornerStroke.
    int iSelectItem = pref.getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);
    int colorStroke = ThemeUtil.colorCornerStroke(iSelectItem);
    gd.setStroke(5, UbigUtil.getColor(context, colorStroke), 5, 0);
    UbigUtil.setBackground(findViewById(R.id.llCenter), gd);

    loadReportInfo();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar home icon closes the activity; other items go to the base class.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Binds each JSONObject in a JSONArray to a report_item row. A null array is replaced with an
   * empty one, so getCount returns 0.
   */
  public class ReportInfoListAdapter extends BaseAdapter {
    AQuery viewFinder;
    private Context context;
    private JSONArray items = null;

    public ReportInfoListAdapter(Context context, JSONArray items) {
      this.context = context;

      this.items = items;

      if (items == null) {
        this.items = new JSONArray();
      }

      viewFinder = new AQuery(context);
    }

    @Override
    public int getCount() {
      return this.items.length();
    }

    public JSONArray getItems() {
      return this.items;
    }

    public void setItems(JSONArray items) {
      this.items = items;
    }

    @Override
    public JSONObject getItem(int position) {
      // optJSONObject returns null for an out-of-range position or a non-object entry.
      return this.items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
      // Rows have no ids of their own, so the position serves as the id.
      return position;
    }

    class ViewHolder {
      public TextView txtDate = null;
      public TextView txtReportType = null;
      public View viewBottom = null;
    }

    private ReportInfoListAdapter.ViewHolder createViewHolder(View convertView) {
      ReportInfoListAdapter.ViewHolder holder = new ReportInfoListAdapter.ViewHolder();
      holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
      holder.txtReportType = (TextView) convertView.findViewById(R.id.txtReportType);
      holder.viewBottom = convertView.findViewById(R.id.viewBottom);
      return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      LayoutInflater vi;
      ReportInfoListAdapter.ViewHolder holder;

      // Rows are reused through a ViewHolder kept in the view's tag. A reused view without a tag
      // gets a new holder, which is not stored in the tag.
      if (convertView == null) {
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.report_item, parent, false);
        holder = createViewHolder(v);
        v.setTag(holder);
      } else {
        if (v.getTag() == null) {
          holder = createViewHolder(v);
        } else {
          holder = (ReportInfoListAdapter.ViewHolder) v.getTag();
        }
      }

      try {
        JSONObject jItem = (JSONObject) items.get(position);

        final String SDATE = "u_dt";

        // u_dt is read as a UTC time by HandkCalendar and shown as year-month-day-hour-minute
        // text.
        HandkCalendar hc1 = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, jItem.opt(SDATE));
        holder.txtDate.setText(hc1.getText_yyyyMMddhhmm(context));

        int iReportType = jItem.optInt("report_type", -1);

        final String SADMIN = "admin_reason";
        String sAdminReason = jItem.optString(SADMIN, "");

        String sReportType = UbigUtil.transReportTypeStrByCode(context, iReportType, sAdminReason);
        holder.txtReportType.setText(sReportType);

        // Only the last row shows viewBottom. For example, with 3 items, position 2 shows it and
        // positions 0 and 1 hide it.
        if (this.items.length() == position + 1) {
          holder.viewBottom.setVisibility(View.VISIBLE);
        } else {
          holder.viewBottom.setVisibility(View.GONE);
        }
      } catch (JSONException e) {
        // If items.get throws, the row's text fields are not set in this pass, and the view is
        // still returned.
        e.printStackTrace();
      }

      return v;
    }
  }
}
