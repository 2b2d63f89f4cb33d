/*
 * Shows a paged list of other users from the server and lets the user open a paid message dialog
 * for any row. The list is ordered either by recent access or by distance. Scrolling to the bottom
 * asks requestUsers for the next page, keyed by the last row's access_tm in access mode or by the
 * adapter's row count in distance mode; a refresh or a mode switch asks for a fresh first page
 * instead. The requesting and reachedEnd fields gate scroll-driven loads, and nextRefreshMillis
 * limits checked refreshes to one per ten seconds. The inner adapter puts a header row at position
 * 0, so array index i sits at adapter position i + 1, and it mirrors its array and reference
 * coordinates into the view model so a rebuilt view can restore the list.
 */
package com.evvalia.twozerotwo.activity.submain;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.submain.viewModel.SetViewModelFactory;
import com.evvalia.twozerotwo.activity.submain.viewModel.UserListFragmentViewModel;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.PointType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefLocation;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.GenderUtil;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.LocationUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that is also the click listener for the premium button and the location refresh link
 * wired up in onCreateView.
 */
public class UserListFragment extends Fragment implements View.OnClickListener {
    /**
     * Selects which endpoint requestUsers calls and how the next page is keyed; menu items 10 and
     * 11 switch between the two values.
     */
    public enum Mode {ACCESS,DISTANCE}
    /**
     * Access mode stays in use until the user picks distance from the options menu, and that menu
     * entry only exists when distance users are active.
     */
    private Mode mode = Mode.ACCESS; // default
    private ViewGroup rootView;
    // 해당 값들을 아래와 같이 view model 로 저장 해두고 fragment 가 destroy 됬다가 다시 생성시 확인하여 이전 값 불러 오게 처리
    private UserListFragmentViewModel viewModel;
    /**
     * Cast from the host in onCreateView and used for title changes, location requests, the
     * premium dialog and the auth launcher, so the host must be a SubMainActivity.
     */
    private SubMainActivity activity;
    private AQuery viewHelper;
    /**
     * Set when the server returns an empty page or the list grows past 100 rows; the scroll
     * listener then stops asking for more until a first-page load clears it.
     */
    private boolean reachedEnd = false; // 해당 페이지의 끝 이면 true
    /**
     * True from enqueue until either callback runs; the scroll listener, the location refresh link
     * and the checked refresh all skip their load while it is set.
     */
    boolean requesting = false;

    // 새로고침 가능 시각(millis). -1 인 경우 즉시 가능
    long nextRefreshMillis = -1;
    /**
     * Item ids for the two mode entries inside the group 302 submenu, compared in
     * onOptionsItemSelected.
     */
    private final int menuIdAccess = 10, menuIdDistance = 11;
    /**
     * Replaced by displayUsers on each first-page load. Because fields outlive onDestroyView, it
     * is still set when the same fragment instance builds a new view, and onViewCreated relies on
     * that to take the restore path.
     */
    public UserListInfoAdapter adapter;

    /**
     * Refreshed on every scroll callback; firstVisiblePosition is also read back in onViewCreated
     * to scroll a restored list to where it was.
     */
    int visibleItemCount, totalItemCount, firstVisiblePosition;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Registered in a field initializer so registration happens while the fragment is being
     * created, as the Activity Result API requires; the GPS dialog in requestUsers launches it.
     */
    public ActivityResultLauncher<Intent> launcherForLocationSetting
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // Requests a fresh location whatever result the settings screen returns, since the user
        // may have turned GPS on there.
        @Override
        public void onActivityResult(ActivityResult result) {
            // 설정변경 후 위치정보 업데이트 수행
            activity.requestCurrentLocation(true);
        }
    });

    /**
     * Installs a fresh layout manager and empty adapter first, then adds the listener that drives
     * endless paging.
     */
    private void setupScrollListener() {
        setupRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Loads the next page once the last row is on screen, unless a request is already
            // running or the end has been reached.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if (!requesting && !reachedEnd) {
                    // The last row is visible when the first visible position plus the visible
                    // child count reaches the total. For example, 5 visible rows starting at 16
                    // with 21 rows in total gives 21 >= 21, which triggers a load.
                    if (visibleItemCount + (firstVisiblePosition) >= totalItemCount) {
                        // 마지막 항목 데이터를 로드
                        JSONObject jo = getUserAdapter().getItem(getUserAdapter().getItemCount() - 1);
                        // getItem subtracts one for the header, so asking for getItemCount() - 1
                        // yields the last array element. With an empty list, getItem catches the
                        // out-of-range error and returns null, and nothing is loaded.
                        if (jo == null)
                            return;
                        // The count includes the header row, so 101 means 100 users. Past that, a
                        // dialog says no more can load, and paging stops until a first-page load
                        // resets reachedEnd.
                        if(getUserAdapter().getItemCount() > 100) {
                            // item count 가 100 넘어가는 경우 종료 처리.
                            new HkDialog().showDialog(getActivity(), false, null, getString(R.string.di_msg_not_more_load_user_list100), getString(R.string.btn_close), new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog d, Bundle data) {
                                    d.dismiss();
                                }
                            });
                            // end reached
                            reachedEnd = true;
                            return;
                        }
                        if(mode.equals(Mode.ACCESS)) {
                            // Access mode pages by time: the server gets the last shown user's
                            // access_tm as last_time_millis, and a row without one stops the load.
                            final long lastTimeMillis = jo.optLong("access_tm", -1);
                            if (lastTimeMillis == -1)
                                return;
                            loadAccessUsers(lastTimeMillis);
                        }else if(mode.equals(Mode.DISTANCE)) {
                            // item count get
                            int itemCnt = getUserAdapter().getItemCount();
                            // Distance mode pages by offset: the current adapter count, header row
                            // included, is sent as item_cnt.
                            loadDistanceUsers(itemCnt);
                        }
                    }
                }
            }
        });
    }

    // RecyclerView 최초 설정
    private void setupRecyclerView(RecyclerView recyclerView) {
        // A new layout manager is made here because this also runs on mode switches. The empty
        // adapter clears the old rows until the first page of the new mode arrives.
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new UserListInfoAdapter(new JSONArray()));
    }

    // 새로고침. checkInterval 이 true 이고 새로고침 가능 시각 이전이면 남은 초를 안내
    private void refresh(boolean checkInterval) {
        // With checkInterval false the throttle is skipped and a load always starts. In both
        // paths, a started load pushes nextRefreshMillis ten seconds ahead.
        if (checkInterval) {
            Calendar nextRefreshCalendar = TimeUtil.getCalendarByTimeInMillis(nextRefreshMillis);
            Calendar curCalendar = TimeUtil.getCurCalendar();
            // -1 means no refresh has been made yet; otherwise a difference of zero or less means
            // the ten-second window is still open.
            if (nextRefreshMillis != -1 && curCalendar.getTimeInMillis() - nextRefreshCalendar.getTimeInMillis() <= 0) {
                // The negative gap is truncated to whole seconds, one more second is taken off,
                // and the sign is flipped for the message. For example, 4300 ms left gives
                // -4300/1000 = -4, minus 1 = -5, shown as 5 seconds.
                long remainSec = (curCalendar.getTimeInMillis() - nextRefreshCalendar.getTimeInMillis()) / 1000 - 1;
                new HkDialog().showDialog(getActivity(), false, null, getString(R.string.di_msg_wait_refresh, (int) (remainSec * -1)), getActivity().getString(R.string.btn_close), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog d, Bundle data) {
                        d.dismiss();
                    }
                });
            } else if (!requesting && getUserAdapter() != null) {
                // Reached only when no request is running and an adapter exists; if a request is
                // running, the tap is ignored and the timer does not move.
                if (mode.equals(Mode.ACCESS)) {
                    loadAccessUsers(-1);
                } else if (mode.equals(Mode.DISTANCE)) {
                    loadDistanceUsers(-1);
                } else {
                    return;
                }
                // The timer is set when the load starts, not when it ends, so a failed request
                // still blocks checked refreshes for ten seconds.
                Calendar nextCalendar = TimeUtil.getCurCalendar();
                nextCalendar.add(Calendar.SECOND, 10);
                nextRefreshMillis = nextCalendar.getTimeInMillis();
            }
        } else {
            // Unchecked refresh, used by init and the location refresh link; this path does not
            // look at requesting itself.
            if (mode.equals(Mode.ACCESS)) {
                loadAccessUsers(-1);
            } else if (mode.equals(Mode.DISTANCE)) {
                loadDistanceUsers(-1);
            } else {
                return;
            }
            Calendar nextCalendar = TimeUtil.getCurCalendar();
            nextCalendar.add(Calendar.SECOND, 10);
            nextRefreshMillis = nextCalendar.getTimeInMillis();
        }
    }

    // Mode 에 따른 title text 설정
    private void updateTitle() {
        // Both strings start empty; each mode fills the page title shown by the host and the label
        // of the tBtnMenu view.
        String title = "", menuTitle = "";
        if (mode.equals(Mode.ACCESS)) {
            title = getString(R.string.title_access_user_list);
            menuTitle = getString(R.string.title_menu_user_list_access);
        } else if (mode.equals(Mode.DISTANCE)) {
            title = getString(R.string.title_near_user_list);
            menuTitle = getString(R.string.title_menu_user_list_distance);
        }
        // Needs activity and viewHelper, so it can only run after onCreateView has assigned them.
        activity.setTitleText(title); // title change
        ((AQuery) viewHelper.id(R.id.tBtnMenu)).text(menuTitle);
    }

    /**
     * First-page load without the throttle check; onViewCreated calls it when there is nothing to
     * restore.
     */
    public void init() {
        refresh(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The location refresh link re-requests the device location and reloads the current mode, but
     * is skipped while a request is running. The premium button opens the host's premium dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tBtnLocationRefresh) {
            if (!requesting) {
                activity.requestCurrentLocation(true);
                refresh(false);
            }
        } else if (id == R.id.tBtnPremium) {
            activity.showPremiumInfoDialog();
        }
    }

    /**
     * The mode submenu is added only when distance users are active; the refresh item (group 1, id
     * 303) is always added. onResume invalidates the menu so this runs again on each resume.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (ApplicationClass.getInstance().isActiveDistanceUser()) {
            // The submenu itself is item 302 in group 1, while its two entries use 302 as their
            // group id, which is what onOptionsItemSelected tests.
            SubMenu modeMenu = menu.addSubMenu(1, 302, 0, getString(R.string.title_menu_user_list_mode));
            modeMenu.add(302, menuIdAccess, 0, getString(R.string.title_access_user_list));
            modeMenu.add(302, menuIdDistance, 1, getString(R.string.title_near_user_list));
            MenuItem modeMenuItem = modeMenu.getItem();
            modeMenuItem.setIcon(R.drawable.ic_menu_list_mode);
            modeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(1, 303, 0, getString(R.string.wrd_refresh)).setIcon(R.drawable.ic_menu_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Steps run in an order later code depends on: activity and viewHelper are set before
     * setupScrollListener and updateTitle. The view model is fetched only once per fragment
     * instance, so its saved list survives view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = (ViewGroup) inflater.inflate(R.layout.fr_user_list, container, false);
        activity = (SubMainActivity) getActivity();
        viewHelper = new AQuery(getActivity(), rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvUserList);
        // Always installs an empty adapter on the new view; onViewCreated then decides whether to
        // load or restore.
        setupScrollListener();
        updateTitle();
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this, new SetViewModelFactory(getActivity().getApplication())).get(UserListFragmentViewModel.class);
        }
        rootView.findViewById(R.id.tBtnPremium).setOnClickListener(this);
        TextView tBtnLocationRefresh = (TextView) rootView.findViewById(R.id.tBtnLocationRefresh);
        // Wraps the existing label text in an underline tag so it reads as a link.
        tBtnLocationRefresh.setText(UbigUtil.fromHtml("<u>" + tBtnLocationRefresh.getText().toString() + "</u>"));
        tBtnLocationRefresh.setOnClickListener(this);
        return rootView;
    }

    /**
     * Saves the adapter's array into the view model so onViewCreated can restore it when the view
     * is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 현재 목록을 view model 에 저장
        if (viewModel != null && adapter != null) {
            viewModel.setJa(adapter.getItems());
        }
    }

    /**
     * Group 302 holds the mode entries. Picking the current mode only refreshes the title, while
     * picking the other mode swaps in an empty adapter and loads its first page. Group 1 id 303 is
     * the throttled refresh.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        if (groupId == 302) {
            int itemId = item.getItemId();
            if (itemId == menuIdAccess) {
                if (!mode.equals(Mode.ACCESS)) {
                    mode = Mode.ACCESS;
                    // Clears the rows before the request so entries from the old mode are not
                    // shown under the new title.
                    setupRecyclerView(recyclerView);
                    loadAccessUsers(-1);
                }
            } else if (itemId == menuIdDistance) {
                if (!mode.equals(Mode.DISTANCE)) {
                    mode = Mode.DISTANCE;
                    setupRecyclerView(recyclerView);
                    loadDistanceUsers(-1);
                }
            }
            // The title is refreshed after any mode entry, even one that left the mode unchanged.
            updateTitle();
        } else if (groupId == 1 && item.getItemId() == 303) {
            refresh(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Invalidating makes the host rebuild the options menu, so onCreateOptionsMenu runs
            // again against the current state.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * With no saved list (first creation), this shows the progress bar and loads. With a saved
     * list but no adapter, it loads as well. Otherwise a non-empty saved list is put back, and a
     * saved but empty list leaves the new view empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter == null && recyclerView != null) {
            adapter = (UserListInfoAdapter) recyclerView.getAdapter();
        }
        if (viewModel.getJa() == null) {
            RetrofitUtil.showProgressBar((ProgressBar) ((AQuery) viewHelper.id(R.id.progressBar)).getView());
            init();
        } else if (adapter == null) {
            init();
        } else if (viewModel != null && viewModel.getJa().length() != 0) {
            // view model 에 저장된 이전 목록 복원
            adapter.setItems(viewModel.getJa(), viewModel.getLat(), viewModel.getLon());
            adapter.notifyDataSetChanged();
            // Read before displayUsers swaps adapters; it holds the position the scroll listener
            // last recorded on the previous view.
            int firstVisibleItemPosition = firstVisiblePosition;
            // displayUsers puts a new adapter with the saved array and coordinates on the new
            // RecyclerView and reapplies the premium cover.
            displayUsers(adapter.getItems(), viewModel.getLat(), viewModel.getLon());
            layoutManager.scrollToPosition(firstVisibleItemPosition);
        }
    }

    // 새로고침시 데이터 액세스 timestamp 에 따라 최신여부 load
    private void loadAccessUsers(long lastTimeMillis) {
        // A lastTimeMillis of -1 marks a first-page load: it clears reachedEnd and tells
        // requestUsers to replace the list rather than append to it.
        boolean setEndOfList = lastTimeMillis == -1;
        if (setEndOfList) {
            reachedEnd = false;		// last end 정보 초기화
        }

        // Each request starts from the common parameter map and adds the stored country code and
        // the paging key.
        Map<String, Object> comParam = COMDATA.getComParam(getActivity());
        comParam.put("country_code", StoreM.getString(getActivity(), "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        comParam.put("last_time_millis", lastTimeMillis);

        requestUsers(Mode.ACCESS, setEndOfList, comParam);
    }

    // 새로고침시 lat, lon, 거리 정보들에 따른 최신 데이터 load
    private void loadDistanceUsers(long currentItemCount) {
        // -1 marks a first page, as in loadAccessUsers; any other value is the row count already
        // shown, and the new rows are appended.
        boolean setEndOfList = currentItemCount == -1;
        if (setEndOfList)
            reachedEnd = false; // end 정보 초기화

        Map<String, Object> comParam = COMDATA.getComParam(getActivity());
        comParam.put("country_code", StoreM.getString(getActivity(), "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        comParam.put("item_cnt", currentItemCount);
        requestUsers(Mode.DISTANCE, setEndOfList, comParam);
    }

    /**
     * 서버로 부터 새로운 데이터 요청.
     *
     * @param requestMode
     * @param setEndOfList 새로운 데이터 표시시 true. append 시 false
     * @param comParam
     */
    private void requestUsers(Mode requestMode, boolean setEndOfList, Map comParam) {
        // Both modes send the stored coordinates, which default to -1 when none are saved;
        // distance mode refuses to run without them.
        double lat = PrefLocation.readDouble(getActivity(), "nstrtndvrofcnkbpmrpsioqxsnf", -1);
        double lon = PrefLocation.readDouble(getActivity(), "robfcffrsyhlhiqpkpclwvhijtd", -1);

        // With no stored location in distance mode, no request is sent. If GPS is off, the user is
        // offered the location settings; otherwise a location fix is requested. Either way the
        // rlBtnTurnOnGps view is shown.
        if (requestMode.equals(Mode.DISTANCE) && (lat == -1 || lon == -1)) {
            // 거리 모드에서 위치 정보가 비어있는 경우 위치 업데이트
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // notice gps is off
                new HkDialog().showDialog(getActivity(), true, null, getString(R.string.di_msg_top_show_gps_info), getString(R.string.btn_setting), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog d, Bundle data) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Launching through the registered launcher means that coming back from
                        // settings triggers a new location request.
                        UserListFragment.this.launcherForLocationSetting.launch(intent);
                        d.dismiss();
                    }
                });
            } else {
                activity.requestCurrentLocation(true);
            }

            // update btn display
            ((AQuery) viewHelper.id(R.id.rlBtnTurnOnGps)).visible();
            return;
        }

        // remove btn display
        ((AQuery) viewHelper.id(R.id.rlBtnTurnOnGps)).gone();

        // Coordinates are added only after the distance check, so access mode may send -1 for
        // each.
        comParam.put("lat", lat);
        comParam.put("lon", lon);

        // network check
        if (!UbigUtil.isConnectedNetwork(getActivity(), true)) {
            // Without a network connection, the progress bar is hidden and requesting stays false,
            // so a later scroll or refresh can try again.
            RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewHelper.id(R.id.progressBar)).getView());
            return;
        }

        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, getActivity()).create(RetrofitService.class);

        Call<JSONObject> call = null;
        // The endpoint follows the mode captured at call time, not the live field, which lets the
        // callback tell whether the response still matches the screen.
        if (requestMode.equals(Mode.ACCESS)) {
            call = retrofitService.postWithAuth("getCurrentAccessUserListInfo.json", comParam);
        } else if (requestMode.equals(Mode.DISTANCE)) {
            call = retrofitService.postWithAuth("getNearUserListInfo.json", comParam);
        } else {
            return;
        }

        // Set only once a call exists, so every early return above leaves requesting untouched.
        requesting = true;
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Cleared before the staleness check so a discarded response never leaves paging
                // blocked.
                requesting = false;
                // Responses are applied only while the fragment is attached and the mode has not
                // changed since the request; otherwise the data belongs to a list no longer shown
                // and is dropped.
                if (getActivity() != null && isAdded() && requestMode.equals(mode)) {
                    RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewHelper.id(R.id.progressBar)).getView());

                    JSONObject jo = response.body();
                    if (jo == null) {
                        // data is null
                        SToast.show(getActivity(), getString(R.string.toast_err_response), Toast.LENGTH_SHORT);
                        // A failed first-page load shows the rlBtnTurnOnGps view; a failed append
                        // only shows the toast.
                        if (setEndOfList) {
                            ((AQuery) viewHelper.id(R.id.rlBtnTurnOnGps)).visible();
                        }
                        return;
                    }
                    // The payload sits under result.user_info_list; a missing result or list is
                    // reported as an error response.
                    jo = jo.optJSONObject("result");
                    JSONArray jaUserInfo = jo == null ? null : jo.optJSONArray("user_info_list");
                    if (jaUserInfo == null) {
                        SToast.show(getActivity(), getString(R.string.toast_err_response), Toast.LENGTH_SHORT);
                        return;
                    }
                    // r_lat and r_lon become the reference point the adapter measures from when a
                    // row has no distance_m.
                    double lat = jo.optDouble("r_lat", -1);
                    double lon = jo.optDouble("r_lon", -1);
                    // premium
                    if(!jo.isNull(ConnResultKey.PREMIUM_B))
                        ((ApplicationClass) getActivity().getApplication()).setPremium(jo.optBoolean(ConnResultKey.PREMIUM_B));
                    // An empty page marks the end so the scroll listener stops paging; the rows
                    // already shown are kept.
                    if (jaUserInfo.length() > 0) {
                        if(requestMode.equals(Mode.ACCESS)) {
                            // access mode 의 경우 app 에서 랜덤 배열 처리
                            try {
                                // Access-mode rows are shuffled on the device; if shuffling
                                // throws, the server order is kept.
                                jaUserInfo = UbigUtil.shuffledJsonArray(jaUserInfo);
                            } catch (JSONException e) {
                            }
                        }
                        // A first page replaces the adapter and its reference coordinates. A later
                        // page adds rows to the existing array and keeps the first page's
                        // coordinates.
                        if(setEndOfList) { // list 를 새로 표시하는 경우에는 adapter 재설정 필요
                            displayUsers(jaUserInfo, lat, lon);
                        } else { // skip or new page load
                            appendUsers(jaUserInfo);
                        }

                    } else {
                        // 검색된 결과 없음
                        reachedEnd = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Unlike onResponse, this runs even if the mode changed meanwhile, since it only
                // hides the progress bar and reports the failure.
                requesting = false;
                if (getActivity() != null && isAdded()) {
                    RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewHelper.id(R.id.progressBar)).getView());
                    // Only a failed first-page load shows the rlBtnTurnOnGps view.
                    if (setEndOfList)
                        ((AQuery) viewHelper.id(R.id.rlBtnTurnOnGps)).visible();
                    CLog.d("network error reason:" + t.getMessage());
                    SToast.show(getActivity(), getString(R.string.toast_err_request), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Appends in place through addItems, which also updates the view model, then redraws the whole
     * list.
     */
    private void appendUsers(JSONArray jaUserInfo) {
        UserListInfoAdapter adapter = getUserAdapter();

        // item 수 적용
        adapter.addItems(jaUserInfo);
        adapter.notifyDataSetChanged();
    }

    /**
     * adapter 가 없으면 recyclerView 에 설정된 adapter 를 사용한다.
     *
     * @return
     */
    private UserListInfoAdapter getUserAdapter() {
        // Falls back to the adapter set on the RecyclerView when the field is unset; it can still
        // return null if neither exists.
        if (adapter == null && recyclerView != null) {
            adapter = (UserListInfoAdapter) recyclerView.getAdapter();
        }
        return adapter;
    }

    /**
     * Builds a new adapter for every first page, so the previous list's positions and view holders
     * are dropped.
     */
    private void displayUsers(JSONArray jaUserInfo, double lat, double lon) {
        adapter = new UserListInfoAdapter(jaUserInfo);
        recyclerView.setAdapter(adapter);

        // setItems also stores the array and coordinates in the view model, which is what
        // onViewCreated restores from.
        adapter.setItems(jaUserInfo, lat, lon);
        adapter.notifyDataSetChanged();

        // The premium cover hides the list only in distance mode, when the premium feature is
        // active and the user is not premium; in every other case it is gone. While it is visible,
        // ItemViewHolder ignores taps.
        if(this.mode.equals(Mode.DISTANCE)) {
            if (ApplicationClass.getInstance().isActivePremiumFunction()) {
                if (((ApplicationClass) getActivity().getApplication()).isPremium()) {
                    ((AQuery) viewHelper.id(R.id.rlPremiumCover)).gone(); // hide premium cover
                } else {
                    ((AQuery) viewHelper.id(R.id.rlPremiumCover)).visible(); // display premium cover
                }
            } else {
                ((AQuery) viewHelper.id(R.id.rlPremiumCover)).gone(); // hide premium cover
            }
        } else {
            ((AQuery) viewHelper.id(R.id.rlPremiumCover)).gone(); // hide premium cover
        }
    }

    /**
     * Builds the tag lines for the chosen user and shows the send dialog. A message costs 150
     * points, checked against the local balance first and then settled with the balance the server
     * returns.
     */
    public void createUserSendMsgDialog(final int toIds, final String toOId, final int age, final String local, String favTypes, String photoState, int authNum, final long accessTm, final int gender, String distanceInfo) {
        // Spaces in the region text become underscores so it reads as one hashtag.
        String userInfo = UbigUtil.getStrUserInfoTag(getActivity(), local.replaceAll(" ", "_"), age, favTypes, true, gender, true).toString(); // remove space in local
        final String userInfoHashTag;

        // The auth hashtag is added only when the auth feature is active and the user has a
        // positive auth number.
        if (ApplicationClass.getInstance().isActiveAuthFunction() && authNum > 0) {
            userInfoHashTag = "#" + UbigUtil.createStrAuth(getActivity(), authNum).replaceAll(" ", "_");
        } else {
            userInfoHashTag = "";
        }
        String photoAuthHashTag = userInfoHashTag;
        // Photo state "A" adds the photo verification tag: on its own when there is no auth tag,
        // otherwise after a space, giving a form like "#auth #photo".
        if (photoState.equals("A")) { // profile photo checked...
            if ("".equals(photoAuthHashTag))
                photoAuthHashTag = "#" + getString(R.string.wrd_photo_verification_tag).replaceAll(" ", "_");
            else
                photoAuthHashTag += " #" + getString(R.string.wrd_photo_verification_tag).replaceAll(" ", "_");
        }

        String authTagString = photoAuthHashTag;
        // The cost line uses the same 150 points that are checked and sent below.
        String costInfo = "*" + getString(R.string.di_msg_cost_send_msg, UbigUtil.changePriceType(150));

        new HkDialog().showViewComSendDialog(getActivity(), userInfo, authTagString, costInfo, new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, final HkDialog d, Bundle data) {
                // A click without message data leaves the dialog open and sends nothing.
                if (data == null)
                    return;

                // point 가 메시지 단가보다 낮은 경우 메시지 전송 종료 처리
                if (150 > PrefPoint.readInteger(getActivity(), "gttokcwahiehyevkwxtaegauifd", 0)) {
                    // With fewer than 150 stored points, no request is made: the dialog stays open
                    // and the charging screen opens instead.
                    SToast.show(getActivity(), getActivity().getString(R.string.toast_err_throw_by_not_enough_point), Toast.LENGTH_SHORT);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChargingActivity.class);
                    startActivity(intent);
                    return;
                }
                String msg = data.getString("msg");
                // The dialog closes only after the point check passes.
                d.dismiss();

                // 메시지 전송 요청
                String countryCode = StoreM.getString(getActivity(), "tklgssqzddsnrgvmgvqjdsqflbc", "");
                Map<String, Object> comParam = COMDATA.getComParam(getActivity());
                comParam.put("country_code", countryCode);
                comParam.put("to_ids", toIds);
                comParam.put("to_o_id", toOId);
                comParam.put("msg", msg);
                // send_type, point_type and point describe this paid message to the server; the
                // point value matches the 150 checked above.
                comParam.put("send_type", 230);
                comParam.put("point_type", PointType.SEND_MSG_CAU_P.getCode());
                comParam.put("point", 150);
                comParam.putAll(UbigUtil.getParamsUserInfoForMsg(StoreM.getString(getActivity(), "xegbpvrmjzkwufmcbszizortfmi", ""),
                        StoreM.getInt(getActivity(), "fijnnyuekbgyvqybowevvigqthu", -1),
                        StoreM.getString(getActivity(), "ildxjalxyuqatkxajnzcjkgijol", ""),
                        StoreM.getInt(getActivity(), "xnzdxkdzvmccrlphzyzlssynqzg", -1)
                ));

                // A progress dialog covers the request, and both callbacks turn it off first.
                ApplicationClass.getInstance().progressON(getActivity(), getActivity().getString(R.string.title_measure), false);
                RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, getActivity()).create(RetrofitService.class);
                Call<JSONObject> call = retrofitService.postWithAuth("sendMsgV2.json", comParam);
                call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        ApplicationClass.getInstance().progressOFF();
                        // Falls back to the application context so the balance write and toasts
                        // still work after the fragment has detached.
                        Context context = getActivity() != null ? getActivity() : ApplicationClass.getInstance();
                        JSONObject jo = response.body();
                        // A missing body or result ends silently, with no toast and no balance
                        // change.
                        if (jo == null)
                            return;
                        jo = jo.optJSONObject("result");
                        if (jo == null) {
                            return;
                        }
                        // On failure the server may report too few points. In that case the local
                        // balance is overwritten with the server's figure and the charging screen
                        // opens if the fragment is still attached.
                        if (!jo.optBoolean("SUCCESS", false)) { // 전송 실패
                            // 서버 point, 로컬 point 를 동기화 후 error msg
                            if (jo.optBoolean(ConnResultKey.NOT_ENOUGH_POINT_KEY_B, false)) {
                                int balance = jo.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                                PrefPoint.writeInteger(context, "gttokcwahiehyevkwxtaegauifd", balance);
                                // start point charging activity
                                SToast.show(context, context.getString(R.string.toast_err_throw_by_not_enough_point), Toast.LENGTH_SHORT);
                                if (getActivity() != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), ChargingActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            } else {
                                // other error msg
                                SToast.show(context, context.getString(R.string.toast_err_while_send_msg), Toast.LENGTH_SHORT);
                            }
                            return;
                        }
                        // On success the stored balance is replaced with the server's figure
                        // rather than reduced locally by 150.
                        int balance = jo.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                        PrefPoint.writeInteger(context, "gttokcwahiehyevkwxtaegauifd", balance);
                        SToast.show(context, context.getString(R.string.toast_succ_send_msg), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // A network failure leaves the local point balance unchanged.
                        ApplicationClass.getInstance().progressOFF();
                        CLog.d("network error reason:" + t.getMessage());
                        if (getActivity() != null)
                            SToast.show(getActivity(), getActivity().getString(R.string.toast_err_request), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Adapter over a JSONArray of users with one header row in front. It reads the fragment's view
     * model, viewHelper and recyclerView, which is why it is an inner class.
     */
    public class UserListInfoAdapter extends RecyclerView.Adapter {
        /**
         * Starts as an empty array when the constructor gets null.
         */
        private JSONArray items = null;
        final private int headerType = 0, itemType = 1;
        /**
         * Reference point for computed distances; -1 means unknown, and binding then hides the
         * computed distance.
         */
        double myLat = -1, myLon = -1;
        LocationUtil.UNIT distanceUnit;
        /**
         * Reassigned on every onCreateViewHolder; binding uses only its context.
         */
        AQuery itemViewHelper;

        public UserListInfoAdapter(JSONArray items) {
            this.items = (items == null) ? new JSONArray() : items;
            // The distance unit is read once per adapter instance.
            distanceUnit = LocationUtil.getLocationUnit(getActivity());
        }
        /**
         * Only position 0 is the header; every other position is a user row.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0)
                return headerType;
            else
                return itemType;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the array reference and reference point and mirrors all three into the view
         * model; callers notify the adapter themselves.
         */
        public void setItems(JSONArray items, double myLat, double myLon) {
            this.items = items;
            this.myLat = myLat;
            this.myLon = myLon;
            viewModel.setJa(this.items); // view model save
            viewModel.setLat(this.myLat); // view model save
            viewModel.setLon(this.myLon); // view model save
        }

        // items 가 변화가 일어났을때 아래 메소드로 처리. 참조를 재설정하지 않음.
        public void addItems(JSONArray ja) {
            // Appends each object to the existing array, so the reference shared with the view
            // model stays the same; an empty page changes nothing.
            if(ja.length() != 0) {
                for (int i = 0; i < ja.length(); i++) {
                    items.put(ja.optJSONObject(i));
                }
            }
            // Stores the same array again so the view model keeps pointing at the grown list.
            viewModel.setJa(items);
        }

        /**
         * Takes an adapter position and maps it to array index position - 1 because of the header.
         * Position 0, or a position past the end, logs the exception and returns null.
         */
        public JSONObject getItem(int item) {
            JSONObject jo = null;
            try {
                jo = (JSONObject) items.get(item - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        public JSONArray getItems() {
            return items;
        }

        // The object that reference the design you created in XML file.
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Holds the three text views of a user row and handles a tap on the row.
             */
            public final View mView;
            public TextView tvAgeInCircle = null;
            public TextView tvUserInfo = null;
            public TextView tvInfo = null;

            public ItemViewHolder(View view) {
                super(view);
                mView = view;

                tvAgeInCircle = (TextView) view.findViewById(R.id.tvAgeInCircle);
                tvUserInfo = (TextView) view.findViewById(R.id.tvUserInfo);
                tvInfo = (TextView) view.findViewById(R.id.tvInfo);

                view.setOnClickListener(this);
            }

            /**
             * A tap must pass several checks in order before the send dialog opens: the premium
             * cover, the report limit, the auth check, a present user_mde_info and the gender
             * limit.
             */
            @Override
            public void onClick(View v) {
                // ignore while premium cover is shown
                if(((AQuery) viewHelper.id(R.id.rlPremiumCover)).getView().getVisibility() == View.VISIBLE)
                    return;

                // check report count
                if (LimitUtil.checkReportStop(getActivity())) {
                    return;
                }

                // The auth check receives the host's launcher, so the host must provide
                // launcherForDefaultActivity.
                if (!UbigUtil.checkMyAuth(activity, activity.launcherForDefaultActivity))
                    return;

                // The holder's absolute position already counts the header, which getItem
                // subtracts.
                JSONObject jo = ((UserListInfoAdapter) recyclerView.getAdapter()).getItem(getAbsoluteAdapterPosition());

                // user ids, oid ...
                JSONObject joUserMdeInfo = jo.optJSONObject("user_mde_info");
                if (joUserMdeInfo == null)
                    return;
                // Missing fields default to -1, an empty string, "ALL" or 0 and are passed on
                // unchanged.
                final int toIds = joUserMdeInfo.optInt("ids", -1);
                final String toOId = joUserMdeInfo.optString("o_id", "");
                final String local = joUserMdeInfo.optString("local", "");
                final int age = joUserMdeInfo.optInt("age", -1);
                final String favTypes = joUserMdeInfo.optString("fav_type", "ALL");
                final String photoState = joUserMdeInfo.optString("photo_state", "");
                final int authNum = joUserMdeInfo.optInt("auth_num", 0);
                final int gender = joUserMdeInfo.optInt("gender", -1);
                // Stops here when the gender rule blocks sending to this user.
                if(GenderUtil.checkLimitSendByGender(getActivity(), gender, true)) {
                    return;
                }
                // 마지막 접속 시간 정보
                final long accessTm = jo.optLong("access_tm", -1);

                final double distanceM = jo.optDouble("distance_m", -1.0);
                final double toLat = jo.optDouble("lat", -1.0);
                final double toLon = jo.optDouble("lon", -1.0);

                // Stays null when there is neither a server distance nor a pair of coordinates for
                // the other user.
                String distanceInfo = null;
                // Rows without distance_m, such as access results, get the distance computed from
                // the reference point and the user's lat and lon.
                if (distanceM == -1) {
                    // 접속 정보에 의한 결과에는 없는 요소라 각각 계산 하여 표시해야한다.
                    if (toLat != -1 && toLon != -1) {
                        distanceInfo = LocationUtil.distanceText(getActivity(), distanceUnit, true, myLat, myLon, toLat, toLon);
                    }
                } else {
                    distanceInfo = LocationUtil.distanceText(getActivity(), distanceUnit, true, distanceM);
                }
                // 메시지 전송 팝업 표시
                createUserSendMsgDialog(toIds, toOId, age, local, favTypes, photoState, authNum, accessTm, gender, distanceInfo);
            }
        }

        // item 에 표시 될 view 얻은 후 holder 에 감싸 반환
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Chooses the header or user row layout from getItemViewType.
            View view;
            RecyclerView.ViewHolder viewHolder;
            if(viewType == headerType) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vi_c_ul_header_item_info, parent, false);
                viewHolder = new HeaderViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vi_c_ul_user_item_info, parent, false);
                viewHolder = new ItemViewHolder(view);
            }
            itemViewHelper = new AQuery(getActivity(), view);
            return viewHolder;
        }

        /*
		 * 각 항목의 view 에 값 설정... 값 설정시 holder 를 재사용 하는 방식.
		 * */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header's premium info block is hidden on every bind.
            if(holder instanceof UserListFragment.UserListInfoAdapter.HeaderViewHolder) {
                ((HeaderViewHolder) holder).llPremiumInfo.setVisibility(View.GONE);
                return;
            }
            ItemViewHolder vh = (ItemViewHolder) holder;
            // Position 1 maps to array index 0.
            JSONObject item = items.optJSONObject(position - 1); // header 제외

            final int ids = item.optInt("ids", -1);
            final long accessTm = item.optLong("access_tm", -1);
            final double distanceM = item.optDouble("distance_m", -1.0);
            final double toLat = item.optDouble("lat", -1.0);
            final double toLon = item.optDouble("lon", -1.0);
            final JSONObject joUserMdeInfo = item.optJSONObject("user_mde_info");
            // Rows without user_mde_info are blanked rather than left showing a recycled row's
            // text.
            if (joUserMdeInfo == null) {
                // data set blank
                vh.tvAgeInCircle.setText("");
                vh.tvUserInfo.setText("");
                vh.tvInfo.setText("");
                return;
            }
            final String local = joUserMdeInfo.optString("local", "");
            final int age = joUserMdeInfo.optInt("age", -1);
            final String favTypes = joUserMdeInfo.optString("fav_type", "ALL");
            final int gender = joUserMdeInfo.optInt("gender", -1);
            final String photoState = joUserMdeInfo.optString("photo_state", "");
            final int authNum = joUserMdeInfo.optInt("auth_num", 0);

            // Changes the color of the age circle's background drawable; the theme preference
            // picks one of three palettes.
            GradientDrawable gd = (GradientDrawable)vh.tvAgeInCircle.getBackground();
            // theme 값: -1 기본, 101, 201
            int themeVal = PrefTheme.getPreferences(getActivity()).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);

            // Age buckets are under 20, 20–22, 23–26, 27–29, 30–39 and 40 or more. For example,
            // age 25 with theme 101 picks opaque_tint_light_blue_Styles_Dark, and a missing age
            // (-1) falls into the first bucket.
            int idColorRes = -1;
            // age 대에 따라 color 변경.
            if (age < 20) {
                // 10 대
                if(themeVal == -1) {
                    idColorRes = R.color.background_user_circle_item_info_10_19;
                } else if(themeVal == 101) {
                    idColorRes = R.color.opaque_tint_light_pink_Styles_Dark;
                } else if(themeVal == 201) {
                    idColorRes = R.color.tint_violet_opaque;
                }
            } else if (age < 23) {
                // 20 대
                if(themeVal == -1) {
                    idColorRes = R.color.background_user_circle_item_info_20_22;
                } else if(themeVal == 101) {
                    idColorRes = R.color.opaque_tint_light_vioret_Styles_Dark;
                } else if(themeVal == 201) {
                    idColorRes = R.color.tint_leightcoral_opaque;
                }
            } else if (age < 27) {
                if(themeVal == -1) {
                    idColorRes = R.color.background_user_circle_item_info_23_26;
                } else if(themeVal == 101) {
                    idColorRes = R.color.opaque_tint_light_blue_Styles_Dark;
                } else if(themeVal == 201) {
                    idColorRes = R.color.tint_orange_opaque;
                }
            } else if (age < 30) {
                if(themeVal == -1) {
                    idColorRes = R.color.background_user_circle_item_info_27_29;
                } else if(themeVal == 101) {
                    idColorRes = R.color.opaque_tint_sky_blue_Styles_Dark;
                } else if(themeVal == 201) {
                    idColorRes = R.color.tint_springgreen_opaque;
                }
            } else if (age < 40) {
                if(themeVal == -1) {
                    idColorRes = R.color.background_user_circle_item_info_30_39;
                } else if(themeVal == 101) {
                    idColorRes = R.color.opaque_tint_sky_green_Styles_Dark;
                } else if(themeVal == 201) {
                    idColorRes = R.color.tint_ligthblue_opaque;
                }
            } else {
                // 40대 기타
                if(themeVal == -1) {
                    idColorRes = R.color.background_user_circle_item_info_40;
                } else if(themeVal == 101) {
                    idColorRes = R.color.opaque_tint_sky_cyan_Styles_Dark;
                } else if(themeVal == 201) {
                    idColorRes = R.color.tint_mediumpurple_opaque;
                }
            }
            // The color is set on the drawable itself, so every bind sets it again for recycled
            // rows.
            gd.setColor(UbigUtil.getColor(itemViewHelper.getContext(), idColorRes));
            // A missing age shows as "-1", because the default is printed as is.
            vh.tvAgeInCircle.setText(Integer.toString(age));
            SpannableStringBuilder userInfoText = new SpannableStringBuilder();
            // The overload that takes authNum is used only when the user has a positive auth
            // number.
            if (authNum > 0)
                userInfoText.append(UbigUtil.getStrUserInfoTag(itemViewHelper.getContext(), local, age, favTypes, true, authNum, gender, true).toString());
            else
                userInfoText.append(UbigUtil.getStrUserInfoTag(itemViewHelper.getContext(), local, age, favTypes, true, gender, true).toString());
            if (photoState.equals("A")) {
                String photoAuthBadge = " #" + getString(R.string.wrd_photo_verification_tag).replaceAll(" ", "_");
                userInfoText.append(photoAuthBadge);
                // The span covers just the appended badge, from its start offset to the end of the
                // text, and colors it with the accent color.
                userInfoText.setSpan(new ForegroundColorSpan(ColorUtil.getColorAccent(activity)), userInfoText.length() - photoAuthBadge.length(), userInfoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            vh.tvUserInfo.setText(userInfoText);
            // The server distance is used when present. Otherwise the distance is computed only
            // when both ends are known, and the line is hidden if they are not. Visibility is set
            // in every branch because holders are reused.
            if (distanceM == -1) {
                // 접속 정보에 의한 결과에는 없는 요소라 각각 계산 하여 표시해야한다.
                if (toLat != -1 && toLon != -1 && myLat != -1 && myLon != -1) {
                    vh.tvInfo.setVisibility(View.VISIBLE);
                    String distanceText = LocationUtil.distanceText(getActivity(), distanceUnit, true, myLat, myLon, toLat, toLon);
                    vh.tvInfo.setText(distanceText);

                } else {
                    vh.tvInfo.setVisibility(View.GONE);
                }
            } else {
                vh.tvInfo.setVisibility(View.VISIBLE);
                vh.tvInfo.setText(LocationUtil.distanceText(getActivity(), distanceUnit, true, distanceM));
            }
        }

        @Override
        public int getItemCount() {
            // An empty array gives zero rows so the header never shows alone; otherwise the row
            // count is users plus one, so 3 users give 4 rows.
            return items.length() == 0 ? 0 : items.length()+1; // header item +1
        }

        // The object that reference the design you created in XML file.
        class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Header row views; the premium button here gets this holder's click listener.
             */
            public TextView tBtnPremium;
            public TextView tvPremiumInfoMsg;
            public LinearLayout llPremiumInfo;

            HeaderViewHolder(View view) {
                super(view);

                llPremiumInfo = (LinearLayout)view.findViewById(R.id.llPremiumInfo);
                tvPremiumInfoMsg = (TextView)view.findViewById(R.id.tvPremiumInfoMsg);
                tBtnPremium = (TextView)view.findViewById(R.id.tBtnPremium);
                tBtnPremium.setOnClickListener(this);
            }

            /**
             * Empty, so a tap on the header's premium button does nothing.
             */
            @Override
            public void onClick(View v) {
            }
        }
    }
}
