/*
 * Shows the list of blocked users and lets each one be unblocked. onCreate builds the screen and
 * calls loadBlockedUsers, which posts the common parameters to getBlockUserList.json. When the
 * reply carries a non-empty resultList array, bindBlockedList wraps it in a BlockUserListAdapter.
 * Each row's unblock button opens a confirm dialog whose positive action calls unblockUser, and on
 * a successful reply the adapter drops the row whose blocked_ids matches the id returned by the
 * server. Both requests share the progress_root spinner and the list_empty view through the
 * activity's stateView.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.androidquery.AQuery;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 제재유저 목록
 */
public class BlockUserActivity extends UbigNoActionBarActivity {
    private ListView userListView;
    /**
     * Looks up views in the activity layout by id; the spinner and the empty-list view are reached
     * through it, including from inside the adapter.
     */
    private AQuery stateView;
    /**
     * Stays null until the first non-empty list arrives, which is why unblockUser checks it before
     * removing a row.
     */
    private BlockUserListAdapter listAdapter;
    protected final int flagOn = 1;
    protected final int flagOff = 0;
    /**
     * Captured at construction so the anonymous callbacks and the adapter can use the activity as
     * their Context.
     */
    private Context context = this;

    /**
     * The base class is entered through its two-argument onCreate, so lint's check for the
     * one-argument super call is silenced.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_block_user);
        initToolbarWithHomeIcon(getString(R.string.menu_title_3), R.drawable.back);
        stateView = new AQuery(this);
        userListView = findViewById(R.id.list);
        // The list is fetched once here; no other shown code reloads it.
        loadBlockedUsers();
    }

    /**
     * 서버에서 차단 유저 목록을 가져와 갱신합니다.
     */
    private void loadBlockedUsers() {
        // With no network the method returns before the spinner is shown, so the list stays
        // unbound and the empty view untouched.
        if(!UbigUtil.isConnectedNetwork(context, true)) return;

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> retv = service.postWithAuth("getBlockUserList.json", buildListParams());
        ProgressBar pb = (ProgressBar) stateView.id(R.id.progress_root).getView();
        // The spinner is shown before enqueue and hidden first thing in both callbacks, so it
        // clears whether the call succeeds or fails.
        RetrofitUtil.showProgressBar(pb);
        retv.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.progress_root).getView());
                CLog.d("network error reason:"+t.getMessage());
                SToast.show(context, getString(R.string.cmn_msg_network_error), 1);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.progress_root).getView());
                JSONObject jobj = (JSONObject) response.body();

                // A null body covers error HTTP statuses as well as empty replies; a body without
                // a resultList array is reported as a processing error.
                if ( jobj == null ) {
                    SToast.show(context, getString(R.string.cmn_msg_network_error), 0);
                } else if ( jobj.optJSONArray("resultList") == null ){
                    SToast.show(context, getString(R.string.cmn_msg_processing_error), 0);
                } else {
                    JSONArray apnt = jobj.optJSONArray("resultList");
                    // An empty array shows list_empty and sets no adapter, so listAdapter stays
                    // null; otherwise the empty view is hidden and a fresh adapter replaces any
                    // earlier one.
                    if ( apnt.length() == 0 ) {
                        ((AQuery) stateView.id(R.id.list_empty)).visible();
                    } else {
                        ((AQuery) stateView.id(R.id.list_empty)).gone();
                        bindBlockedList(apnt);
                    }
                }
            }
        });
    }

    /**
     * Sends only the common parameters from COMDATA; no paging or filter keys are added.
     */
    private Map buildListParams() {
        Map<String,Object> params = COMDATA.getComParam(context);

        return params;
    }

    private Map buildUnblockParams(int userSn) {
        Map<String,Object> params = COMDATA.getComParam(context);
        // The id goes out under blocked_ids, and the reply's result.blocked_ids is what
        // unblockUser later removes from the list.
        params.put("blocked_ids", userSn);
        return params;
    }

    /**
     * 리스트 갱신
     */
    private void bindBlockedList(JSONArray list) {
        listAdapter = new BlockUserListAdapter(this.context, list);
        userListView.setAdapter(listAdapter);
    }

    /**
     * 제재 해제
     */
    private void unblockUser(int userSn) {
        // Unlike loadBlockedUsers, a transport failure here is only logged and shows no toast, and
        // the row stays in the list.
        if(!UbigUtil.isConnectedNetwork(context, true)) return;

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> retv = service.postWithAuth("unblockUser.json", buildUnblockParams(userSn));
        ProgressBar pb = (ProgressBar) stateView.id(R.id.progress_root).getView();
        RetrofitUtil.showProgressBar(pb);
        retv.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.progress_root).getView());
                CLog.d("network error reason:"+t.getMessage());
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) stateView.id(R.id.progress_root).getView());
                JSONObject jobj = (JSONObject) response.body();
                if ( jobj == null ) {
                    SToast.show(context, getString(R.string.cmn_msg_network_error), 0);
                } else if ( jobj.optJSONObject("result") == null ){
                    SToast.show(context, getString(R.string.cmn_msg_processing_error), 0);
                } else {
                    JSONObject blockInfo = jobj.optJSONObject("result");
                    // Removal is keyed on the blocked_ids in the reply, not on the userSn that was
                    // sent; if that key is missing the value is -1.
                    if ( blockInfo != null && blockInfo.optBoolean("SUCCESS", false) ) {
                        int blockedIds = blockInfo.optInt("blocked_ids", -1);
                        if ( listAdapter != null ) {
                            // For example, with rows 5, 7 and 9 and a reply carrying 7, the list
                            // is rebuilt as 5 and 9.
                            listAdapter.removeItem(blockedIds);
                        }
                    } else {
                        SToast.show(context, getString(R.string.cmn_msg_uploading_process_error), 1);
                    }
                }
            }
        });
    }

    /**
     * Backs the ListView with the raw JSONArray from the server; each entry supplies blocked_age,
     * blocked_local, blocked_gender and blocked_ids.
     */
    public class BlockUserListAdapter extends BaseAdapter {
        private Context context;
        private JSONArray items = null;

        AQuery stateView;

        public BlockUserListAdapter(Context context, JSONArray items) {
            this.context = context;
            // A null array becomes an empty one so getCount can always call length.
            if ( items == null ) {
                items = new JSONArray();
            }
            this.items = items;
            stateView = new AQuery(context);
        }

        @Override
        public int getCount() {
            return items.length();
        }

        public JSONArray getItems() {
            return items;
        }

        @Override
        public JSONObject getItem(int position) {
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they shift when removeItem drops an entry.
            return position;
        }

        /**
         * 차단 사용자 UserSn 확인 후 항목 제거
         */
        public void removeItem(int userSn) {
            // Builds a new array without the matching entries instead of removing in place. Rows
            // lacking blocked_ids read as -2, so a -1 from a reply missing the key never matches
            // them.
            if ( this.items != null ) {
                JSONArray newItems = new JSONArray();
                for ( int i=0; i<this.items.length(); i++ ) {
                    JSONObject jobj = items.optJSONObject(i);
                    if (userSn != jobj.optInt("blocked_ids", -2)) {
                        newItems.put(jobj);
                    }
                }
                this.items = newItems;
                notifyDataSetChanged();
                // When the last row goes, the activity's list_empty view is shown, matching what
                // loadBlockedUsers does for an empty first reply.
                if ( items.length() == 0 ) {
                    ((AQuery)BlockUserActivity.this.stateView.id(R.id.list_empty)).visible();
                }
            }
        }

        public void setItems(JSONArray items) {
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;
            // Fresh views are inflated and tagged with a new holder; recycled views reuse the
            // holder in their tag.
            if ( v == null ) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.listview_blocked_user, parent, false);
                holder = createHolder(v);
                v.setTag(holder);
            } else {
                if ( v.getTag() == null ) {
                    holder = createHolder(v);
                }else {
                    holder = (ViewHolder) v.getTag();
                }
            }

            try {
                JSONObject item = (JSONObject) items.get(position);
                int blockedAge = item.optInt("blocked_age", -1);
                String blockedLocal = item.optString("blocked_local", "");
                int blockedGender = item.optInt("blocked_gender", -1);

                String userInfo = UbigUtil.getStrUserInfo(context, blockedAge, blockedLocal, blockedGender);
                holder.tvUserInfo.setText(userInfo);
                // The user id rides on the button's tag so the click handler reads it from the
                // clicked view instead of capturing a position, which changes as rows are removed.
                int userSn = item.optInt("blocked_ids", -1);
                holder.tBtnUnblock.setTag(userSn);
                holder.tBtnUnblock.setTextColor(ColorUtil.getColorAccent((Activity) context));
                holder.tBtnUnblock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new HkDialog().showDialog(context, true, null, getString(R.string.cmn_msg_ask_do_restore), getString(R.string.cmn_btn_do_restore)
                                ,new HkDialogOnClickListener() {
                                    @Override
                                    protected void handleClick(View view, HkDialog dialog, Bundle data) {
                                        // v is the clicked unblock button, whose tag holds the
                                        // row's blocked_ids; the dialog closes after the request
                                        // is queued.
                                        unblockUser((int) v.getTag());
                                        dialog.dismiss();
                                    }
                                }, getString(R.string.cmn_btn_cancel), new HkDialogOnClickListener() {
                                    @Override
                                    protected void handleClick(View view, HkDialog dialog, Bundle data) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
            } catch (JSONException je) {
                // A failed read at this position is only logged, and the row is returned with its
                // previous or empty contents.
                je.printStackTrace();
            }

            return v;
        }

        private ViewHolder createHolder(View v) {
            ViewHolder holder = new ViewHolder();
            holder.tvUserInfo = v.findViewById(R.id.tvUserInfo);
            holder.tBtnUnblock = v.findViewById(R.id.btn_unblock);
            return holder;
        }

        class ViewHolder {
            public TextView tvUserInfo = null;
            public TextView tBtnUnblock = null;
        }
    }

    //*****************************************************************
    //  options menu initialize functions

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home icon finishes the activity; other items fall through to the base
        // class.
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
