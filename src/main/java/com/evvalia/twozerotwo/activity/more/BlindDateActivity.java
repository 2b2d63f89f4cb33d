/*
 * Shows a daily list of profiles from the server, lets the user send one message to a listed
 * profile or report it, and counts down the time left on the list. onCreate wires the views, adds
 * a header row and, on a fresh start, calls loadTodayTopList. Its response fills
 * BlindDateListAdapter and starts a StandDtCount timer that writes HH:MM:SS into timeView every
 * second. Clicking a row opens the send dialog unless that item already has send=true, and the
 * row's report button opens the report dialog. The adapter's JSONArray is the shared state: sends
 * flag items in it, reports remove items from it, and it is saved as a string and rebuilt across
 * recreation.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlindDateActivity extends UbigNoActionBarActivity {

    private Context context = this;

    /**
     * AQuery wrapper used to look up the progress_view bar shown around report requests.
     */
    private AQuery viewFinder = null;
    /**
     * The one running countdown; it is replaced on each list response and cancelled in onDestroy.
     */
    private StandDtCount countTimer = null;

    private ListView listView = null;
    private TextView timeView = null;
    private LinearLayout emptyView = null;

    protected final int initialSize = 1;
    private final int defaultSize = 1;

    /**
     * Guards loadTodayTopList against overlapping requests; it is set just before the call is
     * enqueued and cleared in both callbacks, so a second call while one is in flight returns at
     * once.
     */
    private boolean isRequesting = false;

    /**
     * Row backgrounds that getView cycles through by position modulo the list size; onCreate fills
     * it with five entries.
     */
    private ArrayList<Integer> backgroundResIds = null;

    /**
     * Posts the common parameters to checkAndGetTodayTopList.json and, on a SUCCESS result,
     * appends tt_list to the adapter and starts the countdown from limit_left_m. The hasScrolling
     * argument is not read.
     */
    private void loadTodayTopList(boolean hasScrolling) {
        if (isRequesting) return;//중복 요청 방어

        // The guard flag is not set when offline, so a later call can still go through.
        if (!UbigUtil.isConnectedNetwork(this.context, true)) {
            return;
        }

        isRequesting = true;

        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, this.context).create(RetrofitService.class);
        Call<JSONObject> call = retrofitService.postWithAuth("checkAndGetTodayTopList.json", getComParam());

        // The progress shown here is closed in both onResponse and onFailure.
        ApplicationClass.getInstance().progressON(this, "", false);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Cleared before any early return below, so one bad response does not block later
                // requests.
                isRequesting = false;
                ApplicationClass.getInstance().progressOFF();

                // Each failure stage (no body, no result object, SUCCESS false) shows its own
                // toast and leaves the list and timer unchanged.
                JSONObject rpr = response.body();

                if (rpr == null) {
                    SToast.show(BlindDateActivity.this.context, BlindDateActivity.this.getString(2131886493), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject result = rpr.optJSONObject("result");

                if (result == null) {
                    SToast.show(BlindDateActivity.this.context, BlindDateActivity.this.context.getString(2131886492), Toast.LENGTH_SHORT);
                    return;
                }

                boolean isSuccess = result.optBoolean("SUCCESS", false);

                if (!isSuccess) {
                    SToast.show(BlindDateActivity.this.context, BlindDateActivity.this.context.getString(2131886970), Toast.LENGTH_SHORT);
                    return;
                }

                JSONArray tt_list = result.optJSONArray("tt_list");

                // A missing tt_list and an empty one both show the empty view; only a non-empty
                // array reaches appendItems.
                if (tt_list != null) {
                    if (tt_list.length() == 0) {
                        BlindDateActivity.this.emptyView.setVisibility(View.VISIBLE);
                    } else {
                        appendItems(tt_list);
                    }
                } else {
                    BlindDateActivity.this.emptyView.setVisibility(View.VISIBLE);
                }

                // A missing limit_left_m becomes 0, which gives a non-positive duration, so the
                // timer finishes as soon as it starts and clears timeView.
                long limitLeftMinutes = result.optLong("limit_left_m", 0);

                // Example: limit_left_m 90 gives an end time 90 minutes after the first
                // Calendar.getInstance(). The start time is read afterward, so rdMillis comes out
                // near 5,400,000 ms, less the few milliseconds between the two reads.
                Calendar calTodayTopEndTime = TimeUtil.getCalendarByAddMinutes(Calendar.getInstance(), (int) limitLeftMinutes);
                long endTimeMillis = calTodayTopEndTime.getTimeInMillis();
                long startTimeMillis = Calendar.getInstance().getTimeInMillis();

                long rdMillis = endTimeMillis - startTimeMillis;

                // Cancelling the previous timer first keeps two timers from writing to timeView at
                // once.
                if (countTimer != null) {
                    countTimer.cancel();
                    countTimer = null;
                }
                // Ticks every 1000 ms, so the shown seconds step down once per second.
                countTimer = new StandDtCount(rdMillis, 1000);
                countTimer.start();
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                isRequesting = false;
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(BlindDateActivity.this.context, BlindDateActivity.this.getString(2131886343), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Appends to the adapter's existing array rather than replacing it, then redraws the list.
     */
    private void appendItems(JSONArray items) {
        BlindDateListAdapter adapter = obtainAdapter();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
    }

    ///### Adapter 설정
    public BlindDateListAdapter adapter = null;

    /**
     * Installs a new adapter over the given array: an empty one on a fresh start, or the restored
     * array after recreation.
     */
    private void initAdapter(JSONArray items) {
        adapter = new BlindDateListAdapter(this.context, items);
        this.listView.setAdapter(adapter);
    }

    /**
     * Falls back to the ListView's adapter only when the field is still null.
     */
    private BlindDateListAdapter obtainAdapter() {
        if (adapter == null) {
            adapter = (BlindDateListAdapter) listView.getAdapter();
        }

        return adapter;
    }

    /**
     * CountDownTimer that writes the remaining time into timeView on every tick and blanks it when
     * the time runs out.
     */
    class StandDtCount extends CountDownTimer {
        public StandDtCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            BlindDateActivity.this.timeView.setText("");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            BlindDateActivity.this.timeView.setText(formatTimeForCount(millisUntilFinished));
        }

        /**
         * 밀리세컨으로 제공된 데이터를 HH:MM:SS으로 바꿔서 반환
         */
        public String formatTimeForCount(long millisUntilFinished) {
            // Example: 3,725,000 ms gives 3725 s, 62 min and 1 h; the remainders leave 5 s and 2
            // min, so the result is "01:02:05". Hours are not wrapped, so 100 hours prints as
            // "100".
            long sTimeSeconds = millisUntilFinished / 1000;
            long sTimeMinutes = sTimeSeconds / 60;
            long sTimeHours = sTimeMinutes / 60;
            sTimeSeconds = sTimeSeconds % 60;
            sTimeMinutes = sTimeMinutes % 60;

            String sTime = "";

            // Each part below 10 gets a leading zero, so minutes and seconds always take two
            // digits.
            if (sTimeHours < 10) {
                sTime += "0" + sTimeHours;
            } else {
                sTime += sTimeHours;
            }
            sTime += ":";

            if (sTimeMinutes < 10) {
                sTime += "0" + sTimeMinutes;
            } else {
                sTime += sTimeMinutes;
            }
            sTime += ":";

            if (sTimeSeconds < 10) {
                sTime += "0" + sTimeSeconds;
            } else {
                sTime += sTimeSeconds;
            }

            return sTime;
        }
    }

    /**
     * Adapter over a JSONArray of profile objects. The save, send and report code all read the
     * array it holds, so replacing it through setItems changes what they see.
     */
    public class BlindDateListAdapter extends BaseAdapter {
        private Context context;
        private JSONArray items = null;

        public BlindDateListAdapter(Context context, JSONArray items) {
            this.context = context;
            // A null array becomes an empty one, so getCount and addItems never see null.
            this.items = items == null ? new JSONArray() : items;
        }

        /**
         * Adds each entry of the new array to the end of the held array, changing that array in
         * place.
         */
        public void addItems(JSONArray newArrJaItems) {
            for (int i = 0; i < newArrJaItems.length(); i++) {
                items.put(newArrJaItems.optJSONObject(i));
            }
        }

        /**
         * Reads index arg0 - 1 because the positions passed from onItemClick count the header row
         * added in onCreate; position 1, the first profile row, maps to items index 0. On a
         * JSONException the trace is printed and null is returned.
         */
        @Override
        public JSONObject getItem(int arg0) {
            JSONObject jo = null;

            try {
                jo = (JSONObject) items.get(arg0 - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jo;
        }

        @Override
        public long getItemId(int arg0) {
            // Uses the position itself as the id.
            return arg0;
        }

        @Override
        public int getCount() {
            return items.length();
        }

        public JSONArray getItems() {
            return items;
        }

        public void setItems(JSONArray items) {
            this.items = items;
        }

        /**
         * A recycled view reuses the ViewHolder stored in its tag. A recycled view without a tag
         * gets a new holder, which is not stored back.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(2131492957, parent, false);
                holder = createViewHolder(view);
                view.setTag(holder);
            } else {
                if (view.getTag() == null) {
                    holder = createViewHolder(view);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
            }

            try {
                // Here position is the item's own index in items, without the header offset that
                // getItem applies.
                JSONObject obj = (JSONObject) items.get(position);

                final int tIds = obj.optInt("t_ids", -1);

                String strPhotoUrl = obj.optString("photo", "");
                strPhotoUrl = UbigUtil.getProfileImgUrl(strPhotoUrl);
                int age = obj.optInt("age", -1);
                String strLocation = obj.optString("local", "");
                // Missing fields fall back to -1 for age, an empty location and 30 for gender
                // before UbigUtil builds the info line.
                int strGender = obj.optInt("gender", 30);

                String strUserInfo = UbigUtil.getStrUserInfo(this.context, age, strLocation, strGender);

                holder.txtUserInfo.setText(strUserInfo);

                holder.txtFavType.setText(BlindDateActivity.this.getString(2131886511) + ":" + UbigUtil.getFavTypeStr(this.context, obj.optString("fav_type", "")));

                // Cycles the backgrounds: with five entries, position 7 uses index 7 % 5 = 2,
                // while positions 0 to 4 use their own index.
                int pos = position >= BlindDateActivity.this.backgroundResIds.size() ? position % BlindDateActivity.this.backgroundResIds.size() : position;

                view.setBackgroundResource(BlindDateActivity.this.backgroundResIds.get(pos));

                Picasso mPicasso = PicassoUtil.getPicasso(this.context);
                // The row's current background is the placeholder while the photo loads.
                mPicasso.load(strPhotoUrl).placeholder(view.getBackground()).error(2131231011).into(holder.ivPhoto);

                // tIds is captured on each bind, so the listener on a recycled view reports the
                // item it currently shows.
                holder.llReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showReportDialog(tIds);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Looks up the four child views once, so that getView can reuse them through the tag.
         */
        private ViewHolder createViewHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.txtUserInfo = v.findViewById(R.id.txt_user_info);
            holder.txtFavType = v.findViewById(R.id.txt_fav_type);
            holder.ivPhoto = v.findViewById(R.id.iv_photo);
            holder.llReport = v.findViewById(R.id.ll_report);
            return holder;
        }

        class ViewHolder {
            public TextView txtUserInfo = null;
            public TextView txtFavType = null;

            public ImageView ivPhoto = null;

            public LinearLayout llReport = null;
        }
    }

    /**
     * FLAG_SECURE is set before the content view, which keeps the window out of screenshots and
     * off non-secure displays.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState, this);
        setContentView(2131492896);

        String strTitle = getString(2131886366);
        initToolbarWithHomeIcon(strTitle, 2131231047);

        this.viewFinder = new AQuery(this);

        // getView picks from these in this order, so the order decides the repeating row pattern.
        this.backgroundResIds = new ArrayList<>();
        this.backgroundResIds.add(2131099791);
        this.backgroundResIds.add(2131099792);
        this.backgroundResIds.add(2131099793);
        this.backgroundResIds.add(2131099794);
        this.backgroundResIds.add(2131099795);

        this.listView = findViewById(R.id.lv);
        this.timeView = findViewById(R.id.txt_time);
        this.emptyView = findViewById(R.id.no_data);

        // Rows already marked send show an info dialog instead of a second send. The click is
        // dropped when UbigUtil.overlapTouch returns true.
        this.listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UbigUtil.overlapTouch()) {
                    return;
                }
                // position counts the header row, and getItem subtracts one to reach the item.
                JSONObject jo = BlindDateActivity.this.obtainAdapter().getItem(position);

                boolean send = jo.optBoolean("send", false);

                if (send) {
                    UbigUtil.infoDialog(BlindDateActivity.this.context,
                            BlindDateActivity.this.getString(2131886895),
                            BlindDateActivity.this.getString(2131886368));
                } else {
                    sendMsg(BlindDateActivity.this.context, jo);
                }
            }
        });

        TextView txt_limit = findViewById(R.id.txt_limit);
        // The limit text is formatted with the number 5 as its argument.
        txt_limit.setText(getString(2131886369, 5));

        // This view is added as a non-selectable header, which is why the positions passed to
        // onItemClick are one higher than the item indexes.
        LinearLayout footer = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131493011, null);
        this.listView.addHeaderView(footer, null, false);

        // Only a fresh start builds an empty adapter and loads from the server; on recreation the
        // list comes from onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            initAdapter(new JSONArray());
            this.isRequesting = false;
            loadTodayTopList(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }//onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home icon closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }//onOptionsItemSelected

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from reaching timeView after the activity is destroyed.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the adapter from the "save_ja" string written by onSaveInstanceState. An empty
     * saved array shows the empty view instead, and JSON that fails to parse is rethrown as a
     * RuntimeException.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            String saveJa = savedInstanceState.getString("save_ja");

            if (saveJa != null) {
                try {
                    JSONArray ja = new JSONArray(saveJa);

                    if (ja.length() != 0) {
                        initAdapter(ja);
                    } else {
                        this.emptyView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Stores the adapter's whole array as a JSON string so the list can be rebuilt without another
     * request.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        BlindDateListAdapter adapter = this.adapter;
        if (adapter != null) {
            JSONArray items = adapter.getItems();
            if (items != null) {
                outState.putString("save_ja", items.toString());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 메시지 보내기 플로우
     */
    public void sendMsg(Context context, JSONObject jo) {
        // No request starts here; the message is sent only after the user confirms in the dialog.
        showSendDialog(context, jo);
    }

    ///## #1 메시지 전송 다이얼로그
    private void showSendDialog(final Context context, JSONObject jo) {
        // A missing t_ids gives -2 here, while the success loop reads a missing t_ids on list
        // items as -1, so those two never match.
        final int ttIds = jo.optInt("t_ids", -2);
        final String ttoId = jo.optString("t_o_id", "");

        String strPhotoUrl = jo.optString("photo", "");
        strPhotoUrl = UbigUtil.getProfileImgUrl(strPhotoUrl);
        int nAge = jo.optInt("age", -1);
        String strLocation = jo.optString("local", "");
        int nGender = jo.optInt("gender", 30);
        String strUserInfo = UbigUtil.getStrUserInfo(context, nAge, strLocation, nGender);

        new HkDialog().showViewTodayTopSendDialog(context, strUserInfo, strPhotoUrl, new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle data) {
                // A null Bundle is ignored and the dialog stays open.
                if (null == data) {
                    return;
                }

                String strMsg = data.getString("msg");

                dialog.dismiss();

                // The request takes the common parameters plus country code, recipient ids,
                // message and send_type 220, then the user-info fields built from stored values.
                String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

                Map<String, Object> comParam = COMDATA.getComParam(context);
                comParam.put("country_code", countryCode);
                comParam.put("to_ids", ttIds);
                comParam.put("to_o_id", ttoId);
                comParam.put("msg", strMsg);
                comParam.put("send_type", 220);

                Map<String, Object> m = UbigUtil.getParamsUserInfoForMsg(StoreM.getString(context, "xegbpvrmjzkwufmcbszizortfmi", ""),
                        StoreM.getInt(context, "fijnnyuekbgyvqybowevvigqthu", -1),
                        StoreM.getString(context, "ildxjalxyuqatkxajnzcjkgijol", ""),
                        StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1));

                comParam.putAll(m);

                // This progress is closed in both callbacks.
                ApplicationClass.getInstance().progressON(BlindDateActivity.this, BlindDateActivity.this.getString(2131886899), false);

                RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
                Call<JSONObject> call = retrofitService.postWithAuth("sendMsgV2.json", comParam);
                call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        ApplicationClass.getInstance().progressOFF();

                        JSONObject rpr = response.body();
                        // A missing body or result returns without a toast; only SUCCESS false
                        // shows an error.
                        if (rpr == null) {
                            return;
                        }

                        JSONObject result = rpr.optJSONObject("result");
                        if (result == null) {
                            return;
                        }

                        boolean isSuccess = result.optBoolean("SUCCESS", false);

                        if (!isSuccess) {
                            SToast.show(context, context.getString(2131886493), Toast.LENGTH_SHORT);
                            return;
                        }

                        SToast.show(context, context.getString(2131886768), Toast.LENGTH_SHORT);

                        // Marks every item whose t_ids matches the recipient as sent, so a later
                        // click on it shows the info dialog instead of sending again.
                        BlindDateListAdapter adapter = BlindDateActivity.this.adapter;

                        if (adapter != null) {
                            JSONArray ja = adapter.getItems();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.optJSONObject(i);

                                int ids = jo.optInt("t_ids", -1);

                                if (ttIds == ids) {
                                    try {
                                        jo.put("send", true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    CLog.d("----send 변경 됨");
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable throwable) {
                        ApplicationClass.getInstance().progressOFF();
                        CLog.d("network error reason:" + throwable.getMessage());
                        SToast.show(context, context.getString(2131886343), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Returns the map from COMDATA.getComParam for this context, which the list request sends as
     * is.
     */
    private Map getComParam() {
        return COMDATA.getComParam(this.context);
    }

    /**
     * Adds country_code, reported_ids and reason to the common parameters.
     */
    private Map buildReportParams(int ttIds, String strReason) {
        String countryCode = StoreM.getString(this.context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

        Map<String, Object> comParam = COMDATA.getComParam(this.context);
        comParam.put("country_code", countryCode);
        comParam.put("reported_ids", ttIds);
        comParam.put("reason", strReason);

        return comParam;
    }

    /**
     * Posts a report to reportBlindDate.json while the progress_view bar is shown. On success,
     * items whose t_ids equals the returned data.ids are removed from the list.
     */
    private void reportBlindDate(int ttIds, String strReason) {

        if (!UbigUtil.isConnectedNetwork(this.context, true)) {
            return;
        }

        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, this.context).create(RetrofitService.class);
        Call<JSONObject> call = retrofitService.postWithAuth("reportBlindDate.json", buildReportParams(ttIds, strReason));

        // Each callback looks up the bar again instead of reusing this reference.
        ProgressBar progressBar = (ProgressBar) ((AQuery) this.viewFinder.id(R.id.progress_view)).getView();
        RetrofitUtil.showProgressBar(progressBar);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ProgressBar progressBar = (ProgressBar) ((AQuery) BlindDateActivity.this.viewFinder.id(R.id.progress_view)).getView();
                RetrofitUtil.hideProgressBar(progressBar);

                JSONObject rpr = response.body();
                if (rpr == null) {
                    SToast.show(BlindDateActivity.this.context, BlindDateActivity.this.getString(2131886493), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject result = rpr.optJSONObject("result");
                if (result == null) {
                    SToast.show(BlindDateActivity.this.context, BlindDateActivity.this.getString(2131886492), Toast.LENGTH_SHORT);
                    return;
                }

                boolean isSuccess = result.optBoolean("SUCCESS", false);

                // Only the "duplication" ResultMsg has a message; any other failure returns
                // without a toast.
                if (!isSuccess) {
                    String errorMsg = "";

                    String strResultMsg = result.optString("ResultMsg", "");
                    switch (strResultMsg) {
                        case "duplication":
                            errorMsg = BlindDateActivity.this.getString(2131886870);
                            break;
                    }

                    if (!errorMsg.isEmpty()) {
                        SToast.show(BlindDateActivity.this.context, errorMsg, Toast.LENGTH_SHORT);
                    }
                    return;
                }

                JSONObject data = result.optJSONObject("data");
                int ids = data.optInt("ids", -1);

                BlindDateListAdapter adapter = BlindDateActivity.this.adapter;

                if (adapter != null) {
                    JSONArray ja = adapter.getItems();
                    // Builds a new array without the reported item and swaps it into the adapter,
                    // so saved state and later sends see the shorter list. Example: items with
                    // t_ids 3, 7 and 9 and a returned ids of 7 leave 3 and 9.
                    JSONArray arrJaCache = new JSONArray();

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.optJSONObject(i);

                        int tIds = jo.optInt("t_ids", -1);

                        if (ids == tIds) {
                            continue;
                        }
                        arrJaCache.put(jo);
                    }

                    // When no items remain, the empty view is shown; the empty array is still set
                    // on the adapter.
                    if (arrJaCache.length() == 0) {
                        BlindDateActivity.this.emptyView.setVisibility(View.VISIBLE);
                    }

                    adapter.setItems(arrJaCache);
                    adapter.notifyDataSetChanged();
                }
                SToast.show(BlindDateActivity.this.context, BlindDateActivity.this.getString(2131886872), Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                ProgressBar progressBar = (ProgressBar) ((AQuery) BlindDateActivity.this.viewFinder.id(R.id.progress_view)).getView();
                RetrofitUtil.hideProgressBar(progressBar);
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(BlindDateActivity.this.context, BlindDateActivity.this.getString(2131886343), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Opens the report dialog for one item. On confirm it strips line separators from the reason,
     * calls reportBlindDate and dismisses the dialog.
     */
    private void showReportDialog(final int ttIds) {

        new HkDialog().showViewComReportDialog(this.context, getString(2131886266), new HkDialogOnClickListener() {

            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle data) {
                if (data == null) return;

                String strReason = data.getString("reason");
                // Line breaks typed into the reason are removed, so it is sent as a single line.
                strReason = strReason.replaceAll(System.getProperty("line.separator"), "");

                reportBlindDate(ttIds, strReason);//신고 프로세스

                dialog.dismiss();
            }
        });
    }
}
