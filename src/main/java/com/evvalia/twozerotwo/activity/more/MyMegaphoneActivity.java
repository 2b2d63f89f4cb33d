/*
 * Shows the signed-in user's megaphone posts from the server in a list and lets the user delete
 * them. onCreate calls loadMegaphones, which posts to getMyMegaphoneListV2.json and hands the
 * returned "list" array to a new MyMegaphoneListAdapter. A row's delete button sends premium users
 * straight to the confirm dialog; other users first go through checkDelete, which asks the server
 * whether deletion is allowed yet. Confirming calls requestDelete, and on success the adapter
 * marks the matching row as deleted ("U") in place. The refresh menu item reruns loadMegaphones,
 * which replaces the adapter with a fresh one.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMegaphoneActivity extends UbigNoActionBarActivity {

    /**
     * AQuery bound to this activity, used to find and toggle the pbLoading progress bar and the
     * error_view in the activity layout.
     */
    private AQuery stateView;
    /**
     * The activity itself, kept as a field so the anonymous callbacks can reach it through
     * MyMegaphoneActivity.this.context.
     */
    private Context context = this;

    private ListView listView;

    /**
     * Set by bindAdapter; stays null until the first list response arrives, which is why
     * requestDelete checks it before use.
     */
    private MyMegaphoneListAdapter adapter;

    /**
     * Group id given to the refresh item; onOptionsItemSelected only looks at refreshMenuId inside
     * this group.
     */
    protected final int menuGroupId = 1;
    protected final int noneIndex = 0;
    protected final int refreshMenuId = 100;

    /**
     * The lint warning is suppressed because onCreate calls the base class's two-argument onCreate
     * rather than the one-argument platform method.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_my_megaphone);

        initToolbarWithHomeIcon(getString(R.string.content_description_my_megaphone_list), R.drawable.ic_more_megaphone_black);

        stateView = new AQuery(this);

        listView = (ListView) findViewById(R.id.listView);

        // The list is fetched once at creation; afterwards only the refresh menu item fetches it
        // again.
        loadMegaphones();
    }

    private void loadMegaphones(){
        // The second argument is passed as true to isConnectedNetwork; when there is no connection
        // the method returns before any request is built or any progress bar is shown.
        boolean isConnectedNetwork = UbigUtil.isConnectedNetwork(context, true);
        if (!isConnectedNetwork) return;

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> retrofitCall = service.postWithAuth("getMyMegaphoneListV2.json", buildListParams());

        // The progress bar is shown before enqueue and hidden first thing in both onResponse and
        // onFailure, so each finished request hides it once.
        RetrofitUtil.showProgressBar((ProgressBar) stateView.id(R.id.pbLoading).getView());
        retrofitCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.pbLoading).getView());

                // Retrofit's body() is null for a non-2xx response, so server errors land in this
                // network-error branch as well as empty bodies.
                JSONObject result = response.body();
                if(result == null){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.msg_network_error), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject jsonResultData = result.optJSONObject("result");
                // A missing "result" object or a missing "list" array both show the no-more-list
                // toast and leave the current adapter and error view unchanged.
                if(jsonResultData == null){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.msg_no_more_list), Toast.LENGTH_SHORT);
                    return;
                }

                JSONArray jsonArrayList = jsonResultData.optJSONArray("list");
                if(jsonArrayList == null){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.msg_no_more_list), Toast.LENGTH_SHORT);
                    return;
                }

                // An empty list shows the error view and binds an empty adapter.
                // Only a non-empty list hides it and shows the rows.
                if(jsonArrayList.length() == 0){
                    showList(jsonArrayList);
                    stateView.id(R.id.error_view).visible();
                    return;
                }else{
                    stateView.id(R.id.error_view).gone();
                }

                showList(jsonArrayList);
            }

            @Override
            public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.pbLoading).getView() );
                // Transport failures, such as no route or a timeout, arrive here rather than in
                // onResponse; the message is only logged and a long toast is shown.
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(MyMegaphoneActivity.this.context, getString(R.string.msg_network_error), Toast.LENGTH_LONG);
                return;
            }
        });
    }

    /**
     * 서버 체크 파라메터 만들기
     * @param no 확성기 no
     */
    private Map buildCheckParams(int no){
        // Starts from the common parameter map from COMDATA and adds the megaphone number under
        // "no"; buildDeleteParams builds the same shape for the delete endpoint.
        Map<String, Object> params = COMDATA.getComParam(context);
        params.put("no", no);
        return params;
    }

    /**
     * 서버 삭제 요청 파라메터 만들기
     * @param no 확성기 no
     */
    private Map buildDeleteParams(int no){
        Map<String, Object> params = COMDATA.getComParam(context);
        params.put("no", no);
        return params;
    }

    /**
     * 서버 목록 요청 파라메터 만들기
     */
    private Map buildListParams(){
        // The list request needs only the common parameters, with no paging or filter keys added.
        Map<String, Object> params = COMDATA.getComParam(context);
        return params;
    }

    private void showList(JSONArray jsonArrayList){
        bindAdapter(jsonArrayList);
    }

    /**
     * A new adapter is created on every load, so rows marked deleted locally are replaced by
     * whatever the server returns next.
     */
    private void bindAdapter(JSONArray jsonArrayList) {
        adapter = new MyMegaphoneListAdapter(context, jsonArrayList);
        listView.setAdapter(adapter);
    }

    /**
     * Asks the server whether a megaphone may be deleted yet; used only for non-premium users from
     * the row's delete button.
     */
    protected void checkDelete(int no) {
        boolean isConnectedNetwork = UbigUtil.isConnectedNetwork(context, true);
        if (!isConnectedNetwork) return;

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> retrofitCall = service.postWithAuth("checkDeleteMyMegaphone.json", buildCheckParams(no));

        // Unlike the list and delete requests, this check uses the application-wide progress
        // overlay, which is turned off at the start of both callbacks.
        ApplicationClass.getInstance().progressON(this, "", false);
        retrofitCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
                ApplicationClass.getInstance().progressOFF();

                JSONObject result = response.body();

                if(result == null){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.megaphone_delete_request_error), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject jsonResultData = result.optJSONObject("result");
                if(jsonResultData == null){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.msg_no_more_list), Toast.LENGTH_SHORT);
                    return;
                }

                // optBoolean with a false default treats a missing or non-boolean SUCCESS the same
                // as an explicit false.
                if(!jsonResultData.optBoolean("SUCCESS", false)){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.megaphone_delete_request_error), Toast.LENGTH_SHORT);
                    return;
                }

                // last_minute defaults to 0 when absent, which falls into the within-a-day branch.
                long lastMinute = jsonResultData.optLong("last_minute");
                // 1440 is the number of minutes in a day, so the post counts as too recent while
                // lastMinute is below 1439. Example: lastMinute 100 gives 100 + 1 = 101 < 1440,
                // and the time when deletion opens is now plus 1440 - 100 - 1 = 1339 minutes.
                if(lastMinute + 1 < 1440){
                    //1일 이내

                    Calendar calendar = TimeUtil.getCalendarByAddMinutes(Calendar.getInstance(), (1440 - (int)lastMinute) - 1);
                    // The computed time is shown in the device's local zone, formatted as
                    // year-month-day hour-minute for the dialog message.
                    HandkCalendar handkCalendar = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE, calendar.getTimeInMillis());

                    // The dialog has an OK button that only dismisses it, a null middle button
                    // pair, and a purchase button that opens the premium info dialog before
                    // dismissing.
                    new HkDialog().showDialog(context, true,
                            getString(R.string.setting_delete_megaphone), getString(R.string.megaphone_delete_r_error, handkCalendar.getText_yyyyMMddhhmm(context)),
                            getString(R.string.ok)
                            , new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                                    dialog.dismiss();
                                }
                            }
                            , null
                            , null
                            , getString(R.string.megaphone_purchase)
                            , new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog dialog, Bundle bundle) {

                                    showPremiumInfoDialog();
                                    dialog.dismiss();
                                }
                            }
                    );
                }else{
                    // Once a day has passed, the server's r_no, or -1 when it is absent, is passed
                    // to the normal confirm dialog.
                    int r_no = jsonResultData.optInt("r_no", -1);

                    showDeleteMegaphoneInfoDialog(r_no);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(MyMegaphoneActivity.this.context, getString(R.string.msg_network_error), Toast.LENGTH_SHORT);
                return;
            }
        });
    }

    /**
     * Sends the actual delete for megaphone no; reached only from the confirm button in
     * showDeleteMegaphoneInfoDialog.
     */
    protected void requestDelete(int no) {
        boolean isConnectedNetwork = UbigUtil.isConnectedNetwork(context, true);
        if (!isConnectedNetwork) return;

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> retrofitCall = service.postWithAuth("deleteMyMegaphone.json", buildDeleteParams(no));

        RetrofitUtil.showProgressBar((ProgressBar) stateView.id(R.id.pbLoading).getView());
        retrofitCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.pbLoading).getView());

                JSONObject result = response.body();
                if(result == null){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.megaphone_delete_request_error), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject jsonResultData = result.optJSONObject("result");
                if(jsonResultData == null){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.msg_no_more_list), Toast.LENGTH_SHORT);
                    return;
                }

                if(!jsonResultData.optBoolean("SUCCESS", false)){
                    SToast.show(MyMegaphoneActivity.this.context, getString(R.string.megaphone_delete_request_error), Toast.LENGTH_SHORT);
                    return;
                }

                // The row is updated using the r_no echoed by the server, not the requested no; -1
                // means the key was absent and nothing changes.
                int r_no = jsonResultData.optInt("r_no", -1);
                if(r_no != -1){
                    // adapter can still be null if no list response has been bound yet.
                    if(adapter != null) {
                        adapter.deleteMegaphoneByUser(r_no);
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.pbLoading).getView());

                CLog.d("network error reason:" + t.getMessage());
                SToast.show(MyMegaphoneActivity.this.context, getString(R.string.msg_network_error), Toast.LENGTH_SHORT);
                return;
            }
        });
    }

    /**
     * Binds the JSON array of megaphones to list rows, choosing a status label, the delete button
     * and the admin message from each item's "approval" and "admin_modify" values.
     */
    public class MyMegaphoneListAdapter extends BaseAdapter {

        AQuery stateView;
        private Context context;
        private JSONArray items = null;

        public MyMegaphoneListAdapter(Context context, JSONArray jsonArrayList) {
            this.context = context;
            // A null array becomes an empty one so getCount and the delete loop work before any
            // data exists.
            this.items = jsonArrayList==null ? new JSONArray() : jsonArrayList;

            stateView = new AQuery(this.context);
        }

        public void setItems(JSONArray jsonArrayList) {
            this.items = jsonArrayList;
        }

        public JSONArray getItems(){
            return this.items;
        }

        /**
         * 확성기삭제
         */
        public void deleteMegaphoneByUser(int r_no) {
            // Every item whose "no" equals r_no is changed to approval "U" and the list is
            // redrawn, so getView then shows the deleted status and hides that row's delete
            // button; there is no break, so duplicates are all marked.
            for(int i=0; i<items.length(); i++){
                JSONObject item = items.optJSONObject(i);
                if(r_no == item.optInt("no", -1)){
                    try {
                        item.put("approval", "U");
                        items.put(i, item);
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and tagged with their holder; a recycled view without a tag
            // gets a fresh holder that is not stored, so it is rebuilt every time that view is
            // reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.component_my_megaphone_list_item, parent, false);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                if(convertView.getTag()==null){
                    holder = createViewHolder(convertView);
                }else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            try {
                JSONObject item = (JSONObject) items.get(position);

                // c_dt is read as a UTC value and displayed as month-day hour-minute.
                HandkCalendar handkCalendar = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, item.opt("c_dt"));
                holder.txtDate.setText(handkCalendar.getText_Mdhhmm(this.context));
                holder.txtContent.setText(item.optString("content", ""));
                String approval = item.optString("approval", "");

                String adminMsg = item.optString("msg_by_admin", "");
                String txtStatus = "";

                // Approval "C" and "U" rows hide the delete button; only "C" and admin_modify rows
                // keep their msg_by_admin text, because the "U" and default branches clear it.
                if("C".equals(approval)){
                    txtStatus = getString(R.string.megaphone_status_complete);
                    holder.txtStatus.setTextColor(ColorUtil.getColorAccent((Activity) context));
                    holder.iBtnDelete.setVisibility(View.GONE);
                }else if("U".equals(approval)){
                    txtStatus = getString(R.string.megaphone_status_delete);
                    holder.txtStatus.setTextColor(ColorUtil.getColorAccent((Activity) context));
                    holder.iBtnDelete.setVisibility(View.GONE);
                    adminMsg = "";
                }else if(item.optBoolean("admin_modify")){
                    txtStatus = getString(R.string.megaphone_status_modify);
                    holder.txtStatus.setTextColor(ColorUtil.getColorAccent((Activity) context));
                    holder.iBtnDelete.setVisibility(View.VISIBLE);
                    holder.iBtnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's own "no" is used as the id for both the check and the
                            // delete flow.
                            final int r_no = item.optInt("no");

                            // Premium users skip the server-side time check and go straight to the
                            // confirmation dialog.
                            if(((ApplicationClass) getApplication()).isPremium()){
                                // 다이얼로그 공통으로..
                                showDeleteMegaphoneInfoDialog(r_no);
                            }else{
                                checkDelete(r_no);
                            }
                        }
                    });
                }else{
                    adminMsg = "";
                    txtStatus = "";
                    holder.iBtnDelete.setVisibility(View.VISIBLE);
                    holder.iBtnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int r_no = item.optInt("no");
                            if(((ApplicationClass) getApplication()).isPremium()){

                                // 다이얼로그 공통으로..
                                showDeleteMegaphoneInfoDialog(r_no);
                            }else{
                                checkDelete(r_no);
                            }
                        }
                    });
                }

                // Both the text and the container visibility are set in every call, because
                // recycled rows could otherwise keep a previous row's message.
                if(!"".equals(adminMsg)) {
                    holder.llAdminMsg.setVisibility(View.VISIBLE);
                    holder.txtAdminMsg.setText(adminMsg);
                }else{
                    holder.txtAdminMsg.setText("");
                    holder.llAdminMsg.setVisibility(View.GONE);
                }
                holder.txtStatus.setText(txtStatus);

                // Only the last row shows viewBottom; for a list of 3, position 2 matches 3 == 2 +
                // 1.
                if(items.length()==position+1) {
                    holder.viewBottom.setVisibility(View.VISIBLE);
                }else{
                    holder.viewBottom.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Looks up each child view once so later getView calls on the same tagged view avoid
         * repeated findViewById.
         */
        private ViewHolder createViewHolder(View convertView) {
            ViewHolder holder;
            holder = new ViewHolder();

            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            holder.llAdminMsg = (LinearLayout) convertView.findViewById(R.id.llAdminMsg);
            holder.txtAdminMsg = (TextView) convertView.findViewById(R.id.txtAdminMsg);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
            holder.viewBottom = convertView.findViewById(R.id.viewBottom);
            holder.iBtnDelete = (ImageView) convertView.findViewById(R.id.iBtnDelete);
            return holder;
        }

        class ViewHolder {
            public TextView txtDate = null;
            public TextView txtContent = null;
            public LinearLayout llAdminMsg = null;
            public TextView txtAdminMsg = null;
            public TextView txtStatus = null;
            public View viewBottom = null;
            public ImageView iBtnDelete = null;
        }
    }

    /**
     * Confirmation dialog whose delete button calls requestDelete before dismissing; cancel only
     * dismisses, so no request is sent.
     */
    public void showDeleteMegaphoneInfoDialog(final int no){
        new HkDialog().showDialog(context, true,
                getString(R.string.setting_delete_megaphone), getString(R.string.megaphone_delete_question),
                getString(R.string.setting_delete_megaphone)
                , new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                        requestDelete(no);
                        dialog.dismiss();
                    }
                }
                , getString(R.string.cancel)
                , new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                        dialog.dismiss();
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the refresh action inside menuGroupId, shown in the toolbar when there is room.
        menu.add(menuGroupId, refreshMenuId, noneIndex, getString(R.string.refresh)).setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home/up button closes the activity and returns true before any group check.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        if(item.getGroupId() == this.menuGroupId){
            switch (item.getItemId()) {
                case refreshMenuId:
                    // Reloads the whole list from the server, replacing the adapter; the selection
                    // is then still passed on to super.
                    loadMegaphones();
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
