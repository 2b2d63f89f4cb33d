/*
 * Shows the user's received-message list. onCreateView inflates the layout, wires item tap and
 * long-press, and then either fetches the list from the server through getReadList or rebuilds it
 * from the adapter kept from an earlier view. The adapter holds a JSONArray of message objects
 * keyed by "msg_no". Deletes, read marks and detail results each build a new array from it, pass
 * it to setItems and then call notifyDataSetChanged. A tap passes several gating checks and opens
 * the detail screen through detailLauncher, whose result decides whether to reload everything,
 * drop one item or patch one item. Network callbacks return early once the fragment is detached.
 */
package com.evvalia.twozerotwo.activity.submain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.activity.read.ReadDetailActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefBOS;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.DBUtil;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.NotificationUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 대화용 메인화면 호출
 */
public class ReadMainFragment extends Fragment {

    // call Activity
    private SubMainActivity activity;
    /**
     * Bound to rootView in onCreateView, so every viewHelper.id(...) lookup (progress bar, empty
     * layout) resolves inside this fragment's layout and is only usable after that call.
     */
    private AQuery viewHelper;

    private View rootView;
    private ListView listView;
    /**
     * Kept across view recreation; onCreateView uses its non-null state to skip the server fetch
     * and rebuild the list from the items it already holds.
     */
    private ReadListAdapter adapter;

    /**
     * Registered at field initialisation so the launcher exists before the fragment is started. It
     * receives the detail screen's result and syncs the list with what happened there.
     */
    ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            // Runs the host activity's hook on every return from the detail screen, before the
            // result code is even checked.
            activity.reInitIronSourceIfViewedIronSource();
            // Only result code 1 is handled; any other code leaves the list unchanged.
            if (activityResult.getResultCode() == 1) {
                // 다른곳에서 새 메세지가 왔다면 , 전체를 sync한다.
                if (UbigUtil.isReceiveNewMsg(getActivity())) {
                    UbigUtil.confirmReceiveNewMsg(getActivity());
                    getReadList();
                } else {
                    Intent resultIntent = activityResult.getData();

                    // "mst_data_change" defaults to false, so a result without it falls through to
                    // the plain mark-as-read branch below.
                    boolean is_data_change = resultIntent.getBooleanExtra("mst_data_change", false);
                    String msg_no = resultIntent.getStringExtra("msg_no");

                    // Without a message number no item can be matched, so nothing is changed.
                    if (msg_no == null) {
                        return;
                    }

                    if (is_data_change) {
                        boolean del_ret = resultIntent.getBooleanExtra("act_delete", false);

                        // "act_delete" true means the message was deleted on the detail screen, so
                        // it is removed locally without a server call.
                        if (del_ret) {
                            removeItem(msg_no);
                        } else {
                            String mst_data = resultIntent.getStringExtra("mst_data");

                            //data를 업데이트 해준다.
                            applyMessageUpdate(mst_data);

                            // After the local patch, the server is told the message is read. Its
                            // response then replaces the list entry again.
                            requestReadMark(msg_no);
                        }
                    } else {
                        // No data change: only the row's read state is flipped through the
                        // adapter, with no network call.
                        if (adapter != null) {
                            adapter.changeRead(msg_no);
                        }
                    }
                }
            }
        }
    });

    /**
     * Request body for the list endpoint: the common parameters from COMDATA, plus a country code
     * read from a stored preference (empty string if unset) and a fixed "google" market value.
     */
    private Map buildListParams() {
        Map param = COMDATA.getComParam(getActivity());

        param.put("country_code", StoreM.getString(getActivity(), "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        param.put("market", "google");
        return param;
    }

    /**
     * Same common parameters and stored country code as the list request, plus the message number
     * to mark as read.
     */
    private Map buildReadParams(String msg_no) {
        Map param = COMDATA.getComParam(getActivity());

        param.put("country_code", StoreM.getString(getActivity(), "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        param.put("msg_no", msg_no);
        return param;
    }

    // 이 함수의 message_no의 메세지를 안읽음 -> 읽음 으로 만든다.
    private void requestReadMark(String message_no) {
        // Returns silently when there is no connection; the true argument is passed through to
        // UbigUtil's check.
        if (!UbigUtil.isConnectedNetwork(getActivity(), true)) {
            return;
        }

        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, getActivity()).create(RetrofitService.class);
        Call<JSONObject> networkCall = retrofitService.postWithAuth(
                "getRead.json",
                buildReadParams(message_no)
        );

        // The progress bar is shown before enqueueing, and each callback hides it only after
        // confirming the fragment is still attached.
        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());

        networkCall.enqueue(new Callback<JSONObject>() {

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Retrofit callbacks can arrive after the fragment is detached; getString and view
                // access would then fail, so both callbacks bail out first.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());

                CLog.d("network error reason:" + t.getMessage());

                SToast.show(getActivity(), getString(R.string.alert_network4), 1);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());

                JSONObject res = response.body();

                if (res == null) {
                    SToast.show(getActivity(), getString(R.string.msg_err_comm), 0);
                    return;
                }

                // A body without a "result" object is treated as a server-side failure, with a
                // different message from an empty body.
                JSONObject result = res.optJSONObject("result");
                if (result == null) {
                    SToast.show(getActivity(), getString(R.string.alert_network5), 0);
                    return;
                }

                String msg_no = result.optString("msg_no", "");

                // An empty msg_no in the response means no row can be matched, so the list is left
                // as it was.
                if (!"".equals(msg_no)) {
                    // msg_no record의 읽음을 1로 갱신한다.
                    try {
                        ReadListAdapter adapter = findListAdapter();
                        JSONArray beforelist = adapter.getItems();

                        JSONArray afterlist = new JSONArray();

                        // Rebuilds the list index by index. The matching entry is replaced by the
                        // server's result object, with "read" set to true, rather than having the
                        // old object edited. For example, items [A, B, C] with B matching become
                        // [A, B', C], where B' is the server's copy of B.
                        for (int i = 0; i < beforelist.length(); i++) {
                            JSONObject jo = beforelist.optJSONObject(i);
                            String msg = jo.optString("msg_no", "");

                            if (!msg.equals(msg_no)) {
                                afterlist.put(i, jo);
                            } else {
                                result.put("read", true);
                                afterlist.put(i, result);
                            }
                        }

                        // The adapter gets a new array instance; notifyDataSetChanged makes the
                        // ListView re-read it.
                        adapter.setItems(afterlist);
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * A fresh adapter is created on every call. The isManager flag from the application object is
     * fixed at creation, so it is read again each time the list is rebuilt.
     */
    private void setupAdapter(JSONArray list) {
        adapter = new ReadListAdapter(getActivity(), list, ((ApplicationClass) getActivity().getApplication()).isManager());
        listView.setAdapter(adapter);
    }

    /**
     * Asks the user to allow background work. The "always" button stores the flag that the
     * item-click handler checks, so this dialog is not shown again. The dismiss listener opens a
     * follow-up dialog when the dismissal reports the POSITIVE button.
     */
    private void showSettingsDialog() {
        HkDialog dlg = new HkDialog();
        dlg.showDialog(
                getActivity(),
                false,
                getString(R.string.title_backgrond),                                    // 제목
                getString(R.string.msg_backgrond, getString(R.string.app_name)),        // 본문
                getString(R.string.posi_later),                                         // 양성 -- 나중에
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dlg, Bundle input) {
                        dlg.dismiss();
                    }
                }, getString(R.string.posi_always),                                     // 부정 -- 항상허용
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dlg, Bundle input) {
                        // Writing true here makes later taps skip the battery-optimization check
                        // entirely.
                        PrefBOS.writeBoolean(getActivity(), "rojiztwgezlbpddkrobehyzgbpb", true);

                        dlg.dismiss();
                    }
                },
                null,
                null,
                new HkDialogOnDismissListener() {
                    @Override
                    protected void handleDismiss(HkDialog hk, HkDialog.HKDialogSelectedButtonType buttonType) {
                        // Only a POSITIVE dismissal leads further. Any other button type closes
                        // the flow with nothing stored.
                        switch (buttonType) {
                            case POSITIVE:
                                HkDialog dlg = new HkDialog();
                                dlg.showDialog(
                                        getActivity(),
                                        false,
                                        null,
                                        getString(R.string.msg_background3),        // 본문
                                        getString(R.string.posi_setting),           // 양성 -- 설정
                                        new HkDialogOnClickListener() {
                                            @Override
                                            protected void handleClick(View view, HkDialog hkDialog, Bundle input) {
                                                // Opens the system app-details settings page for
                                                // this package, built from a "package:" URI, so the
                                                // user can change battery settings there.
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                                intent.setData(uri);
                                                startActivity(intent);

                                                // dlg here is the follow-up dialog declared in this
                                                // case branch, not the first dialog that was already
                                                // dismissed.
                                                dlg.dismiss();
                                            }
                                        }

                                );
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Falls back to the ListView's current adapter when the field is unset. Once the field is set,
     * it keeps returning that cached instance.
     */
    private ReadListAdapter findListAdapter() {
        if (adapter == null) {
            adapter = (ReadListAdapter) listView.getAdapter();
        }

        return adapter;
    }

    /**
     * Keeps every item whose "msg_no" differs, appending them in order. Removing B from [A, B, C]
     * gives [A, C]. Every item that matches is dropped, duplicates included.
     */
    private void removeItem(String msg_no) {
        ReadListAdapter adapter = findListAdapter();
        JSONArray beforelist = adapter.getItems();

        JSONArray afterlist = new JSONArray();
        for (int i = 0; i < beforelist.length(); i++) {
            JSONObject jo = beforelist.optJSONObject(i);
            String msg = jo.optString("msg_no", "");

            if (!msg.equals(msg_no)) {
                afterlist.put(jo);
            }
        }
        // If the removal left the list empty, the same tip is shown as for an empty server list.
        if (afterlist.length() == 0) {
            SToast.show(getActivity(), getString(R.string.tip2), 0);
        }

        // The empty-state layout is updated before the adapter, from the same new array.
        toggleEmptyView(afterlist);
        adapter.setItems(afterlist);
        adapter.notifyDataSetChanged();
    }

    /**
     * With zero items, the empty layout is shown and its text becomes an underlined link that
     * calls the activity's goRandomSend. A non-empty list hides the layout.
     */
    private void toggleEmptyView(JSONArray aList) {
        if (aList.length() == 0) {
            viewHelper.id(R.id.llEmpty).visible();

            TextView tv_msg = (TextView) viewHelper.id(R.id.tvRandomSend).getView();
            tv_msg.setText(UbigUtil.fromHtml("<u>" + "&gt; " + getString(R.string.msg_random) + " &lt;" + "</u>"));
            // The listener is set again every time the list becomes empty. Replacing it is
            // harmless because a view keeps only one click listener.
            tv_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeated taps, as judged by UbigUtil.overlapTouch, so the send
                    // screen is not opened twice.
                    if (UbigUtil.overlapTouch()) {
                        return;
                    }
                    activity.goRandomSend();
                }
            });
        } else {
            viewHelper.id(R.id.llEmpty).gone();
        }
    }

    // 메세지를 삭제한다.
    private void showDeleteDialog(final String msg_no) {
        // Confirmation for a long-press delete. Confirming needs a connection, sends the delete
        // request and removes the item locally. Cancel only closes the dialog.
        HkDialog dlg = new HkDialog();
        dlg.showDialog(
                getActivity(),
                true,
                getString(R.string.alert_confirm),                              // 제목
                getString(R.string.msg_dlt_list_msg),                           // 본문
                getString(R.string.alert_confirm),                              // 양성
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dlg, Bundle input) {
                        // Here the connectivity check gets false, and this code shows its own
                        // toast on failure.
                        if (!UbigUtil.isConnectedNetwork(getActivity(), false)) {
                            SToast.show(getActivity(), getString(R.string.alert_network2), 0);
                            return;
                        }

                        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());

                        // request delete
                        UbigUtil.comMsgDelete(getActivity(),
                                new Callback<JSONObject>() {
                                    @Override
                                    public void onFailure(Call<JSONObject> call, Throwable t) {
                                        if (getActivity() == null || !isAdded()) {
                                            return;
                                        }

                                        RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());

                                        CLog.d("network error reason:" + t.getMessage());

                                        SToast.show(getActivity(), getString(R.string.alert_network4), 0);
                                    }

                                    @Override
                                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                                        if (getActivity() == null || !isAdded()) {
                                            return;
                                        }

                                        RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());

                                        JSONObject res = response.body();

                                        if (res == null) {
                                            SToast.show(getActivity(), getString(R.string.msg_err_comm), 0);
                                            return;
                                        }

                                        JSONObject result = res.optJSONObject("result");
                                        if (result == null) {
                                            SToast.show(getActivity(), getString(R.string.alert_network5), 0);
                                            return;
                                        } else {
                                            // The server reports success through a "SUCCESS"
                                            // boolean inside "result"; if it is missing, it counts
                                            // as failure.
                                            boolean bSuccess = result.optBoolean("SUCCESS", false);
                                            if (!bSuccess) {
                                                SToast.show(getActivity(), getString(R.string.msg_err_comm), 0);
                                            }
                                        }

                                    }

                                }
                                , msg_no);
                        // The row is removed right after the request is sent, without waiting for
                        // the response. A failure or SUCCESS=false only produces a toast, and the
                        // item stays removed locally.
                        removeItem(msg_no);

                        dlg.dismiss();
                    }
                },
                getString(R.string.posi_cancel),                                // 부정 -- 취소
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dlg, Bundle input) {
                        dlg.dismiss();
                    }
                }
        );
    }

    // 전달받은 Json으로 목록의 해당 항목을 갱신한다.
    private void applyMessageUpdate(String mst_data) {
        // Parses the JSON string returned by the detail screen. A parse failure is only printed,
        // and the list is left as it was.
        try {
            JSONObject jo = new JSONObject(mst_data);
            String msg_no = jo.optString("msg_no", "");

            if (!"".equals(msg_no)) {
                // msg_no record의 읽음을 1로 갱신한다.
                try {
                    // Unlike the other update paths, this returns early if no adapter can be
                    // found.
                    ReadListAdapter adapter = findListAdapter();
                    if (adapter == null) {
                        return;
                    }

                    JSONArray beforelist = adapter.getItems();
                    JSONArray afterlist = new JSONArray();

                    // Edits the matching entry in place: it sets "read" and copies five id fields
                    // from the detail data. Any id missing there is written as -1. Other entries
                    // keep their index in the new array.
                    for (int i = 0; i < beforelist.length(); i++) {
                        JSONObject targetJo = beforelist.optJSONObject(i);
                        String msg = targetJo.optString("msg_no", "");

                        if (!msg.equals(msg_no)) {
                            afterlist.put(i, targetJo);
                        } else {
                            targetJo.put("read", true);

                            targetJo.put("midx", jo.optInt("midx", -1));
                            targetJo.put("last_from_ids", jo.optInt("last_from_ids", -1));
                            targetJo.put("opponent_ids", jo.optInt("opponent_ids", -1));
                            targetJo.put("to_ids", jo.optInt("to_ids", -1));
                            targetJo.put("from_ids", jo.optInt("from_ids", -1));

                            afterlist.put(i, targetJo);
                        }
                    }

                    adapter.setItems(afterlist);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 서버로부터 현재 list들을 받아온다.
    public void getReadList() {
        // Fetches the full list. Connectivity failure returns silently, and the progress bar and
        // callbacks follow the same pattern as requestReadMark.
        if (!UbigUtil.isConnectedNetwork(getActivity(), true)) {
            return;
        }
        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, getActivity()).create(RetrofitService.class);
        Call<JSONObject> networkCall = retrofitService.postWithAuth(
                "getReadListInfoV3.json",
                buildListParams()
        );

        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());

        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());

                CLog.d("network error reason:" + t.getMessage());

                SToast.show(getActivity(), getString(R.string.alert_network4), 0);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress).getView());
                JSONObject res = response.body();

                if (res == null) {
                    SToast.show(getActivity(), getString(R.string.msg_err_comm), 0);
                    return;
                }

                JSONObject result = res.optJSONObject("result");
                if (result == null) {
                    SToast.show(getActivity(), getString(R.string.alert_network5), 0);
                    return;
                }

                // "list" is required; a missing array is reported like a missing "result".
                // "mn_list" is optional and may be null.
                JSONArray list = result.optJSONArray("list");
                if (list == null) {
                    SToast.show(getActivity(), getString(R.string.alert_network5), 0);
                    return;
                }

                JSONArray mn_list = result.optJSONArray("mn_list");

                // An empty list still goes on to set up an empty adapter and show the empty
                // layout; the toast only adds a hint.
                if (list.length() == 0) {
                    SToast.show(getActivity(), getString(R.string.tip2), 0);
                }

                try {
                    // "mn_list" entries are appended only when "list" already has items. Each one
                    // gets "to_ids" and "l_to_ids" set to the stored id, or -1 if none is stored.
                    // For example, 3 list items and 2 mn_list items give 5 entries, with the last
                    // two stamped.
                    if (list.length() > 0 && mn_list != null) {
                        int to_ids = StoreIDS.get(getActivity(), -1);

                        for (int i = 0; i < mn_list.length(); i++) {
                            JSONObject jo = mn_list.optJSONObject(i);
                            jo.put("to_ids", to_ids);
                            jo.put("l_to_ids", to_ids);

                            list.put(jo);
                        }
                    }
                } catch (JSONException e) {
                }

                // The empty view is decided from the combined server array, before the DBUtil step
                // runs.
                toggleEmptyView(list);

                // The server array goes through DBUtil together with locally stored push-message
                // info, and the array it returns is what the adapter shows.
                JSONArray afterList = DBUtil.getAllPushMsgInfoForRead(getActivity(), list);
                setupAdapter(afterList);
            }

        });
    }

    /**
     * Has no body, so calling it does nothing.
     */
    public void init() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list, adds a non-selectable header and footer, sets the title, and then
        // chooses between a network fetch and rebuilding from the adapter that survived a previous
        // view.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.activity_read_main, container, false);
        activity = (SubMainActivity) getActivity();

        viewHelper = new AQuery(getActivity(), rootView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Gating before opening a message: any of these checks can stop the tap. The auth
                // check receives the activity's launcher so it can start the auth flow.
                if (LimitUtil.checkReportStop(getActivity())) {
                    return;
                }

                if (!UbigUtil.checkMyAuth(getActivity(), activity.launcherForAuthCenterActivity)) {
                    return;
                }

                // 배경작업 허용 permission try
                boolean isSetting = PrefBOS.readBoolean(getActivity(), "rojiztwgezlbpddkrobehyzgbpb", false);
                if (!isSetting) {
                    PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                    // If the app is not exempt from battery optimization, Android S and later show
                    // the settings dialog and abort the tap. Older versions just record the flag
                    // and continue.
                    if (!powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                        // setting return
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            showSettingsDialog();
                            return;
                        } else {
                            // pass
                            PrefBOS.writeBoolean(getActivity(), "rojiztwgezlbpddkrobehyzgbpb", true);
                        }
                    } else {
                        // The app is already exempt, so the flag is stored and the check is
                        // skipped from now on.
                        PrefBOS.writeBoolean(getActivity(), "rojiztwgezlbpddkrobehyzgbpb", true);
                    }
                }

                // Reads the tapped row's JSON from the adapter. The position passed in comes
                // straight from the ListView.
                final JSONObject item = adapter.getItem(position);

                // The detail launch runs on a new thread. The item is serialised whole into the
                // "data" extra and started through detailLauncher, so the result comes back to
                // that callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (item == null) {
                            return;
                        }

                        // Calls the host activity's teardown hook before leaving. The launcher
                        // callback calls the matching re-init hook when the detail screen returns.
                        activity.destroyIronSourceIfViewedIronSource();

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ReadDetailActivity.class);
                        intent.putExtra("data", item.toString());

                        activity.cStartActivity(intent, detailLauncher);
                    }
                }).start();
            }

        });
        // Long-press always returns true, so the event is consumed and no normal click follows,
        // even when nothing is shown.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                final JSONObject item = adapter.getItem(position);
                if (item == null) {
                    return true;
                }

                // send_type 500 messages cannot be deleted from the list
                int messageType = item.optInt("send_type", 100);
                if (500 == messageType) {
                    UbigUtil.infoDialog(getActivity(), getString(R.string.app_name), getString(R.string.msg_del_random_message));
                    return true;
                }

                final String msg_no = item.optString("msg_no");

                showDeleteDialog(msg_no);

                return true;
            }
        });

        TextView pull_hint = (TextView) rootView.findViewById(R.id.pull_hint);
        pull_hint.setText(getString(R.string.tip3));

        LayoutInflater inflater2 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout header = (LinearLayout) inflater2.inflate(R.layout.customheader, null);

        // The false argument makes the header and footer non-selectable, so taps on them are not
        // treated as items.
        listView.addHeaderView(header, null, false);

        LayoutInflater inflater3 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout footer = (LinearLayout) inflater3.inflate(R.layout.customfooter, null);

        listView.addFooterView(footer, null, false);

        activity.setTitleText(getString(R.string.title_list));

        // A null adapter means the list was never loaded, so it is fetched. Otherwise the old
        // items are reused, and the scroll position is read before the new adapter replaces the
        // old one.
        if (adapter == null) {
            getReadList();
        } else {
            int yOffset = listView.getFirstVisiblePosition();

            setupAdapter(adapter.getItems());
            // Restores the first visible row saved just before the new adapter was set.
            listView.setSelection(yOffset);
            toggleEmptyView(adapter.getItems());

            // A new-message flag set while the view was gone triggers a refetch after the cached
            // list is shown. The flag is cleared first.
            if (UbigUtil.isReceiveNewMsg(getActivity())) {
                UbigUtil.confirmReceiveNewMsg(getActivity());
                getReadList();
            }

        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check covers a resume without an attached activity. Otherwise the options menu
        // is invalidated and pending message notifications are cancelled while the list is
        // visible.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            NotificationUtil.cancelMessageNotification(getActivity());
        }
    }
}
