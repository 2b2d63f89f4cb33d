/*
 * Shows a paged list of megaphone posts fetched from the COM server, with a rotating promotion
 * strip at the bottom, and lets the user report a post, block its author or send a reply.
 * loadMegaphones posts the parameters built by getMegaphoneParam; its callback refreshes premium
 * and limit state, refills recomList for the strip driven by startRecomAnimation and
 * updateRecomText, and appends rows through the inner PreMegaphoneListAdapter. That adapter
 * reserves position 0 for a header, so item i sits at adapter position i + 1. Scrolling to the
 * bottom asks for the next page using the last row's "no", while the refresh menu and filter
 * results restart from -1. The loading and endReached flags gate paging, replyLimited and
 * replyCount gate replies, and the ViewModel keeps both lists so onViewCreated can restore them
 * after onDestroyView saved them.
 */
package com.evvalia.twozerotwo.activity.submain;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.activity.com.WebViewActivity;
import com.evvalia.twozerotwo.activity.more.BlockUserActivity;
import com.evvalia.twozerotwo.activity.submain.viewModel.MegaphoneFragmentViewModel;
import com.evvalia.twozerotwo.activity.submain.viewModel.SetViewModelFactory;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.SpecializedFunction;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogListData;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnItemClickListener;
import com.evvalia.twozerotwo.com.component.OnLimitInfoFromServerListener;
import com.evvalia.twozerotwo.com.component.OnReJoinLimitInfoFromServerListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.GLimit;
import com.evvalia.twozerotwo.com.data.LimitType;
import com.evvalia.twozerotwo.com.dialog.NoticeDialog;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefEvent;
import com.evvalia.twozerotwo.pref.PrefMegaphone;
import com.evvalia.twozerotwo.pref.PrefNotice;
import com.evvalia.twozerotwo.pref.PrefUser;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.GenderUtil;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that expects to be hosted by SubMainActivity: onCreateView casts getActivity() to that
 * class and later calls its dialogs, launcher and limitRegMegaphone field. It also acts as the
 * click target for the adapter's rows and menus, since all row actions end in
 * handleMegaphoneAction or the report/block dialogs defined here.
 */
public class PreMegaphoneListFragment extends Fragment implements View.OnClickListener {

    /**
     * Looked up in onCreateView; setupRecyclerView first gives it a layout manager and an empty
     * adapter, and bindAdapter later swaps in the adapter that holds real data.
     */
    RecyclerView recyclerView;
    /**
     * Cached adapter reference. findAdapter fills it from recyclerView when null, and bindAdapter
     * replaces it together with the RecyclerView's adapter so both point at the same instance.
     */
    public PreMegaphoneListAdapter adapter;
    private ViewGroup rootView;
    private LinearLayoutManager layoutManager;
    private SubMainActivity subMainActivity;
    /**
     * AQuery bound to rootView, used to reach the shared progress bar, the promotion strip views
     * and the realtime banner by id.
     */
    private AQuery viewFinder;
    /**
     * Written on every scroll event from the layout manager and compared in the scroll listener to
     * detect that the last row is on screen.
     */
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    /**
     * Created once per fragment instance in onCreateView, so it outlives view recreation and
     * carries the two lists from onDestroyView to the next onViewCreated.
     */
    private MegaphoneFragmentViewModel viewModel;

    /**
     * Set true only when a page returns an empty megaphone_list, and reset to false whenever
     * loadMegaphones restarts from -1; while true the scroll listener requests nothing.
     */
    private boolean endReached = false;            //마지막 페이지 여부 (False:아직 더있음 True:마지막임)
    /**
     * Raised just before a list request is enqueued and cleared at the top of both callbacks,
     * before the attached check, so a response arriving after detach still unblocks later
     * requests.
     */
    boolean loading = false;           // 로딩 여부 (true: 로딩중 False : 로딩중아님)
    /**
     * Epoch milliseconds before which a manual refresh is refused; -1 means no refresh has
     * happened yet. refreshWithCooldown sets it to the refresh time plus ten seconds.
     */
    long lastRefreshTime = -1;
    /**
     * Computed by updateRealtimeFlag; when true getMegaphoneParam sends realtime=1 and
     * updatePremiumBanner may show the realtime banner.
     */
    boolean realtime = false;
    /**
     * Items cycled through the bottom promotion strip. Each response appends ads and recommended
     * posts to it; it is emptied only when loadMegaphones restarts with an adapter present.
     */
    JSONArray recomList = new JSONArray();
    /**
     * Index in recomList of the item the strip shows. It stays -1 until a response or a ViewModel
     * restore sets it to 0, and the strip click handler ignores clicks while it is -1.
     */
    int recomIndex = -1;
    /**
     * Starts true so the first reply attempt asks the server before any list has loaded;
     * afterwards first-page responses, the server limit check and each sent reply overwrite it.
     */
    boolean replyLimited = true;                //'대화신청' 제한 확인 필요 여부
    int replyCount = 0;                         //'대화신청'사용 횟수

    /**
     * @param list 고함 JSONArray
     */
    private void appendMegaphoneItems(JSONArray recomList, JSONArray commonList, JSONArray filter, JSONArray list) {
        // Works on whichever adapter findAdapter resolves; a full notifyDataSetChanged is used
        // because addItems may have replaced the whole list rather than only appending.
        PreMegaphoneListAdapter adapter = findAdapter();
        adapter.addItems(recomList, commonList, filter, list);
        adapter.notifyDataSetChanged();
    }

    /**
     * '고함 사용자 차단(익명수신거부)'서버로 전송
     * @param oId 차단할 고함 사용자 o_id
     * @param age 차단할 고함 사용자 나이
     * @param local 차단할 고함 사용자 지역
     * @param gender 차단할 고함 사용자 성별
     * @param no 고함 No
     */
    private void blockUserByMegaphone(String oId, int age, String local, int gender, int no) {
        // 네트워크 연결 확인 -----------------------------------------------------------
        if (!UbigUtil.isConnectedNetwork(getActivity(), true)) return;
        // -----------------------------------------------------------------------

        Call<JSONObject> c = RetrofitUtil.getRetrofit(RetrofitServerType.COM, getActivity()).create(RetrofitService.class)
                .postWithAuth("blockUserByMegaphoneV2.json", getBlockParams(oId, age, local, gender, no));

        // The progress bar is shown before enqueue; each callback hides it only after confirming
        // the fragment is still attached, since viewFinder belongs to this fragment's view.
        RetrofitUtil.showProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
        c.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // fragment가 isAdded 상태인지 확인(NULL 방어로직)
                if(getActivity() == null || !isAdded()) return;

                // Transport failures such as no route or timeout land here and only produce a
                // connection warning toast; the list is left untouched.
                RetrofitUtil.hideProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(getActivity(), getString(R.string.connect_warning), 1);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> networkResponse) {
                // fragment가 isAdded 상태인지 확인(NULL 방어로직)
                if(getActivity() == null || !isAdded()) return;

                RetrofitUtil.hideProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
                // Retrofit gives a null body for a non-success HTTP status or an empty payload,
                // which is reported as a generic error.
                JSONObject jo = (JSONObject) networkResponse.body();
                if (jo == null) {
                    SToast.show(getActivity(), getString(R.string.error_occurred), 0);
                    return;
                }

                // The server wraps its outcome in a "result" object; a reply without it is treated
                // as a system error.
                JSONObject result = jo.optJSONObject("result");
                if (result == null) {
                    SToast.show(getActivity(), getString(R.string.connect_system_error), 0);
                    return;
                }
                // On SUCCESS the server's "data" object describes the blocked post and replaces
                // that row in the list.
                if (result.optBoolean("SUCCESS", false)) {
                    JSONObject data = result.optJSONObject("data");
                    //서버에서 받은 정보로 List 갱신
                    try {
                        // Rewriting the returned object as type 110 makes onBindViewHolder draw it
                        // as a notice row with title and content and no menu, and a tap on it
                        // opens an info dialog instead of the reply flow.
                        data.put("type", 110);
                        data.put("content", getString(R.string.block_user_limit_content));

                        // The title is built from the returned age, local and gender, with -1, ""
                        // and 30 as defaults when a field is absent.
                        data.put("title", UbigUtil.getStrUserInfo(getActivity(), data.optInt("age", -1), data.optString("local", ""), data.optInt("gender", 30)));
                        PreMegaphoneListAdapter adapter = findAdapter();
                        // Builds a new array that keeps every row except those whose "no" equals
                        // the returned "no". The defaults differ (-1 versus -2) so a row lacking
                        // "no" never matches data lacking "no". Example: rows with no 5, 7, 9 and
                        // data no 7 give [row 5, data, row 9].
                        JSONArray ja = adapter.getItems(), newJa = new JSONArray();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject item = ja.optJSONObject(i);
                            if (item.optInt("no", -1) == data.optInt("no", -2)) newJa.put(data);
                            else newJa.put(item);
                        }
                        // setItems only swaps the backing array, so the explicit notify is what
                        // redraws the list.
                        adapter.setItems(newJa); adapter.notifyDataSetChanged();
                    } catch (JSONException e) { e.printStackTrace(); }

                    SToast.show(getActivity(), getString(R.string.block_user_limit_content), 1);
                } else {
                    // A MAX_BLOCK reason means the block count is used up; the dialog offers one
                    // button that opens BlockUserActivity and another that calls the host's
                    // showPremiumInfoDialog, each dismissing the dialog.
                    if("MAX_BLOCK".equals(result.optString("REASON", ""))) {
                        //최대 차단 수 도달
                        new HkDialog().showDialog(getActivity(), true, null, getString(R.string.block_user_limit_notice), getString(R.string.max_max_handle_num_content), new HkDialogOnClickListener() {
                            @Override
                            protected void handleClick(View v, HkDialog hkDialog, Bundle selectData) {
                                //차단사용자 확인 액티비티 이동
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), BlockUserActivity.class);
                                startActivity(intent);
                                hkDialog.dismiss();
                            }
                        }, null, null, getString(R.string.common_check), new HkDialogOnClickListener() {
                            @Override
                            protected void handleClick(View v, HkDialog hkDialog, Bundle selectData) {
                                subMainActivity.showPremiumInfoDialog();
                                hkDialog.dismiss();
                            }
                        });
                    } else {
                        // Any other failure reason, or a missing one, gets the generic block
                        // failure toast.
                        SToast.show(getActivity(), getString(R.string.megaphone_block_fail_msg), 1);
                    }
                }
            }
        });
    }

    /**
     * @param local 지역
     * @param age 나이
     * @param certPointNum 인증 정보 번호
     * @param receivedNum 받은 대화신청 수 (0이면 표시하지 않음)
     * @param gender 성별 (30 또는 -1이면 표시하지 않음)
     * @return "#지역 #성별 #나이 #인증 #받은 대화신청 수" 형식의 문자열
     */
    private String buildMegaphoneInfo(Context context, String local, int age, int certPointNum, int receivedNum, int gender) {
        // Spaces in the certification text become underscores so it stays a single hashtag token
        // in the space-separated line.
        String strCert = UbigUtil.createStrAuth(getActivity(), certPointNum).replaceAll(" "
                , "_");
        // Result is a space-separated hashtag line in the order local, gender, age, certification,
        // received count. Example: local "L", gender 30, age 25, no certification text,
        // receivedNum 0 gives "#L #25".
        StringBuilder builder = new StringBuilder();

        builder.append("#").append(local);
        // Gender 30 and -1 both mean no gender to show, so the gender tag is left out.
        if(30 != gender && -1 != gender) {
            builder.append(" ").append("#").append(GenderUtil.getGenderTypeStr(context, gender));
        }
        builder.append(" ").append("#").append(age);
        //인증 기능을 사용하는 경우만 인증 태그 추가
        if(ApplicationClass.getInstance().isActiveAuthFunction()){
            if(!"".equals(strCert)) builder.append(" ").append("#").append(strCert);
        }

        // 받은 대화신청 수가 있는 경우 태그 추가
        if (receivedNum > 0) {
            String receivedTag;
            if(receivedNum == 1) {
                receivedTag = getString(R.string.megaphone_reply_received_num_tag_prem, receivedNum);
            } else {
                receivedTag = getString(R.string.megaphone_reply_received_num_tag_sub, receivedNum);
            }
            builder.append(" ").append("#").append(receivedTag);
        }
        return builder.toString();
    }

    /**
     * Returns the cached adapter when set; otherwise reads it from recyclerView. Before
     * onCreateView has found the RecyclerView it returns null, and once the field is set it is
     * returned without re-reading the RecyclerView.
     */
    private PreMegaphoneListAdapter findAdapter() {
        if (adapter == null) {
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                adapter = (PreMegaphoneListAdapter) recyclerView.getAdapter();
            }
        }
        return adapter;
    }

    // --------------------------------------------------------------------------------------------------------------------------
    // 고함 서버 통신 Param 생성 -------------------------------------------------------------------------------------------------------
    private Map getMegaphoneParam(int sendLastNo, JSONArray filterJa) {
        // Starts from the common request parameters and adds list-specific keys on top.
        Map<String, Object> map = COMDATA.getComParam(getActivity());
        // Country code is read from StoreM under a fixed key, with an empty string when nothing is
        // stored.
        String countryCode = StoreM.getString(getActivity(), "tklgssqzddsnrgvmgvqjdsqflbc", "");
        // -------------------- 필수값 설정 ----------------------
        // 최신순이 아닌경우(스크롤 하단 페이징에서 이하 고함요청)
        if(sendLastNo != -1) map.put("l_no", sendLastNo);
        // -----------------------------------------------------
        map.put("country_code", countryCode);
        // The market value is fixed to "google" for every list request.
        map.put("market", "google");

        // 프리미엄 여부에 따른 대화신청 가능 갯수
        map.put("lmmrc", GLimit.getMEGAPHONE_REPLY_CNT(((ApplicationClass) subMainActivity.getApplication()).isPremium()));
        // 리얼타임 프리미엄 진행 여부
        if(realtime) {
            // realtime must be computed by updateRealtimeFlag before this map is built, which init
            // and the first-page callback take care of.
            map.put("realtime", 1);
        }
        // ---------------------------------------------------
        // 고함 필터 프로세스
        // 지역(10), 나이(20), 인증정보(30)
        if (filterJa != null) {
            String filter_locals = "", filter_ages = "", filter_authnums = "";
            for (int i = 0; i < filterJa.length(); i++) {
                JSONObject jo = filterJa.optJSONObject(i);
                int filter_type = jo.optInt("type", -1);
                switch (filter_type) {
                    case 10:
                        if (filter_locals.equals("")) {
                            filter_locals = jo.optString("keyword", "");
                        } else {
                            filter_locals += "," + jo.optString("keyword", "");
                        } break;
                    case 20:
                        if (filter_ages.equals("")) {
                            filter_ages = jo.optString("keyword", "");
                        } else {
                            filter_ages += "," + jo.optString("keyword", "");
                        } break;
                    case 30:
                        if (filter_authnums.equals("")) {
                            // For the first type 30 entry, an auth_num missing or equal to -1
                            // leaves filter_authnums empty, so the next type 30 entry is again
                            // handled as the first one.
                            if (jo.optInt("auth_num", -1) != -1)
                                filter_authnums = jo.optInt("auth_num", -1) + "";
                        } else {
                            filter_authnums += "," + jo.optString("auth_num", "");
                        } break;
                }
            }
            // Empty groups are left out of the map, so a null or empty filter array adds no filter
            // keys at all.
            if (!filter_locals.equals("")) map.put("filter_locals", filter_locals);
            if (!filter_ages.equals("")) map.put("filter_ages", filter_ages);
            if (!filter_authnums.equals("")) map.put("filter_authnums", filter_authnums); //auth
        }//if : filterJa
        return map;
    }

    // 고함사용자 차단 서버 통신 Param 생성 -------------------------------------------------------------------------------------------------------
    private Map getBlockParams(String oId, int age, String local, int gender, int no) {
        // Block request parameters: the common set plus the blocked user's o_id, age, local and
        // gender and the post number that triggered the block.
        Map<String, Object> sParam = COMDATA.getComParam(getActivity());
        sParam.put("blocked_o_id", oId);
        sParam.put("blocked_age", age);
        sParam.put("blocked_local", local);
        sParam.put("blocked_gender", gender);
        sParam.put("no", no);
        return sParam;
    }

    /**
     * Opens WebViewActivity with the given title and URL and asks it to auto scroll.
     */
    private void openWebView(String title, String call_url) {
        Intent it_webview = new Intent();
        it_webview.setClass(getActivity(), WebViewActivity.class);
        it_webview.putExtra(WebViewActivity.INTENT_KEY_TITLE_S, title);
        it_webview.putExtra(WebViewActivity.INTENT_KEY_URL_S, call_url);
        it_webview.putExtra(WebViewActivity.INTENT_KEY_AUTO_SCROLL_B, true);
        startActivity(it_webview);
    }

    // --------------------------------------------------------------------------------------------------------------------------
    private void refreshWithCooldown() {
        // When lastRefreshTime is still -1 this Calendar is built from -1 but only read in the
        // cooldown branch, which needs a real earlier refresh.
        Calendar lastMagPhoneInfoUpdateCal = TimeUtil.getCalendarByTimeInMillis(lastRefreshTime);
        Calendar curCal = TimeUtil.getCurCalendar();
        //갱신 가능 시간 전이면 알림창 후 중단
        if ((lastRefreshTime == -1 || ((curCal.getTimeInMillis() -
                lastMagPhoneInfoUpdateCal.getTimeInMillis()) > 0))) {
            // While a list request is in flight the tap is silently ignored and the cooldown is
            // not restarted.
            if (!loading) {
                //고함 정보 갱신
                PreMegaphoneListAdapter adapter = findAdapter();
                // Without an adapter there is nothing to clear, so the method returns before
                // touching the cooldown.
                if (adapter == null) return;
                adapter.removeAll();
                loadMegaphones(-1, null);

                // The next allowed refresh is ten seconds after this one.
                lastMagPhoneInfoUpdateCal = TimeUtil.getCurCalendar();
                lastMagPhoneInfoUpdateCal.add(Calendar.SECOND, 10);
                lastRefreshTime = lastMagPhoneInfoUpdateCal.getTimeInMillis();
            }
        } else {
            // The wait shown is the negated ((now - allowedTime) / 1000 - 1). Example: allowedTime
            // 4300 ms ahead gives -4300 / 1000 = -4 with integer division, minus 1 is -5, negated
            // is 5 seconds.
            new HkDialog().showDialog(getActivity(), false, null, getString(R.string.megaphonefragmentupdatetime, (int) (((curCal.getTimeInMillis() - lastMagPhoneInfoUpdateCal.getTimeInMillis()) / 1000 - 1) * -1)), getActivity().getString(R.string.check), new HkDialogOnClickListener() {
                @Override
                protected void handleClick(View v, HkDialog hkDialog, Bundle selectData) {
                    hkDialog.dismiss();
                }
            });
        }
    }

    /**
     * Same request and callback shape as blockUserByMegaphone, but posting to the report endpoint
     * with a reason and the post number.
     */
    private void reportMegaphone(String reason, int no) {
        // 네트워크 연결 확인 -----------------------------------------------------------
        if (!UbigUtil.isConnectedNetwork(getActivity(), true)) return;
        // -----------------------------------------------------------------------

        Call<JSONObject> c = RetrofitUtil.getRetrofit(RetrofitServerType.COM, getActivity()).create(RetrofitService.class)
                .postWithAuth("reportMegaphoneV2.json", getReportParams(reason, no));

        // Shown before enqueue and hidden in both callbacks once the fragment is confirmed
        // attached.
        RetrofitUtil.showProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
        c.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // fragment가 isAdded 상태인지 확인(NULL 방어로직)
                if(getActivity() == null || !isAdded()) return;

                RetrofitUtil.hideProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(getActivity(), getString(R.string.connect_warning), 1);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> networkResponse) {
                // fragment가 isAdded 상태인지 확인(NULL 방어로직)
                if(getActivity() == null || !isAdded()) return;

                RetrofitUtil.hideProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
                JSONObject jo = (JSONObject) networkResponse.body();
                if (jo == null) {
                    SToast.show(getActivity(), getString(R.string.error_occurred), 0);
                    return;
                }

                JSONObject result = jo.optJSONObject("result");
                if (result == null) {
                    SToast.show(getActivity(), getString(R.string.connect_system_error), 0);
                    return;
                }

                if (result.optBoolean("SUCCESS", false)) {
                    JSONObject data = result.optJSONObject("data");
                    //서버에서 받은 정보로 List 갱신
                    try {
                        // As with blocking, the returned object is turned into a type 110 notice
                        // row that replaces the reported post, here with the report-handled text
                        // as its content.
                        data.put("type", 110);
                        data.put("content", getString(R.string.report_handle_limit_content));

                        data.put("title", UbigUtil.getStrUserInfo(getActivity(), data.optInt("age", -1), data.optString("local", ""), data.optInt("gender", 30)));
                        PreMegaphoneListAdapter adapter = findAdapter();
                        JSONArray ja = adapter.getItems(), newJa = new JSONArray();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject item = ja.optJSONObject(i);
                            if (item.optInt("no", -1) == data.optInt("no", -2)) newJa.put(data);
                            else newJa.put(item);
                        }
                        adapter.setItems(newJa); adapter.notifyDataSetChanged();
                    } catch (JSONException e) { e.printStackTrace(); }

                    // Success is announced with the common success toast, not with the row content
                    // text.
                    SToast.show(getActivity(), getString(R.string.common_success), 1);
                } else {
                    // Only a "duplication" ResultMsg gets a toast; other failure results end
                    // without any message.
                    if ("duplication".equals(result.optString("ResultMsg", ""))) {
                        SToast.show(getActivity(), getString(R.string.megaphone_report_fail_duplication), 0);
                    }
                }
            }
        });
    }

    /**
     * Report parameters: common set, the stored country code under the same fixed key as the list
     * request, the chosen reason and the post number.
     */
    private Map getReportParams(String reason, int no) {
        Map<String, Object> hashMap = COMDATA.getComParam(getActivity());
        hashMap.put("country_code",
                StoreM.getString(getActivity(), "tklgssqzddsnrgvmgvqjdsqflbc"
                        , ""));
        hashMap.put("reason", reason);
        hashMap.put("no", no);
        return hashMap;
    }

    /** 버튼 클릭 이벤트 처리 */
    private void handleMegaphoneAction(JSONObject jo) {
        // Dispatches on the row's "type": 110 info dialog, 120 in-app web view, 121 external VIEW
        // intent, 130 dialer, 201 store page for this app, 601 goods screen, 200 reply flow. A
        // missing type reads as -1 and matches no case, so nothing happens.
        int menuType = jo.optInt("type", -1);
        switch (menuType) {
            case 110:
                UbigUtil.infoDialog(getActivity(), jo.optString("title", ""), jo.optString("content", ""));
                break;
            case 120:
                openWebView(jo.optString("title", ""), jo.optString("url", ""));
                break;
            case 121:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(jo.optString("url", ""))));
                break;
            case 130:
                Intent callIntent = new Intent("android.intent.action.DIAL");
                // The "url" field holds the number here; the tel: scheme lets ACTION_DIAL fill the
                // dialer without placing the call.
                callIntent.setData(Uri.parse("tel:" + jo.optString("url", "")));
                startActivity(callIntent);
                break;
            case 201:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app store on this device.
                }
                break;
            case 601:
                //상품 구매 액티비티 이동
                subMainActivity.moveGoodsActivity();
                break;
            case 200 : { //고함 대화
                // Users under a report sanction are stopped by LimitUtil.checkReportStop before
                // any reply step runs.
                if(LimitUtil.checkReportStop(getActivity())) return; // 신고제재
                // The premium flag is read from the application object at tap time, so the reply
                // limit reflects the latest value set by loadMegaphones.
                megaphoneReply(getActivity(), viewFinder, R.id.wait_progressBar, ((ApplicationClass)getActivity().getApplication()).isPremium(), jo, subMainActivity.launcherForAuthCenterActivity);
                break;
            }

        }
    }

    /**
     * @param jo 어댑터에 설정할 고함 JSONArray
     */
    private void bindAdapter(JSONArray jo) {
        // The new adapter wraps the given array directly as its items, and the ViewModel is handed
        // the same array so later saves and restores refer to this list.
        PreMegaphoneListAdapter megaphoneListAdapter = new PreMegaphoneListAdapter(jo);
        this.adapter = megaphoneListAdapter;
        recyclerView.setAdapter(megaphoneListAdapter);
        viewModel.setPreMegaphoneJa(jo);
    }

    /** 실시간 갱신 프리미엄 여부를 업데이트 */
    private void updateRealtimeFlag() {
        // Checked in order: a paid premium user gets realtime; otherwise an active premium
        // function turns it off; otherwise a stored StoreM int under a fixed key of 1 or more
        // turns it on. Example: not premium, premium function inactive, stored value 2 gives true.
        if (((ApplicationClass)getActivity().getApplication()).isPremium()) // 유료 프리미엄 회원인 경우
            realtime = true;
        else if (ApplicationClass.getInstance().isActivePremiumFunction()) // 프리미엄 기능이 활성화된 경우
            realtime = false;
        else if (StoreM.getInt(getActivity(), "lxlcjppbxrgzjgyouseiuowffey", 0) >= 1)
            realtime = true;
        else
            realtime = false;
    }
    /**
     * 하단 영역 추천사용자 광고(애니매이션 이벤트 추가)
     */
    private void startRecomAnimation() {
        // With an empty strip list no animation starts, so the strip keeps whatever text it had.
        if (recomList.length() == 0) return;
        LinearLayout llUp = (LinearLayout) viewFinder.id(R.id.megaphone_promotion_ll).getView();
        TextView tvMsg = viewFinder.id(R.id.megaphone_promotion_msg_tv).getTextView();
        TextView tvInfo = viewFinder.id(R.id.megaphone_promotion_info_tv).getTextView();

        // The up animation slides the strip from 0.8 of the parent height above its place down
        // into place over 1.7 seconds and repeats forever; each repeat is used as the hook to swap
        // in the down animation.
        TranslateAnimation up = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.8f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        up.setDuration(1700);
        up.setRepeatMode(Animation.RESTART);
        up.setRepeatCount(Animation.INFINITE);
        up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Text is set when the slide-in starts so the first item is visible as soon as it
                // moves.
                updateRecomText(tvMsg, tvInfo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The down animation waits two seconds, then slides the strip 0.8 of the parent
                // height downward over 1.7 seconds, giving each item a short hold on screen.
                TranslateAnimation down = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.8f);
                down.setStartOffset(2000);
                down.setDuration(1700);
                down.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the slide-out the index advances and wraps. Example: with three
                        // items, index 2 becomes 3, which equals the length, so it resets to 0.
                        if (++recomIndex == recomList.length()) recomIndex = 0;
                        updateRecomText(tvMsg, tvInfo);
                        // Setting the up animation again returns the strip to the slide-in, hold,
                        // slide-out cycle for the next item.
                        llUp.setAnimation(up);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                // Replaces the running up animation with the down one on the same layout.
                llUp.setAnimation(down);
            }

            @Override
            public void onAnimationEnd(Animation animation) { }
        });
        llUp.startAnimation(up);
    }

    // 하단 영역 추천사용자(메세지, 정보) 설정
    private void updateRecomText(TextView tvMsg, TextView tvInfo) {
        if (recomList.length() == 0) {
            tvMsg.setText("");
            tvInfo.setText("");
        }

        // optJSONObject yields null for an index of -1 or past the end, which is shown as an error
        // text.
        JSONObject jo = recomList.optJSONObject(recomIndex);
        if (jo == null) {
            tvMsg.setText("[ERROR]\n-ERROR-");
            return;
        }

        int type = jo.optInt("type", -1);
        String content = jo.optString("content", "");

        // Type 200 is a user post: the info line gets a "#"-prefixed megaphone title colored with
        // the accent only over the prefix. Example: a prefix "#T" of length 2 gives a span from 0
        // to 2 over "#T #L #25".
        if (200 == type) {
            int certPointNum = jo.optInt("auth_num", 0);
            int receivedNum = jo.optInt("rcv_cnt", 0);
            String strInfo = buildMegaphoneInfo(getActivity(), jo.optString("local", ""), jo.optInt("age", -1), certPointNum, receivedNum, jo.optInt("gender", -1));
            String strInfoPostfix = "#" + getString(R.string.megaphone_title);
            String strInfoInclude = strInfoPostfix + " " + strInfo;

            SpannableStringBuilder span = new SpannableStringBuilder(strInfoInclude);
            span.setSpan(new ForegroundColorSpan(ColorUtil.getColorAccent(subMainActivity)), 0, strInfoPostfix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(span);
            // The message ends up in the superbold_text color, since the later setTextColor call
            // is the one that stays.
            tvMsg.setTextColor(ColorUtil.getColorAccent(getActivity()));
            tvMsg.setText(content);
            tvMsg.setTextColor(UbigUtil.getColor(getActivity(), R.color.superbold_text));
        } else if (110 != type && 120 != type
                && 121 != type && 130 != type
                && 201 != type && 501 != type
                && 601 != type){
            String strTitle = "";
            if (!"".equals(jo.optString("title", ""))) strTitle = jo.optString("title", "") + "\n";
            if (!"".equals(content)) strTitle += content;
            if ("".equals(strTitle)) strTitle = "[ERROR]\nError";

            tvMsg.setTextColor(UbigUtil.getColor(getActivity(), R.color.normal_item_content));
            tvMsg.setText(strTitle);
            tvInfo.setVisibility(View.GONE);
        } else {
            // Notice types use the accent color with the info line hidden; a missing accent
            // resource is ignored so the text is still set.
            try {
                tvMsg.setTextColor(ColorUtil.getColorAccent(getActivity()));
                tvInfo.setVisibility(View.GONE);
            } catch (Resources.NotFoundException e) {
                //noop
            }
            // Title and newline are always added here, so an empty title leaves a blank first line
            // above the content.
            String strTitle = jo.optString("title", "") + "\n";   //타이틀 텍스트
            strTitle += content;    //컨텐츠 텍스트
            tvMsg.setText(strTitle);
        }
    }
    /** 이벤트 설정(onItemlistener 이벤트) */
    private void setupListeners() {
        // The layout manager must exist before the scroll listener runs, since the listener reads
        // counts from it on every scroll.
        setupRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Counts come from the layout manager, so they include the header row at position
                // 0.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (loading || endReached) return; //로딩중이거나, 끝까지 왔을 경우 실행 중지
                // Bottom is reached when the first visible position plus the visible count reaches
                // the item count. Example: 20 rows plus header give 21; first visible 15 and 6
                // visible gives 21, so the next page is requested.
                if (visibleItemCount+ firstVisiblePosition >= totalItemCount) {
                    // The last adapter position maps to the last item of the backing array because
                    // getItem subtracts one for the header.
                    JSONObject jo = findAdapter().getItem(findAdapter().getItemCount() - 1);
                    if (jo == null) return;
                    // When the last row has no "no", as with notice rows built locally, no next
                    // page is requested.
                    if (jo.optInt("no", -1) == -1) return;
                    // Pages are requested with a null filter array, so they carry no filter keys.
                    loadMegaphones(jo.optInt("no"), null);

                    // 고함 광고 이벤트 추가
                    SharedPreferences pref = PrefEvent.getPreferences(getContext());
                    SharedPreferences.Editor editor = PrefEvent.getEditor(getContext());

                    // A page-load counter kept in PrefEvent under a fixed key counts pages across
                    // sessions.
                    int pageLoadCount = pref.getInt("zshwluvpmtczomsaybxfrguyfbh", 0);

                    // At 10, 30, 100, 200 and 600 page loads the share dialog may appear, only for
                    // languages that SpecializedFunction.useInviteByLanguage accepts; the counter
                    // still advances either way.
                    if (pageLoadCount==10 || pageLoadCount==30 || pageLoadCount==100 || pageLoadCount==200 || pageLoadCount==600) {
                        //특정 언어권에서만 초대 팝업 노출
                        if (SpecializedFunction.useInviteByLanguage(DeviceInfo.getDeviceMainLanguage(getActivity()))) {
                            subMainActivity.showShareDialog();
                        }

                        pageLoadCount = pageLoadCount + 1;
                        editor.putInt("zshwluvpmtczomsaybxfrguyfbh",pageLoadCount);
                        editor.commit();
                    } else {
                        // The counter rises until 601, and the load after that resets it to 0, so
                        // the prompt schedule repeats every 602 page loads. commit writes
                        // synchronously before the next scroll event can read it.
                        if(pageLoadCount<601){
                            pageLoadCount = pageLoadCount + 1;
                            editor.putInt("zshwluvpmtczomsaybxfrguyfbh",pageLoadCount);
                            editor.commit();
                        }else{
                            pageLoadCount = 0;
                            editor.putInt("zshwluvpmtczomsaybxfrguyfbh",pageLoadCount);
                            editor.commit();
                        }
                    }
                }
            }
        });

        //고함 프로모션
        RelativeLayout rtlPromotion = rootView.findViewById(R.id.megaphone_promotion_rtl);
        rtlPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is dropped when UbigUtil.overlapTouch() returns true, and also when no
                // strip item is selected or the strip list is empty.
                if (UbigUtil.overlapTouch()) return;
                if (recomIndex == -1) return;
                if (recomList == null) return;
                if (recomList.length() == 0) return;

                // Marking the strip item with "recom" makes createMegaPhoneReplyDialog treat a
                // reply from the strip as a recommended reply and send recom=1; the flag is
                // written into the stored object itself.
                JSONObject jo = recomList.optJSONObject(recomIndex);
                try {
                    jo.put("recom", true);
                    handleMegaphoneAction(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updatePremiumBanner() {
        // The banner is considered only for realtime users; everyone else gets it hidden.
        if (realtime) {
            // PrefMegaphone holds, under a fixed key, the time until which the user closed the
            // banner; -1 means it was never closed.
            long closedUntil = (long) PrefMegaphone.readLong(getActivity(), "lwjfdxqdcjxbwiuajrfkiozevvm", -1);
            Calendar cal = TimeUtil.getCurCalendar();
            cal.setTimeInMillis(closedUntil);
            Calendar curCal = TimeUtil.getCurCalendar();
            // Shown when it was never closed or the close period has passed, with a different
            // message for paid premium users.
            if (closedUntil == -1 || (curCal.getTimeInMillis() - cal.getTimeInMillis()) > 0) {
                String showMsg;
                if (((ApplicationClass)getActivity().getApplication()).isPremium()) // 유료 프리미엄 회원인 경우
                    showMsg = getString(R.string.megaphone_RealTime_premium_message);
                else
                    showMsg = getString(R.string.megaphone_premium_message);
                viewFinder.id(R.id.realtime_premium_layout).visible();
                viewFinder.id(R.id.realtime_message_tv).text(showMsg);
                viewFinder.id(R.id.realtime_info_tv).text(getString(R.string.on));
                // Closing hides the banner and stores the time of cal after
                // TimeUtil.getCalendarByAddDate(cal, 1) as the new hide-until value.
                viewFinder.id(R.id.close_btn).getTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewFinder.id(R.id.realtime_premium_layout).gone();
                        Calendar cal = TimeUtil.getCurCalendar();
                        TimeUtil.getCalendarByAddDate(cal, 1);
                        PrefMegaphone.writeLong(getActivity(), "lwjfdxqdcjxbwiuajrfkiozevvm",
                                cal.getTimeInMillis());
                    }
                });
            } else {
                viewFinder.id(R.id.realtime_premium_layout).gone();
            }
        } else {
            viewFinder.id(R.id.realtime_premium_layout).gone();
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // The layout manager is kept in a field because the scroll listener and the restore path
        // in onViewCreated both read positions from it.
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // An empty adapter is installed here so the list has a valid adapter before init or a
        // restore binds the real one.
        recyclerView.setAdapter(new PreMegaphoneListAdapter(new JSONArray()));
    }

    // --------------------------------------------------------------------------------------------------------------------------
    // DIALOG 생성 START --------------------------------------------------------------------------------------------------------
    /**
     * @param oId 차단할 고함 사용자 o_id
     * @param age 차단할 고함 사용자 나이
     * @param local 차단할 고함 사용자 지역
     * @param no 고함 No
     * @param gender 차단할 고함 사용자 성별
     */
    private void showMegaphoneUserDialog(String oId, int age, String local, int no, int gender) {
        //자신의 고함은 차단 불가
        if (PrefUser.readString(getActivity(), "linuqslojwxsxuyggxhdrkilcfq", "").equals(oId)) {
            // A post whose o_id matches the user's stored id (read from PrefUser under a fixed
            // key) cannot be blocked, and an info dialog explains why.
            UbigUtil.infoDialog(getActivity(), getString(R.string.some_error_title), getString(R.string.block_user_inyourself_reply_content));
            return;
        }

        if (LimitUtil.checkReportStop(getActivity())) return; // 신고제재

        String strUserInfo = UbigUtil.getStrUserInfo(getActivity(), age, local, gender);
        // Both buttons only dismiss; the block request runs from the dismiss listener and only
        // when the dialog reports the POSITIVE button as the one that closed it.
        new HkDialog().showDialog(getActivity(), true, strUserInfo, getString(R.string.common_alert), getString(R.string.megaphone_block_msg), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle selectData) {
                hkDialog.dismiss();
            }
        }, getString(R.string.common_cancel), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle selectData) {
                hkDialog.dismiss();
            }
        }, null, null, new HkDialogOnDismissListener() {
            @Override
            protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType positiveType) {
                switch (positiveType) {
                    case POSITIVE:
                        blockUserByMegaphone(oId, age, local, gender ,no);
                        break;
                    default:
                        //noop
                        break;
                }
            }
        });
    }

    /**
     * @param targetOId 신고할 사용자의 o_id
     * @param content 신고할 고함 내용
     * @param no 고함 NO
     */
    private void showReportDialog(String targetOId, String content, int no) {
        //자신의 고함은 신고 불가
        if (PrefUser.readString(getActivity(), "linuqslojwxsxuyggxhdrkilcfq", "").equals(targetOId)) {
            // Same own-post check as blocking, against the same stored id.
            UbigUtil.infoDialog(getActivity(), getString(R.string.some_error_title), getString(R.string.block_user_inyourself_reply_content));
            return;
        }
        if(LimitUtil.checkReportStop(getActivity())) return; // 신고제재
        // The dialog returns the chosen reason in a Bundle; a null Bundle means nothing was chosen
        // and the report is not sent.
        new HkDialog().showViewComReportDialog(getActivity(), content, new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle selectData) {
                if(selectData == null) return;
                // Line separators are stripped so the reason goes to the server as a single line.
                String reason = selectData.getString("reason").replaceAll(System.getProperty("line.separator"), "");
                reportMegaphone(reason, no);
                hkDialog.dismiss();
            }
        });
    }

    /** 고함 아이템 클릭시 - 고함 대화신청 Dialog - */
    public void createMegaPhoneReplyDialog(Activity activity, boolean premium, JSONObject user) {
        // The user's stored ids defaults to -1 and the post's ids to -2, so missing values on both
        // sides never look like the user's own post.
        int myIds = StoreIDS.get(activity, -1);
        int targetIds = user.optInt("ids", -2);
        //1. 자신이 작성한 고함이면 대화신청 차단
        if (myIds == targetIds) {
            UbigUtil.infoDialog(activity, activity.getString(R.string.some_error_title), activity.getString(R.string.megaphone_childme_content));
            return;
        }
        //2. 고함 대화신청 DIALOG
        String content = user.optString("content", "");
        String strInfo = UbigUtil.getStrUserInfo(activity, user.optInt("age", -1), user.optString("local", ""), user.optInt("gender", 30));
        int original_no = user.optInt("no", -1);
        // A reply counts as recommended when the row came from the promotion strip ("recom") or is
        // the recommended row placed in the list ("recom_for_list").
        final boolean isRecom = user.optBoolean("recom", false) || user.optBoolean("recom_for_list", false);
        int limitCount = GLimit.getMEGAPHONE_REPLY_CNT(premium);
        // The dialog receives the limit and the current replyCount so it can show how many replies
        // remain.
        new HkDialog().showViewMegaphoneReplyDialog(activity, strInfo, limitCount, replyCount, content, isRecom, new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle selectData) {
                if (selectData == null) return;
                String strReply = selectData.getString("reply");
                hkDialog.dismiss();
                //대화신청 후 현재까지 사용한 갯수 포함
                if (++replyCount >= GLimit.getMEGAPHONE_REPLY_CNT(premium)) replyLimited = true;
                //서버로 전송 : 대화신청
                Map<String, Object> sendParam = COMDATA.getComParam(activity);
                sendParam.put("country_code",
                        StoreM.getString(activity, "tklgssqzddsnrgvmgvqjdsqflbc"
                                , ""));
                // The recipient is identified by both its ids and its o_id taken from the post.
                sendParam.put("to_ids", targetIds);   //받는 사용자의 ids
                sendParam.put("to_o_id", user.optString("o_id", "")); //받는 사용자의 o_id
                strReply = strReply.replaceAll(System.getProperty("line.separator"), "");
                sendParam.put("msg", strReply);
                sendParam.put("send_type", 210);
                // megaphone_no is sent only when the post had a "no".
                if(original_no!=-1) sendParam.put("megaphone_no", original_no);

                sendParam.put("recom", isRecom ? 1 : 0);
                // limit_cnt already includes the reply being sent.
                sendParam.put("limit_cnt", replyCount);
                //유저 정보 추가
                Map<String, Object> map = UbigUtil.getParamsUserInfoForMsg(StoreM.getString(activity, "xegbpvrmjzkwufmcbszizortfmi", "")
                        , StoreM.getInt(activity, "fijnnyuekbgyvqybowevvigqthu", -1)
                        , StoreM.getString(activity, "ildxjalxyuqatkxajnzcjkgijol", "")
                        , StoreM.getInt(activity, "xnzdxkdzvmccrlphzyzlssynqzg", -1));
                sendParam.putAll(map);

                // Uses the application-wide progress dialog, so it does not depend on this
                // fragment's progress bar.
                ApplicationClass.getInstance().progressON(activity, activity.getString(R.string.megaphone_send_progress_msg), false);

                RetrofitService commonService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, activity).create(RetrofitService.class);
                commonService.postWithAuth("sendMsgV2.json", sendParam).enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onFailure(Call<JSONObject> c, Throwable t) {
                        ApplicationClass.getInstance().progressOFF();
                        CLog.d("network error reason:" + t.getMessage());
                        SToast.show(activity, activity.getString(R.string.connect_warning), 0);
                    }

                    @Override
                    public void onResponse(Call<JSONObject> c, Response<JSONObject> r) {
                        ApplicationClass.getInstance().progressOFF();
                        JSONObject jo = (JSONObject) r.body();
                        // A missing body, missing result or unsuccessful result ends silently
                        // after the progress dialog is closed.
                        if (jo == null) return;
                        JSONObject resultJo = jo.optJSONObject("result");
                        if (resultJo == null) return;
                        if (!resultJo.optBoolean("SUCCESS", false)) return;

                        SToast.show(activity, activity.getString(R.string.send_megaphone_reply_complete_msg), 0);

                        // 리스트의 대화신청 수 갱신
                        increaseMegaphoneReplyCntByListAndRecom(resultJo.optInt("r_megaphone_no", -1));
                    }
                });
            }
        });
    }

    /** 고함 리스트 영역의 받은 대화신청 수 증가 */
    public void increaseMegaphoneReplyCntByListAndRecom(int replyNo) {
        // Does nothing before an adapter exists.
        PreMegaphoneListAdapter adapter = findAdapter();
        if (adapter != null) adapter.increaseMegaphoneReplyCnt(replyNo);
    }

    /** 고함 대화신청 처리 */
    public void megaphoneReply(
            Activity activity, AQuery viewFinder
                    , int loadingBarId, boolean premium, JSONObject user
            , ActivityResultLauncher launcherForAuthCenterActivity) {
        //0. 재가입 제한 사용자 확인
        if(LimitUtil.isReJoinLimit(activity)) {
            ApplicationClass.getInstance().progressON(activity, "", false);
            LimitUtil.checkReJoinLimitFromServer(activity, new OnReJoinLimitInfoFromServerListener() {
                @Override
                public void success(boolean isLimit, Integer remainDays, Long limitMileChargeMin) {
                    ApplicationClass.getInstance().progressOFF();
                    // 재가입 제한으로 인한 대화신청 불가시 다이얼로그 출력 및 아래 처리 중단
                    if(isLimit) {
                        // A re-join limit shows its dialog with the remaining days and charge
                        // value, and the reply stops there.
                        LimitUtil.showReJoinLimitDialog(activity, activity.getString(R.string.memu_16), remainDays, limitMileChargeMin);
                        return;
                    }
                    // 재가입 제한이 아닐 경우 다시 처리
                    megaphoneReply(activity, viewFinder, loadingBarId, premium, user, launcherForAuthCenterActivity);
                }
                @Override
                public void failure(String msg) {
                    ApplicationClass.getInstance().progressOFF();
                    if(msg != null) SToast.show(activity, msg, 0);
                }
            });
            return;
        }
        //1. 인증 확인
        if (!UbigUtil.checkMyAuth(activity, launcherForAuthCenterActivity)) return;

        //성별 제한(필터) 처리
        int megaphoneGender = user.optInt("gender", -1);
        // Gender of the post's author defaults to -1 when missing; a true result from the gender
        // check stops the reply.
        if(GenderUtil.checkLimitSendByGender(getActivity(), megaphoneGender, true)) return;

        //2. 대화신청 리미트 확인
        if(replyLimited) {
            LimitType type = LimitType.MEGAPHONE_REPLY;
            int limit = GLimit.getMEGAPHONE_REPLY_CNT(premium);
            ApplicationClass.getInstance().progressON(activity, "", false); //프로그래스바 출력

            // Asks the server for the MEGAPHONE_REPLY limit, reporting one use against the
            // premium-dependent limit.
            LimitUtil.checkLimitInfoFromServer(getActivity(), type, 1, limit, new OnLimitInfoFromServerListener() {
                @Override
                public void success(boolean isOverLimit, Boolean isPopup, Integer curCount, Long limitMileChargeMin) {
                    ApplicationClass.getInstance().progressOFF();
                    //리미트 체크 후 재정의 해줌
                    replyLimited = isOverLimit;
                    replyCount = curCount;
                    // Over the limit shows the limit dialog; otherwise the reply dialog opens with
                    // the refreshed replyCount.
                    if(isOverLimit) LimitUtil.showMegaphoneReplyLimitDialog(activity, activity, premium, isPopup, limitMileChargeMin); // 제한 초과
                    else createMegaPhoneReplyDialog(activity, premium, user);
                }
                @Override
                public void failure(String msg) {
                    ApplicationClass.getInstance().progressOFF();
                    if(msg != null) SToast.show(activity, msg, 0);
                }
            });
        } else {
            // 제한 확인이 필요없으면 바로 진행
            createMegaPhoneReplyDialog(activity, premium, user);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds rootView to the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_premegaphone_list, container, false);
        // The host must be SubMainActivity, otherwise this cast throws.
        this.subMainActivity = (SubMainActivity) getActivity();
        viewFinder = new AQuery(getActivity(), rootView);

        //1. Megaphone Recycler
        this.recyclerView = rootView.findViewById(R.id.magaphone_recyclerview);

        // Without this the options menu callbacks that add the filter and refresh items would not
        // be invoked.
        setHasOptionsMenu(true);

        //2. 이벤트 등록
        setupListeners();

        //3. 고함 프로모션 텍스트 등록
        ((TextView)rootView.findViewById(R.id.megaphone_reply_title_tv)).setText(getString(R.string.megaphone_reply));

        //4. Title Static 타이틀
        subMainActivity.setTitleText(getString(R.string.megaphone_maintitle));
        // Created only once per fragment instance, so lists saved in onDestroyView survive a view
        // rebuild; onViewCreated reads it right after this method returns.
        if(viewModel == null) {
            viewModel = new ViewModelProvider(this,new SetViewModelFactory(this.getActivity().getApplication())).get(MegaphoneFragmentViewModel.class);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks up the adapter installed by setupRecyclerView unless the field already holds one
        // from an earlier view.
        if (adapter == null && recyclerView != null) adapter = (PreMegaphoneListAdapter) recyclerView.getAdapter();
        // ViewModel내용(추천 리스트 값, 메가폰 리스트 값)이 둘다 없음.
        if((viewModel.getMegaphoneRecomJa()==null) && (viewModel.getPreMegaphoneJa() == null)) {
            // No saved lists at all means a first start: the progress bar is shown and init loads
            // from the server.
            RetrofitUtil.showProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
            init();
        } else if(adapter == null) {
            // ViewModel내용은 있는데 어댑터가 없음. 초기화 시행
            init();
        } else if(viewModel!=null){
            // ViewModel내용도 있고, 어댑터도 있음
            if (viewModel.getMegaphoneRecomJa().length() != 0) {
                recomList = viewModel.getMegaphoneRecomJa();
                recomIndex = 0;
                startRecomAnimation();
            }

            if (viewModel.getPreMegaphoneJa().length() != 0) {
                // The saved rows are wrapped in a fresh adapter for the new RecyclerView, and the
                // list is moved to the position the layout manager reported before rebinding.
                adapter.setItems(viewModel.getPreMegaphoneJa());
                adapter.notifyDataSetChanged();
                int indexPosition = layoutManager.findFirstVisibleItemPosition();
                bindAdapter(adapter.getItems());
                layoutManager.scrollToPosition(indexPosition);
            }
        }

        // 고함 공지 팝업
        SharedPreferences pref = PrefNotice.getPreferences(getActivity());

        // Notice state is read from PrefNotice under two fixed keys: the last notice time and a
        // notice count.
        long noticeTime = pref.getLong("ecjzyajroxmtvfejfxeejqvfdtk", 0);
        int noticeCount = pref.getInt("tzknwyfeqegrmsdwuwwrkesjbej", 0);

        // A count of 0 shows the notice dialog right away, and it can be cancelled.
        if (noticeCount==0) { //값이 0이면 시간 상관없이 보여줌
            Dialog dialog = new NoticeDialog(getActivity(), getActivity());
            dialog.setCancelable(true);
            dialog.show();
        } else {
            // Otherwise the notice appears when TimeUtil.differenceDate between now and the stored
            // time exceeds twice the count. Example: count 3 needs a difference above 6.
            if (TimeUtil.differenceDate(Long.valueOf(TimeUtil.getCurTimeInMillis()), Long.valueOf(noticeTime)) > 2*noticeCount) {
                NoticeDialog noticeDialog = new NoticeDialog(getActivity(), getActivity());
                noticeDialog.show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both items are in group 1: id 202 opens the filter and id 203 refreshes;
        // onOptionsItemSelected matches on these numbers.
        menu.add(1, 202, Menu.NONE, getString(R.string.megaphone_filter_title))
                .setIcon(R.drawable.sub_top_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, 203, Menu.NONE, getString(R.string.megaphone_refresh))
                .setIcon(R.drawable.menu_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int igroup = item.getGroupId();

        // Only group 1 items are handled here; all items still reach the superclass call at the
        // end.
        if(igroup == 1) {
            int iNum = item.getItemId();

            switch(iNum) {
                // 고함 새로고침
                case 203:
                    // The refresh is subject to the ten second cooldown and is skipped while a
                    // request is in flight.
                    refreshWithCooldown();
                    break;
                // 고함 필터
                case 202:
                {
                    // Filtering needs own authentication; a failed check returns false without
                    // calling the superclass.
                    if(!UbigUtil.checkMyAuth(getActivity(), subMainActivity.launcherForAuthCenterActivity)) return false;
                    // The host opens the filter screen; its result comes back through
                    // reloadByMegaphonefilter.
                    subMainActivity.filterMegaphone();
                    break;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ViewModel에 추천 리스트와 고함 리스트 저장
        if (viewModel != null) {
            // Saving both lists here makes the next onViewCreated take the restore path instead of
            // reloading from the server.
            if (recomList != null) viewModel.setMegaphoneRecomJa(recomList);
            if (adapter != null) viewModel.setPreMegaphoneJa(adapter.getItems());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity()!=null) {
            // Rebuilds the options menu so the filter and refresh items appear after returning to
            // this screen.
            getActivity().invalidateOptionsMenu();
        }
        // ----------------------------------- 실시간 갱신 프리미엄
        if (adapter != null && adapter.getItemCount() > 0) updatePremiumBanner();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    // 고함 화면 (뷰)
    public void init() {
        // Runs only while the host is attached. realtime is computed before loadMegaphones because
        // getMegaphoneParam reads it, and an empty adapter is bound first so the response has
        // something to append to.
        if (subMainActivity != null && getActivity() != null) {
            startRecomAnimation();              //추천 영역 애니매이션
            updateRealtimeFlag();               //실시간 프리미엄 사용여부 갱신
            bindAdapter(new JSONArray());
            loadMegaphones(-1, null);           //고함 내용 채우기
        }
    }

    /**
     * 서버에서 고함 리스트 받는 메소드
     *
     * @param sendLastNo 마지막 no값 (to서버)
     * @param filterJa (필터 항목)
     */
    private void loadMegaphones(int sendLastNo, JSONArray filterJa) {
        //--- 네트워크 연결 확인 ---------------------------------
        if(!UbigUtil.isConnectedNetwork(getActivity(),true)){
            // Without a network the request is skipped and loading is left unchanged.
            return;
        }
        //---------------------------------------------------------

        // 최신순으로 다시 리스트를 받는 경우('LastNo가 -1').
        if(sendLastNo == -1) {
            // A restart from -1 reopens paging and clears both the list rows and the strip list so
            // the response rebuilds them from scratch.
            endReached = false;                //마지막 페이지 여부 (False:아직 더있음 True:마지막임)
            if(adapter != null) {
                adapter.removeAll();
                recomList = new JSONArray();
            }
        }

        Call<JSONObject> c = RetrofitUtil.getRetrofit(RetrofitServerType.COM, getActivity()).create(RetrofitService.class)
                .postWithAuth("getMegaphoneInfoV2.json", getMegaphoneParam(sendLastNo, filterJa));

        // Set before enqueue so a second bottom scroll cannot start a parallel page request.
        loading = true;
        c.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Reset before the attached check so a callback after detach still unblocks later
                // requests.
                loading = false;
                // fragment가 isAdded 상태인지 확인(NULL 방어로직)
                if(getActivity() == null || !isAdded()) return;

                RetrofitUtil.hideProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(getActivity(), getString(R.string.connect_warning), 0);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> r) {
                loading = false;
                // fragment가 isAdded 상태인지 확인(NULL 방어로직)
                if(getActivity() == null || !isAdded()) return;

                RetrofitUtil.hideProgressBar((ProgressBar) viewFinder.id(R.id.wait_progressBar).getView());
                JSONObject jo = (JSONObject) r.body();
                if (jo == null) {
                    SToast.show(getActivity(), getString(R.string.error_occurred), 0);
                    return;
                }

                JSONObject result = jo.optJSONObject("result");

                // Premium 여부 갱신
                if (!result.isNull(ConnResultKey.PREMIUM_B))
                    ((ApplicationClass) getActivity().getApplication()).setPremium(result.optBoolean(ConnResultKey.PREMIUM_B));

                // First-page responses also refresh the realtime flag, the banner and the local
                // limit state.
                if(sendLastNo == -1) {
                    //실시간 프리미엄 여부 갱신
                    updateRealtimeFlag();
                    //실시간 프리미엄 여부에 따른 배너 보이기 처리
                    updatePremiumBanner();

                    // 대화신청 Limit - 초기 로드인 경우
                    JSONArray limit_list = result.optJSONArray("limit_list");

                    // Each limit_list entry is matched by its type code: the registration entry
                    // sets the host's limitRegMegaphone from "<code>_limit", and the reply entry
                    // sets replyLimited and replyCount from "<code>_limit" and "<code>_limit_cnt".
                    // A kind with no entry is cleared to false. Example: only a reply entry with
                    // _limit true and _limit_cnt 5 gives replyLimited true, replyCount 5,
                    // limitRegMegaphone false.
                    if (limit_list != null) {
                        boolean isMegaphoneRegLimitNotExist = true;
                        boolean isMegaphoneReplyLimitNotExist = true;

                        for (int i = 0; i < limit_list.length(); i += 1) {
                            JSONObject limit_info = limit_list.optJSONObject(i);

                            if (LimitType.MEGAPHONE_REG.getCode().equals(limit_info.optString("type", ""))) {
                                isMegaphoneRegLimitNotExist = false;

                                subMainActivity.limitRegMegaphone = limit_info.optBoolean(LimitType.MEGAPHONE_REG.getCode() + "_limit");
                            } else if (LimitType.MEGAPHONE_REPLY.getCode().equals(limit_info.optString("type", ""))) {
                                isMegaphoneReplyLimitNotExist = false;

                                replyLimited = limit_info.optBoolean(LimitType.MEGAPHONE_REPLY.getCode() + "_limit");
                                replyCount = limit_info.optInt(LimitType.MEGAPHONE_REPLY.getCode() + "_limit_cnt");
                            }
                        }

                        if (isMegaphoneRegLimitNotExist) {
                            subMainActivity.limitRegMegaphone = false;
                        }
                        if (isMegaphoneReplyLimitNotExist) {
                            replyLimited = false;
                        }
                    } else {
                        subMainActivity.limitRegMegaphone = false;
                        replyLimited = false;
                    }
                }

                //고함 광고에서 가져오는 데이터 처리
                JSONArray fAdvertisingLists = result.optJSONArray("megaphone_ad_list");
                JSONArray fRecomLists = result.optJSONArray("megaphone_recom_list");
                JSONArray lists = result.optJSONArray("megaphone_list");
                JSONArray fFilterLists = result.optJSONArray("megaphone_filtered_list");
                // Collects the ads meant for the list itself; the adapter later picks one of them
                // at random per page.
                JSONArray fAD = new JSONArray();

                // The strip is rebuilt and restarted only when the response carries ads or
                // recommendations; otherwise the current strip keeps running.
                if(fAdvertisingLists != null || fRecomLists != null) {
                    //고함 광고
                    if(fAdvertisingLists != null) {
                        for (int i = 0; i < fAdvertisingLists.length(); i++) {
                            JSONObject obj = fAdvertisingLists.optJSONObject(i);
                            // view_type defaults to 10: 10 goes to both the strip and the list, 20
                            // only to the strip, 30 only to the list, and any other value is
                            // dropped.
                            int viewType = obj.optInt("view_type", 10);
                            if (10 == viewType) {
                                recomList.put(obj);
                                fAD.put(obj);
                            } else if(20 == viewType) {
                                //하단 영역 추천 광고에만 노출
                                recomList.put(obj);
                            } else if(30 == viewType) {
                                //리스트 추천 광고에만 노출
                                fAD.put(obj);
                            }
                        }
                    }
                    // Every recommended post also goes into the strip.
                    if(fRecomLists != null) {
                        for (int i = 0; i < fRecomLists.length(); i += 1) {
                            recomList.put(fRecomLists.optJSONObject(i));
                        }
                    }

                    // An empty strip gets one info item; a strip with one or two items gets one
                    // more, so a strip never runs empty. Example: two items become three.
                    if(recomList.length() == 0) {
                        //광고가 없는 경우 안내 항목 추가
                        JSONObject noAd = new JSONObject();
                        try {
                            // The filler uses type 110 so a tap on it opens an info dialog and
                            // updateRecomText draws it as a notice.
                            noAd.put("type", 110);
                            noAd.put("view_type", 20);
                            noAd.put("title", "[" + getString(R.string.info) + "]");
                            noAd.put("content", getString(R.string.megaphone_recom_error_content));
                            recomList.put(noAd);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (recomList.length() < 3) {
                        JSONObject noAd = new JSONObject();
                        try {
                            noAd.put("type", 110);
                            noAd.put("view_type", 20);
                            noAd.put("title", "[" + getString(R.string.info) + "]");
                            noAd.put("content", getString(R.string.megaphone_recom_error_content));
                            recomList.put(noAd);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // Shuffling spreads ads and recommendations through the strip; a shuffle
                        // failure leaves the order as it was.
                        UbigUtil.shuffleJsonArray(recomList);
                    } catch (JSONException e) {
                    }

                    // The cycle restarts at the first shuffled item, and the ViewModel receives
                    // the new strip list.
                    recomIndex = 0;
                    startRecomAnimation();
                    viewModel.setMegaphoneRecomJa(recomList);
                }

                // The server sets megaphone_filtered_non when the filter matched nobody, and the
                // user is told with a toast.
                if (result.optBoolean("megaphone_filtered_non", false)) {
                    SToast.show(getActivity(), getString(R.string.megaphone_filter_none_content), 0);
                }

                // A missing megaphone_list is treated as a system error and leaves endReached
                // unchanged.
                if(lists == null) {
                    SToast.show(getActivity(), getString(R.string.connect_system_error), 0);
                    return;
                }
                // An empty page marks the end, so the scroll listener stops paging until the next
                // restart.
                if (lists.length() == 0) {
                    endReached = true;
                }
                else appendMegaphoneItems(fAD, fRecomLists, fFilterLists, lists);
            }
        });
    }
    //-------------------Megaphone info loading Part end --------------------------

    public void reloadByMegaphonefilter(int resultCode, Intent data) {
        // Only an OK result with data reloads; the filter arrives as a JSON array string under
        // "ja_data".
        if(resultCode == Activity.RESULT_OK) {
            if (null != data) {
                //고함 필터 처리
                String date = data.getStringExtra("ja_data");
                try {
                    JSONArray ja = new JSONArray(date);
                    CLog.d("받아온 filterJa :" + ja.toString());
                    // Applying a filter restarts the list from the newest posts; a string that
                    // does not parse is logged and nothing reloads.
                    loadMegaphones(-1, ja);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 고함 리스트 adapter
     */
    public class PreMegaphoneListAdapter extends RecyclerView.Adapter {
        /**
         * View type 0 is the header row at position 0 and view type 1 is every post or notice row.
         */
        private final int headerViewType = 0;
        private final int itemViewType = 1;
        /**
         * Pool of list ads from the latest response that had any; it persists across pages until
         * removeAll.
         */
        private JSONArray recomItems = null; //사용자 추천 광고 추가분
        /**
         * Backing array shared with the ViewModel and the fragment; getItem, onBindViewHolder and
         * increaseMegaphoneReplyCnt all index it with the header offset.
         */
        private JSONArray items = null; //전체 리스트
        AQuery viewFinder;

        public PreMegaphoneListAdapter(JSONArray preMegaphoneJa) {
            // A null array becomes an empty one, and a non-null array is used as is.
            if (preMegaphoneJa == null) preMegaphoneJa = new JSONArray();
            items = preMegaphoneJa;

            recomItems = new JSONArray();
        }

        /**
         * addItems
         *
         * @param jo 받은 고함 JSONArray
         */
        public void addItems(JSONArray recomJa, JSONArray commonList, JSONArray filterJa, JSONArray jo) {
            // When the response carried megaphone_filtered_list, the list restarts from an empty
            // array and scrolls to the top, so this page replaces what was shown.
            if(filterJa != null) {
                items = new JSONArray();
                recyclerView.smoothScrollToPosition(0);
            }

            // New ads replace the pool only when there are some; otherwise the previous pool is
            // reused.
            if(recomJa!=null && recomJa.length() != 0) recomItems = recomJa;

            //사용자 추천 광고
            int recomIndex = recomItems.length();
            if(recomIndex > 0) {
                // One random ad is appended per page, at index floor(random * n) between 0 and n -
                // 1. Example: three ads and random 0.7 pick index 2.
                items.put(recomItems.optJSONObject((int) (Math.random() * recomIndex)));
            }

            // Filtered rows are flagged with filter_view so onBindViewHolder prefixes their info
            // line with the filter tag.
            if(filterJa != null) {
                if(filterJa.length() != 0) {
                    for (int i = 0; i < filterJa.length(); i++) {
                        JSONObject ho = filterJa.optJSONObject(i);
                        try {
                            ho.put("filter_view", true);    //필터 사용자 보기 추가
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        items.put(ho);
                    }
                }
            }
            else {  // 필터를 사용하지 않는 경우에만 추천 고함 노출
                // Without a filter, one random recommended post is added, flagged recom_for_list
                // so it gets the megaphone title tag and counts as recommended when replied to;
                // errors here are ignored.
                try {
                    if(commonList != null && commonList.length() > 0){
                        JSONObject one = commonList.optJSONObject((int) (Math.random() * commonList.length()));
                        one.put("recom_for_list", true);      // 버튼 종류 구분위해 추가
                        items.put(one);
                    }
                } catch(Exception e) {
                }
            }

            // The page's posts follow the ad and recommendation rows in server order.
            if(jo.length() != 0){
                for (int i = 0; i < jo.length(); i++) {
                    items.put(jo.optJSONObject(i));
                }
            }

            // ViewModel쪽 PreMegaphoneList를 최신값으로 바꿈
            viewModel.setPreMegaphoneJa(items);
        }

        /** 해당 고함의 받은 대화신청 수 증가 */
        public boolean increaseMegaphoneReplyCnt(int replyNo) {
            // Adds one to rcv_cnt on each row whose "no" matches and redraws it at adapter
            // position i + 1. Example: array index 4 is redrawn at position 5. Returns whether any
            // row changed.
            boolean changed = false;
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item.optInt("no", -2) == replyNo) {
                        item.put("rcv_cnt", item.optInt("rcv_cnt", 0) + 1);
                        items.put(i, item);
                        PreMegaphoneListFragment.this.adapter.notifyItemChanged(i + 1);
                        changed = true;
                    }
                    // The scan stops at the first row flagged "recom" whose "no" is lower than
                    // replyNo.
                    if (item.optBoolean("recom", false) && item.optInt("no", -2) < replyNo) {
                        return changed;
                    }
                }
                return changed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return changed;
        }

        // 리스트 Update
        public void setItems(JSONArray jo) {
            // Swaps the backing array without notifying; every caller follows it with
            // notifyDataSetChanged.
            items = jo;
        }

        public JSONArray getItems() {
            return items;
        }

        public JSONObject getItem(int position) {
            JSONObject jo = null;
            try {
                // Subtracts one for the header; position 0 or a position past the end raises
                // JSONException, which is caught so the method returns null.
                jo = (JSONObject)items.get(position - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other position is a row.
            if(position == 0) return headerViewType;
            return itemViewType;
        }

        @Override
        public int getItemCount() {
            // An empty list reports 0 so the header is not shown alone; otherwise the header is
            // counted as one. Example: 20 rows give 21.
            if(items.length() == 0) return 0;
            else return items.length() + 1;
        }

        /**
         * Clears the rows and the ad pool together, so the next page starts without earlier ads.
         */
        public void removeAll() {
            items = new JSONArray();
            recomItems = new JSONArray();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            RecyclerView.ViewHolder viewHolder = null;
            // Header and row layouts differ; the header layout is not bound to any data.
            if(viewType == headerViewType) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.content_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_1_2_megaphone_list_content, parent, false);
                viewHolder = new ItemViewHolder(view);
            }

            // The adapter's own AQuery is re-pointed at the latest inflated view and used in
            // onBindViewHolder only for its Context.
            viewFinder = new AQuery(getActivity(), view);
            return viewHolder;
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            HeaderViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Holds the views of one row; the whole row view is the click target.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout        llMegaphoneInfo    = null; //고함 정보 영역
            public TextView            txtMegaphoneTitle  = null; //고함 타이틀
            public TextView            txtMegaphoneInfo   = null; //고함 정보
            public TextView            txtContent         = null; //고함 내용
            public LinearLayout        lBtnMegaphoneMenu      = null; //고함의 신고 및 익명 수신 거부
            public final View mView;

            public ItemViewHolder(View view) {
                super(view);
                mView = view;

                llMegaphoneInfo = (LinearLayout) view.findViewById(R.id.item_1_2_megaphone_list_info_ll);
                txtMegaphoneTitle = (TextView) view.findViewById(R.id.item_1_2_megaphone_list_info_tv);
                txtMegaphoneInfo = (TextView) view.findViewById(R.id.item_1_2_megaphone_message_tv);
                txtContent = (TextView) view.findViewById(R.id.item_1_2_megaphone_content_tv);

                lBtnMegaphoneMenu = (LinearLayout) view.findViewById(R.id.item_1_2_megaphone_menu_ll);
                // The row click goes to this holder's onClick, which looks up the row data at tap
                // time.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The adapter is read from recyclerView at tap time, and getItem removes the
                // header offset from the absolute position.
                PreMegaphoneListAdapter itemAdapter = (PreMegaphoneListAdapter) recyclerView.getAdapter();
                JSONObject jo = itemAdapter.getItem(getAbsoluteAdapterPosition());

                // Dispatches on the row's type, so a type 200 post starts the reply flow and
                // notice types run their own action.
                handleMegaphoneAction(jo);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header needs no binding.
            if(holder instanceof HeaderViewHolder) {
                // 헤더는 별도 처리 없음
            } else {
                final ItemViewHolder itemHolder = (ItemViewHolder)holder;
                try {
                    // Items are offset by one because position 0 is the header.
                    final JSONObject one = (JSONObject) items.get(position - 1);
                    int item_type = one.optInt("type", -1); //고함의 타입
                    final String content = one.optString("content", "");
                    // Type 200 is a user post with a hashtag info line and the report/block/reply
                    // menu. Because holders are recycled, each branch sets the visibility of every
                    // view.
                    if(200 == item_type) {
                        final int ids = one.optInt("ids", -1);
                        final String oId = one.optString("o_id", "");
                        final int no = one.optInt("no", -1);
                        //인증 정보 번호
                        int certPointNum = one.optInt("auth_num", 0);
                        //받은 대화신청 수
                        int receivedNum = one.optInt("rcv_cnt", 0);

                        final String local = one.optString("local", "");
                        final int age = one.optInt("age", -1);
                        final int gender = one.optInt("gender", -1);

                        // Posts hide the title view and show the info block instead.
                        itemHolder.txtMegaphoneTitle.setVisibility(View.GONE); //고함 타이틀 ui
                        itemHolder.llMegaphoneInfo.setVisibility(View.VISIBLE); //고함 정보 (지역, 성별, 나이, 인증, 받은 대화신청 수)
                        itemHolder.txtMegaphoneInfo.setVisibility(View.VISIBLE); //고함 정보 텍스트
                        String strInfo = buildMegaphoneInfo(getActivity(), local, age, certPointNum, receivedNum, gender);
                        // 타입 확인하여 고함 정보 처리
                        if (one.optBoolean("filter_view", false)) {
                            String strInfoPostfix = "#" + getString(R.string.filter);
                            String strInfoInclude = strInfoPostfix + " " + strInfo;
                            SpannableStringBuilder span = new SpannableStringBuilder(strInfoInclude);
                            span.setSpan(new ForegroundColorSpan(ColorUtil.getColorAccent(subMainActivity)), 0, strInfoPostfix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            itemHolder.txtMegaphoneInfo.setText(span);
                        } else {
                            if (one.optBoolean("recom_for_list", false)) {
                                String strInfoPostfix = "#" + getString(R.string.megaphone_title);
                                String strInfoInclude = strInfoPostfix + " " + strInfo;

                                SpannableStringBuilder span = new SpannableStringBuilder(strInfoInclude);
                                span.setSpan(new ForegroundColorSpan(ColorUtil.getColorAccent(subMainActivity)), 0, strInfoPostfix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                itemHolder.txtMegaphoneInfo.setText(span);
                            } else {
                                itemHolder.txtMegaphoneInfo.setText(strInfo);
                            }
                        }
                        itemHolder.txtContent.setText(content);
                        itemHolder.txtContent.setTextColor(UbigUtil.getColor(viewFinder.getContext(), R.color.superbold_text));
                        // 신고, 차단, 대화신청 메뉴
                        itemHolder.lBtnMegaphoneMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                ArrayList<HkDialogListData> list = HkDialogListData.createHkDialogListDatas(new String[]{
                                        getString(R.string.memu_22),
                                        getString(R.string.megaphone_block_msg),
                                        getString(R.string.memu_16)});
                                new HkDialog().showListDialog(viewFinder.getContext(), true, null, list, new HkDialogOnItemClickListener() {
                                    @Override
                                    protected void handleItemClick(HkDialog hkDialog, HkDialogListData clickData, View v, int position) {
                                        Bundle data = new Bundle(); data.putInt("position", position);
                                        hkDialog.dismiss(data);
                                    }
                                }, null, null, null, null, null, null, new HkDialogOnDismissListener() {
                                    @Override
                                    protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType positiveType) { }

                                    @Override
                                    public void onDismiss(HkDialog dialog, Bundle data) {
                                        // Position 0 reports the post, 1 blocks its author and 2
                                        // starts the reply flow through handleMegaphoneAction with
                                        // this row.
                                        switch (data.getInt("position")) {
                                            case 0: showReportDialog(oId, content, no); break;
                                            case 1: showMegaphoneUserDialog(oId, age, local, no, gender); break;
                                            case 2: handleMegaphoneAction(one); break;
                                        }
                                    }
                                });
                            }
                        });
                        itemHolder.lBtnMegaphoneMenu.setVisibility(View.VISIBLE);
                    } else if (110 == item_type || 120 == item_type || 121 == item_type || 130 == item_type || 201 == item_type || 501 == item_type || 601 == item_type) {
                        itemHolder.txtMegaphoneTitle.setVisibility(View.VISIBLE); //고함 타이틀 ui
                        itemHolder.txtMegaphoneTitle.setText(one.optString("title", ""));
                        itemHolder.txtMegaphoneTitle.setTextColor(ColorUtil.getColorAccent(subMainActivity));
                        itemHolder.txtMegaphoneInfo.setText("");
                        itemHolder.txtMegaphoneInfo.setVisibility(View.GONE);
                        itemHolder.llMegaphoneInfo.setVisibility(View.GONE);
                        itemHolder.txtContent.setText(content);
                        itemHolder.txtContent.setTextColor(ColorUtil.getColorAccent(subMainActivity));

                        itemHolder.lBtnMegaphoneMenu.setVisibility(View.GONE);
                    } else {
                        itemHolder.txtMegaphoneTitle.setVisibility(View.VISIBLE); //고함 타이틀 ui

                        if (!"".equals(one.optString("title", ""))) itemHolder.txtMegaphoneTitle.setText(one.optString("title", ""));
                        else itemHolder.txtMegaphoneTitle.setText("");
                        itemHolder.txtMegaphoneTitle.setTextColor(UbigUtil.getColor(viewFinder.getContext(), R.color.normal_item));

                        itemHolder.txtMegaphoneInfo.setText("");
                        itemHolder.txtMegaphoneInfo.setVisibility(View.GONE);
                        itemHolder.llMegaphoneInfo.setVisibility(View.GONE);

                        if(!"".equals(content)) itemHolder.txtContent.setText(content);
                        else itemHolder.txtContent.setText("[ERROR]\nError");

                        itemHolder.txtContent.setTextColor(UbigUtil.getColor(viewFinder.getContext(), R.color.superbold_text));

                        itemHolder.lBtnMegaphoneMenu.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
