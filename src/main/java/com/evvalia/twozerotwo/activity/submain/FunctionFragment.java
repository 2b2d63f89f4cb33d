/*
 * Shows a server-fetched list of users in a RecyclerView under a header row, and keeps that list
 * in a fragment-scoped view model so a rebuilt view can refill it without a new request.
 * onCreateView builds the views, installs an empty adapter and creates the view model.
 * onViewCreated then either requests the list or restores the saved one. loadFunctionList posts
 * the request, appends the mn_list entries to the result list and passes it, through DBUtil, to
 * setupAdapter. The adapter's setItems and addItems copy its list into the view model, and
 * onDestroyView saves it once more.
 */
package com.evvalia.twozerotwo.activity.submain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.activity.submain.viewModel.FunctionFragmentViewModel;
import com.evvalia.twozerotwo.activity.submain.viewModel.SetViewModelFactory;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.DBUtil;
import com.evvalia.twozerotwo.util.LimitUtil;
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

public class FunctionFragment extends Fragment implements View.OnClickListener {

    private SubMainActivity subMainActivity = null;
    private ViewGroup rootView;
    private AQuery viewBinder;

    private FunctionFragmentViewModel viewModel = null;
    public FunctionListInfoAdapter adapter;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    public FunctionFragment() {
        // Required empty public constructor
    }

    /**
     * Adapter whose position 0 is a header row; later positions map to items shifted by one, so
     * item i of the JSON array is shown at position i+1.
     */
    public class FunctionListInfoAdapter extends RecyclerView.Adapter {

        private final int headerViewType = 0;
        private final int itemViewType = 1;

        /**
         * Backing array; after construction it is not null, because a null argument is replaced by
         * an empty array.
         */
        private JSONArray items = null;
        /**
         * Reassigned on each onCreateViewHolder to wrap the newest inflated view; binding only
         * uses it for its Context, so which view it wraps does not matter there.
         */
        AQuery itemBinder;

        public FunctionListInfoAdapter(JSONArray items) {
            if (items == null) {
                this.items = new JSONArray();
            } else {
                this.items = items;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;

            // viewType 0 matches headerViewType from getItemViewType; any other value gets a user
            // row.
            if (viewType == 0) {
                LayoutInflater contextThemeWrapper = LayoutInflater.from(parent.getContext());
                view = contextThemeWrapper.inflate(R.layout.item_function_list_header, parent, false);

                holder = new HeaderViewHolder(view);

            } else {
                LayoutInflater contextThemeWrapper = LayoutInflater.from(parent.getContext());
                view = contextThemeWrapper.inflate(R.layout.item_user_info, parent, false);

                holder = new ItemViewHolder(view);
            }

            itemBinder = new AQuery(getActivity(), view);

            return holder;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return headerViewType;
            }

            return itemViewType;
        }

        @SuppressLint("ResourceType")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only position 0 yields a HeaderViewHolder, so the cast holds; binding the header
            // hides its premium panel.
            if (holder instanceof ItemViewHolder == false) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                // Header View
                headerViewHolder.llPremiumInfo.setVisibility(View.GONE);

            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                JSONObject obj = null;
                int ids = -1; // 사용자 아이디
                int colorId = -1;

                // Shift past the header row: position 1 reads item 0.
                obj = items.optJSONObject(position - 1);

                ids = obj.optInt("ids", -1);
                long access_tm = obj.optLong("access_tm", -1);
                double distance_m = obj.optDouble("distance_m", -1);
                double lat = obj.optDouble("lat", -1);
                double lon = obj.optDouble("lon", -1);

                JSONObject user_mde_info_obj = obj.optJSONObject("user_mde_info");
                // Without user_mde_info, the row's three texts are cleared and nothing else is set
                // for it.
                if (user_mde_info_obj == null) {
                    itemViewHolder.tvAgeInCircle.setText("");
                    itemViewHolder.tvUserInfo.setText("");
                    itemViewHolder.tvInfo.setText("");
                    return;
                }

                String local = user_mde_info_obj.optString("local", "");
                int age = user_mde_info_obj.optInt("age", -1);
                String fav_type = user_mde_info_obj.optString("fav_type", "ALL");
                int gender = user_mde_info_obj.optInt("gender", -1);
                String photo_state = user_mde_info_obj.optString("photo_state", "");
                int auth_num = user_mde_info_obj.optInt("auth_num", 0);

                // 나이별로 배경색상 선택
                GradientDrawable gradientDrawable = (GradientDrawable) itemViewHolder.tvAgeInCircle.getBackground();
                // The stored theme id picks the color family; only -1, 101 and 201 are matched,
                // and each branch below picks by age band first, then by theme.
                int themeId = PrefTheme.getPreferences(FunctionFragment.this.getActivity()).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);
                // Age bands are under 20, 20-22, 23-26, 27-29, 30-39, and 40 or more; e.g. age 25
                // fails <20 and <23 and lands in the twenties2 band. A missing age reads as -1 and
                // so falls in the first band.
                if (age < 20) {
                    if(themeId == -1) {
                        colorId = R.color.theme_default_at_ciecle_teens;
                    } else if(themeId == 101) {
                        colorId = R.color.theme_black_pink_at_ciecle_teens;
                    } else if(themeId == 201) {
                        colorId = R.color.theme_blue_purple_at_ciecle_teens;
                    }
                } else if (age < 23) {
                    if(themeId == -1) {
                        colorId = R.color.theme_default_at_ciecle_twenties;
                    } else if(themeId == 101) {
                        colorId = R.color.theme_black_pink_at_ciecle_twenties;
                    } else if(themeId == 201) {
                        colorId = R.color.theme_blue_purple_at_ciecle_twenties;
                    }
                } else if (age < 27) {
                    if(themeId == -1) {
                        colorId = R.color.theme_default_at_ciecle_twenties2;
                    } else if(themeId == 101) {
                        colorId = R.color.theme_black_pink_at_ciecle_twenties2;
                    } else if(themeId == 201) {
                        colorId = R.color.theme_blue_purple_at_ciecle_twenties2;
                    }
                } else if (age < 30) {
                    if(themeId == -1) {
                        colorId = R.color.theme_default_at_ciecle_twenties3;
                    } else if(themeId == 101) {
                        colorId = R.color.theme_black_pink_at_ciecle_twenties3;
                    } else if(themeId == 201) {
                        colorId = R.color.theme_blue_purple_at_ciecle_twenties3;
                    }
                } else if (age < 40) {
                    if(themeId == -1) {
                        colorId = R.color.theme_default_at_ciecle_thirties;
                    } else if(themeId == 101) {
                        colorId = R.color.theme_black_pink_at_ciecle_thirties;
                    } else if(themeId == 201) {
                        colorId = R.color.theme_blue_purple_at_ciecle_thirties;
                    }
                } else {
                    if(themeId == -1) {
                        colorId = R.color.theme_default_at_ciecle_forties;
                    } else if(themeId == 101) {
                        colorId = R.color.theme_black_pink_at_ciecle_forties;
                    } else if(themeId == 201) {
                        colorId = R.color.theme_blue_purple_at_ciecle_forties;
                    }
                }

                // The chosen color fills the circle drawable behind the age text; the cast above
                // needs that background to be a GradientDrawable.
                gradientDrawable.setColor(UbigUtil.getColor(itemBinder.getContext(), colorId));

                itemViewHolder.tvAgeInCircle.setText(Integer.toString(age));

                SpannableStringBuilder sbAuthPhoto = new SpannableStringBuilder();
                StringBuilder ssb;
                // A positive auth_num selects the overload that also takes auth_num; zero or a
                // missing value uses the one without it.
                if (auth_num > 0) {
                    ssb = UbigUtil.getStrUserInfoTag(itemBinder.getContext(), local, age, fav_type, true, auth_num, gender, true);
                } else {
                    ssb = UbigUtil.getStrUserInfoTag(itemBinder.getContext(), local, age, fav_type, true, gender, true);
                }
                sbAuthPhoto.append(ssb.toString());

                // For photo_state "A", a hashtag built from the string resource is appended, with
                // spaces turned into underscores, and colored with the accent color. E.g. a
                // resource of "Real photo" becomes " #Real_photo" (11 chars), so the span runs
                // from length-11 to the end and covers only the appended tag.
                if (photo_state.equals("A")) {
                    String strTag = FunctionFragment.this.getString(R.string.common_functions_real_auth_photo);
                    strTag = strTag.replaceAll(" ", "_");
                    strTag = " #" + strTag;
                    sbAuthPhoto.append(strTag);
                    sbAuthPhoto.setSpan(new ForegroundColorSpan(ColorUtil.getColorAccent(getSubMainActivity(FunctionFragment.this))),
                            sbAuthPhoto.length() - strTag.length(), sbAuthPhoto.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                itemViewHolder.tvUserInfo.setText(sbAuthPhoto);
            }
        }

        @Override
        public int getItemCount() {
            // An empty list reports 0 rows, so the header never shows alone; otherwise there is
            // one extra row for the header, e.g. 3 items give 4 rows.
            if(items.length() == 0) {
                return 0;
            }

            return items.length() + 1;
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout llPremiumInfo;
            public TextView tvPremiumInfoMsg;
            public TextView tBtnPremium;

            HeaderViewHolder(View view) {
                super(view);

                llPremiumInfo = (LinearLayout) view.findViewById(R.id.llPremiumInfo);
                tvPremiumInfoMsg = (TextView) view.findViewById(R.id.tvPremiumInfoMsg);
                tBtnPremium = (TextView) view.findViewById(R.id.tBtnPremium);
                tBtnPremium.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final View mView;
            public TextView tvAgeInCircle = null;
            public TextView tvUserInfo = null;
            public TextView tvInfo = null;

            public ItemViewHolder(View view) {
                super(view);
                mView = view;

                tvAgeInCircle = mView.findViewById(R.id.tvAgeInCircle);
                tvUserInfo = mView.findViewById(R.id.tvUserInfo);
                tvInfo = mView.findViewById(R.id.tvInfo);
                mView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Taps are ignored while the loading progress bar is visible or when
                // LimitUtil.checkReportStop returns true; otherwise the auth check runs with the
                // activity's launcher.
                if (getViewBinder(FunctionFragment.this).id(R.id.progress_bar_loading).getView().getVisibility() == View.VISIBLE) {
                    return;
                }

                if (LimitUtil.checkReportStop(FunctionFragment.this.getActivity())) {
                    return;
                }

                UbigUtil.checkMyAuth(getSubMainActivity(FunctionFragment.this), getSubMainActivity(FunctionFragment.this).launcherForDefaultActivity);
            }
        }

        /**
         * Appends each entry of the given array to the backing array in order, without filtering
         * duplicates, then copies the whole backing array into the view model.
         */
        public void addItems(JSONArray items) {
            if(items.length() != 0) {
                for(int i=0; i<items.length(); i++) {
                    this.items.put(items.optJSONObject(i));
                }
            }

            getViewModel(FunctionFragment.this).setJa(this.items);
        }

        public JSONArray getItems() {
            return items;
        }

        /**
         * Replaces the backing array by reference and copies it into the view model, so the view
         * model must exist before this is called.
         */
        public void setItems(JSONArray items) {
            this.items = items;
            getViewModel(FunctionFragment.this).setJa(this.items);
        }

        public JSONObject getItem(int position) {
            JSONObject val = null;

            try {
                // Positions count the header, so the index is shifted by one; an index outside the
                // array makes get throw JSONException, which is printed, and null is returned.
                val = (JSONObject)items.get(position-1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return val;
        }
    }

    /**
     * Returns the given fragment's field; the inner adapter classes call it with
     * FunctionFragment.this.
     */
    private FunctionFragmentViewModel getViewModel(FunctionFragment fragment) {
        return fragment.viewModel;
    }

    private AQuery getViewBinder(FunctionFragment fragment) {
        return fragment.viewBinder;
    }

    private SubMainActivity getSubMainActivity(FunctionFragment fragment) {
        return fragment.subMainActivity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets the fragment take part in the options menu; onResume invalidates the menu so it is
        // rebuilt.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_function, container, false);

        subMainActivity = (SubMainActivity)getActivity();
        viewBinder = new AQuery(getActivity(), rootView);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        // Installs the layout manager and an empty adapter; the adapter constructor does not touch
        // the view model, so this can run before the view model is created below.
        initRecyclerView();

        // Title Bar
        setTitle();

        // Scoped to this fragment, so the saved list outlives view recreation while the fragment
        // lives; it is created only once.
        if(viewModel == null) {
            SetViewModelFactory viewModelFactory = new SetViewModelFactory(getActivity().getApplication());
            viewModel = new ViewModelProvider(this, viewModelFactory).get(FunctionFragmentViewModel.class);
        }

        rootView.findViewById(R.id.tBtnPremium).setOnClickListener(this);

        TextView tvTitleOnline = (TextView)rootView.findViewById(R.id.tvOnlineTitle);
        String sTitle = tvTitleOnline.getText().toString();
        // Wraps the layout's title text in <u> so fromHtml renders it underlined.
        sTitle = "<u>" + sTitle + "</u>";
        tvTitleOnline.setText(UbigUtil.fromHtml(sTitle));
        tvTitleOnline.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves the current list so onViewCreated of a new view can restore it instead of
        // reloading.
        if(viewModel != null && adapter != null) {
            viewModel.setJa(adapter.getItems());
        }
    }

    boolean pendingReload = false;

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
    }

    private void setTitle() {
        subMainActivity.setTitleText("기능");
        (viewBinder.id(R.id.tv_msg_guide_onlines)).text("탑엘의 독톡한 기능으로 인연을 만나보세요.");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Picks up the empty adapter that applyLayoutManager installed.
        if(adapter == null && recyclerView != null) {
            adapter = (FunctionListInfoAdapter)recyclerView.getAdapter();
        }

        // With no saved list yet, the progress bar is shown and the list is requested.
        if(viewModel.getJa() == null) {
            RetrofitUtil.showProgressBar((ProgressBar) (viewBinder.id(R.id.progress_bar_com_job)).getView());
            init();
        } else {
            if(adapter == null) {
                init();
            } else {
                // A saved but empty list leaves the current adapter in place.
                if (viewModel == null || viewModel.getJa().length() == 0) {
                    return;
                } else {
                    adapter.setItems(viewModel.getJa());
                    adapter.notifyDataSetChanged();
                }

                // Records the first visible row before the adapter is replaced, then scrolls back
                // to it so the list keeps its place.
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                setupAdapter(adapter.getItems());
                layoutManager.scrollToPosition(firstPosition);
            }

        }
    }

    private void initRecyclerView() {
        applyLayoutManager(recyclerView);
    }

    private void applyLayoutManager(RecyclerView recyclerView) {
        layoutManager = new LinearLayoutManager(recyclerView.getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new FunctionListInfoAdapter(new JSONArray()));
    }

    private void showFunctionItems(JSONArray items) {
        setupAdapter(items);
    }

    /**
     * Builds a fresh adapter rather than updating the old one, then calls setItems so the view
     * model holds the same array.
     */
    private void setupAdapter(JSONArray items) {
        adapter = new FunctionListInfoAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void init() {
        loadFunctionList();
    }

    private void loadFunctionList() {
        // Without a network connection no request is made and the progress bar is hidden.
        if (!UbigUtil.isConnectedNetwork(getActivity(), true)) {
            RetrofitUtil.hideProgressBar((ProgressBar) (viewBinder.id(R.id.progress_bar_com_job)).getView());
            return;
        }

        String tag = "getFunctionListInfo.json";
        // Requests go to the COM server type with auth, and the tag names the endpoint.
        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, getActivity()).create(RetrofitService.class);

        Map param = buildRequestParams();
        Call<JSONObject> retrofitCall = retrofitService.postWithAuth(tag, param);

        RetrofitUtil.showProgressBar((ProgressBar) (viewBinder.id(R.id.progress_bar_com_job)).getView());
        retrofitCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // The callback can arrive after the fragment is detached; in that case nothing is
                // touched.
                if (getActivity() == null || !isAdded()) return;
                RetrofitUtil.hideProgressBar((ProgressBar) (getViewBinder(FunctionFragment.this).id(R.id.progress_bar_com_job)).getView());
                JSONObject responseData = response.body();
                // A null body gives the server-error toast, and a body without result or list
                // gives the network-error toast. An empty list only toasts and still continues, so
                // an empty adapter is shown.
                if (responseData != null) {
                    JSONObject result = responseData.optJSONObject("result");
                    if (result == null) {
                        SToast.show(FunctionFragment.this.getActivity(), FunctionFragment.this.getString(R.string.common_msg_occurred_network_error), Toast.LENGTH_SHORT);
                        return;
                    }

                    JSONArray ja = result.optJSONArray("list");
                    if(ja == null) {
                        SToast.show(FunctionFragment.this.getActivity(), FunctionFragment.this.getString(R.string.common_msg_occurred_network_error), Toast.LENGTH_SHORT);
                        return;
                    }

                    JSONArray mn_list = result.optJSONArray("mn_list");

                    if (ja.length() == 0) {
                        SToast.show(FunctionFragment.this.getActivity(), FunctionFragment.this.getString(R.string.common_msg_exists_not_list), Toast.LENGTH_SHORT);
                    }

                    try {
                        // mn_list entries are appended after the list items only when the list is
                        // non-empty. Each gets to_ids and l_to_ids set to the stored id (-1 if
                        // none), and null entries are skipped. A JSONException from put stops the
                        // appending at that entry and is ignored.
                        if (ja.length() > 0 && mn_list != null) {
                            int to_ids = StoreIDS.get(getActivity(), -1);
                            for(int i=0; i<mn_list.length(); i++) {
                                JSONObject push_object = mn_list.optJSONObject(i);
                                if (push_object == null) continue;
                                push_object.put("to_ids", to_ids);
                                push_object.put("l_to_ids", to_ids);
                                ja.put(push_object);
                            }
                        }
                    } catch (JSONException e) {
                    }

                    JSONArray notReadJa = null;
                    // What gets shown is the result of DBUtil.getAllPushMsgInfoForRead on the
                    // merged array, not ja itself.
                    notReadJa = DBUtil.getAllPushMsgInfoForRead(getActivity(), ja);
                    showFunctionItems(notReadJa);
                } else {
                    SToast.show(FunctionFragment.this.getActivity(), FunctionFragment.this.getString(R.string.common_msg_occurred_server_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A failure hides the progress bar, logs the message and shows a toast; no retry
                // is made.
                if (getActivity() == null || !isAdded()) return;
                RetrofitUtil.hideProgressBar((ProgressBar) (getViewBinder(FunctionFragment.this).id(R.id.progress_bar_com_job)).getView());
                CLog.d("network error reason:" + t.getMessage());

                SToast.show(FunctionFragment.this.getActivity(), FunctionFragment.this.getString(R.string.common_msg_server_not_response), Toast.LENGTH_SHORT);
            }
        });
    }

    private Map buildRequestParams() {
        // Starts from the common parameters, then adds the stored country code (empty if none) and
        // a fixed market value.
        Map param = COMDATA.getComParam(getActivity());

        String sCountryCode = StoreM.getString(getActivity(), "tklgssqzddsnrgvmgvqjdsqflbc", "");
        param.put("country_code", sCountryCode);

        param.put("market", "google");

        return param;
    }
}
