package com.evvalia.twozerotwo.activity.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterDtActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogListData;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnItemClickListener;
import com.evvalia.twozerotwo.com.component.OnCustomDialogClickListener;
import com.evvalia.twozerotwo.com.component.OnLimitInfoFromServerListener;
import com.evvalia.twozerotwo.com.data.AuthSmsType;
import com.evvalia.twozerotwo.com.data.CallType;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.com.data.LimitType;
import com.evvalia.twozerotwo.com.dialog.SafeExchangePhoneNoRequestInfoDialog;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.DBUtil;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.PhotoUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the click listener for the send button, the resend and status views, the
 * menu toggle and the hint icon, all wired in onCreateView. Nearly every method reads
 * readActivity.mstData, so none of them may run before onCreateView has assigned readActivity.
 */
public class ReadDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Public request code for the photo flow; cOnActivityResult sends the picked or captured photo
     * only when the forwarded request code equals this value.
     */
    public static final int R_CODE_PHOTO = 200;

    /**
     * Both context and readActivity come from getActivity() in onCreateView; the cast there
     * requires the host to be a ReadDetailActivity, or it throws ClassCastException.
     */
    private Context context;
    private ReadDetailActivity readActivity;

    private View rootView;
    /**
     * The AQuery helper is bound to rootView, so each viewHelper.id(...) lookup resolves inside
     * this fragment's layout.
     */
    private AQuery viewHelper;
    private ListView listView;

    /**
     * Kept across view recreation: when onCreateView finds it non-null, it rebuilds the list from
     * its items instead of requesting the thread again. setMessageList replaces it with a new
     * adapter on every call.
     */
    private ReadDetailListAdapter messageAdapter;

    /**
     * Released by releaseBitmap when the view is destroyed.
     */
    private Bitmap photoBitmap;

    /**
     * Tinted by setIconHighlight; the touch listener highlights one of these icons on ACTION_DOWN
     * and restores the normal color on ACTION_UP.
     */
    private ImageView photoIcon;
    private ImageView epIcon;
    private ImageView videoCallIcon;
    private ImageView voiceCallIcon;

    /**
     * These codes are sent to the server as msg_type and select the endpoint in sendReplyMessage;
     * requestCallForSendMsg maps the two CallType values onto the two call codes.
     */
    private final int msgTypeNormal = 10000;   // 메시지 타입: 일반 텍스트
    private final int msgTypeEpRequest = 10101; // 메시지 타입: 전화번호 교환 요청
    private final int msgTypeEpResponse = 10102; // 메시지 타입: 전화번호 교환 응답
    private final int msgTypeVideoCall = 10201; // 메시지 타입: 비디오 통화 요청
    private final int msgTypeVoiceCall = 10202; // 메시지 타입: 음성 통화 요청

    /**
     * True while getInitReadDetail or loadOlderMessages has a request in flight; the scroll
     * listener will not start another page while it is set, and their callbacks clear it again.
     */
    boolean loadingMore = false;
    /**
     * Set on any scroll-state change and cleared as soon as a page request fires, so at most one
     * older page is requested between scroll-state changes.
     */
    boolean canLoadOlder = false;
    /**
     * Set by setResendPendingAndShowInput, sent as re_send by both the text and the photo reply
     * parameters, and cleared only after a send succeeds, so it stays set if the user backs out
     * without sending.
     */
    boolean resendPending = false;

    /**
     * Only buildFirstReadParams sends this, as limit_cnt.
     */
    private final int pageSize = 30;

    /**
     * Starts true and is set to false when getFreeCallInfo reports no free call; the shown code
     * never sets it back, so onResume stops asking for the rest of the fragment's life.
     */
    private boolean freeCallAvailable = true;

    /**
     * Copied from the usedCount reported by the photo limit check; buildPhotoReplyParams sends it
     * plus one as nlc, so a usedCount of 1 yields nlc 2 and a missing count yields nlc 1.
     */
    int photoLimitCount = 0;

    /**
     * Registered at field initialization, which the Activity Result API needs because registration
     * must happen before the fragment is started. The auth screen is launched from the
     * phone-exchange confirmation dialog; only RESULT_OK is handled, and the returned country code
     * and phone number are turned into request text and sent as an exchange-request message.
     */
    ActivityResultLauncher<Intent> epRequestLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                String msgEpRequest = UbigUtil.createEpRequestMsg(
                        result.getData().getStringExtra("country_phone_code"),
                        result.getData().getStringExtra("phone_no")
                );
                sendReplyMessage(msgTypeEpRequest, msgEpRequest);
            }
        }
    });

    /**
     * Launched from the adapter's onEpResponse with a bundle holding the original request text
     * under "repn". On RESULT_OK it reads that bundle back from the result intent (an empty string
     * if the key is absent), so the result intent must carry the extended-info bundle; the
     * response text built from it is sent as an exchange-response message.
     */
    ActivityResultLauncher<Intent> epResponseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();

                String msgEpResponse = UbigUtil.createEpResponseMsg(
                        intent.getStringExtra("country_phone_code"),
                        intent.getStringExtra("phone_no"),
                        intent.getBundleExtra(AuthCenterDtActivity.INTENT_KEY_EXTENDED_INFO_BD).getString("repn", "")
                );
                sendReplyMessage(msgTypeEpResponse, msgEpResponse);
            }
        }
    });

    /**
     * A plain public method rather than a Fragment override, so the host activity must forward its
     * results here. Any other request code or result is ignored; the photo itself is read back
     * from PhotoUtil's image file in sendPhotoReply.
     */
    public void cOnActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == R_CODE_PHOTO && Activity.RESULT_OK == resultCode) {
            sendPhotoReply();
        }
    }

    // 사진, EP 요청/응답, 통화 버튼의 터치 이벤트 리스너
    private class OnFunctionButtonTouchListener implements View.OnTouchListener {
        /**
         * Records which function button received ACTION_DOWN; NON means no button is currently
         * pressed.
         */
        private enum Function {
            PHOTO, EP, VIDEO_CALL, VOICE_CALL, NON
        }

        /**
         * One listener instance is attached to all four buttons, so this single field is shared by
         * them and the first button pressed owns the gesture until it is released.
         */
        private Function currentFunction = Function.NON;

        /**
         * Always returns false, so the touch event is still passed on to the view's own handling
         * after this listener has run.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // 버튼이 눌려졌을 때
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A function is recorded only when none is pending, so pressing a second button
                // while the first is still held does not replace the first.
                if (currentFunction == Function.NON) {
                    if (v.getId() == R.id.third_send_photo_ly_8M) {
                        currentFunction = Function.PHOTO;
                    } else if (v.getId() == R.id.third_request_send_phone_no_ly_inform_3D_1ng) {
                        currentFunction = Function.EP;
                    } else if (v.getId() == R.id.third_request_videocall_ly) {
                        currentFunction = Function.VIDEO_CALL;
                    } else if (v.getId() == R.id.third_request_voicecall_ly) {
                        currentFunction = Function.VOICE_CALL;
                    }
                }

                // 실제 강조 처리
                switch (currentFunction) {
                    // With NON (a down event on a view whose id matches none of the four) no case
                    // applies and nothing is highlighted.
                    case PHOTO: setIconHighlight(photoIcon, true); break;
                    case EP: setIconHighlight(epIcon, true); break;
                    case VIDEO_CALL: setIconHighlight(videoCallIcon, true); break;
                    case VOICE_CALL: setIconHighlight(voiceCallIcon, true); break;
                }
            }
            // 버튼이 때어졌을 때
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                // currentFunction과 일치하지 않는 것은 거른다.
                if ((v.getId() == R.id.third_send_photo_ly_8M && currentFunction != Function.PHOTO)
                        || (v.getId() == R.id.third_request_send_phone_no_ly_inform_3D_1ng && currentFunction != Function.EP)
                        || (v.getId() == R.id.third_request_videocall_ly && currentFunction != Function.VIDEO_CALL)
                        || (v.getId() == R.id.third_request_voicecall_ly && currentFunction != Function.VOICE_CALL)) {
                    // A release on a button other than the pressed one is ignored and
                    // currentFunction is kept, so the originally pressed button can still complete
                    // its release.
                    return false;
                }

                // The pending function is copied and reset before dispatching, so the early
                // returns below for ad or manager threads still leave the listener ready for the
                // next press.
                Function selected = currentFunction;
                // 플래그 초기화
                currentFunction = Function.NON;
                switch (selected) {
                    // The photo path always restores the icon color and leaves the decision to
                    // checkPhotoSendLimit, which has no ad or manager check of its own here.
                    case PHOTO:
                        // 터치에 대한 일반 처리
                        setIconHighlight(photoIcon, false);

                        // 사진 전송 제한 여부 확인
                        checkPhotoSendLimit();
                        break;
                    // Ad threads and threads whose top message is from a manager get an info
                    // dialog instead of the exchange flow; the icon color is restored first in
                    // either case.
                    case EP:
                        // 터치에 대한 일반 처리
                        setIconHighlight(epIcon, false);

                        if (readActivity.isTopAdMsg()){
                            UbigUtil.infoDialog(context,getString(R.string.ubig_only_read), getString(R.string.ubig_speciallove));
                            return false;
                        }
                        if (readActivity.isTopManagerMsg()) {
                            UbigUtil.infoDialog(context,getString(R.string.ubig_not_allow_manager), getString(R.string.ubig_speciallove));
                            return false;
                        }
                        // EP 요청 정보 안내창 표시
                        showExchangePhoneNoRequestInfoDialog();
                        break;
                    // Video and voice calls apply the same ad and manager checks as the exchange
                    // button before asking the activity to show its call-request dialog.
                    case VIDEO_CALL:
                        // 터치에 대한 일반 처리
                        setIconHighlight(videoCallIcon, false);

                        if (readActivity.isTopAdMsg()) {
                            UbigUtil.infoDialog(context,getString(R.string.ubig_only_read), getString(R.string.ubig_speciallove));
                            return false;
                        }
                        if (readActivity.isTopManagerMsg()) {
                            UbigUtil.infoDialog(context,getString(R.string.ubig_not_allow_manager), getString(R.string.ubig_speciallove));
                            return false;
                        }

                        // 영상 통화 요청 안내창 표시
                        readActivity.showCallRequestInfoDialog(CallType.VIDEO);
                        break;
                    // Same as the video branch but with CallType.VOICE.
                    case VOICE_CALL:
                        // 터치에 대한 일반 처리
                        setIconHighlight(voiceCallIcon, false);

                        if (readActivity.isTopAdMsg()) {
                            UbigUtil.infoDialog(context,getString(R.string.ubig_only_read), getString(R.string.ubig_speciallove));
                            return false;
                        }
                        if (readActivity.isTopManagerMsg()) {
                            UbigUtil.infoDialog(context,getString(R.string.ubig_not_allow_manager), getString(R.string.ubig_speciallove));
                            return false;
                        }
                        // 음성 통화 요청 안내창 표시
                        readActivity.showCallRequestInfoDialog(CallType.VOICE);
                        break;
                }
            }

            return false;
        }
    }

    /**
     * Megaphone 정보 요청 처리<br>
     * { API # getMegaphone }
     */
    private void requestMegaphone(int megaphoneNo){
        // Posts getMegaphone.json with the megaphone number and shows the fragment's progress bar
        // until a response or failure arrives. A missing body gives a toast and a missing result
        // gives the unknown-error dialog.
        if (!UbigUtil.isConnectedNetwork(context, true)) return; // 네트워크 연결 확인

        // API 요청 설정
        Retrofit nrTmp = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService rtService = nrTmp.create(RetrofitService.class);
        Call<JSONObject> nc = rtService.postWithAuth("getMegaphone.json", buildMegaphoneParams(megaphoneNo));

        // 프로그래스바 표시
        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

        // API 요청 실행
        nc.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;

                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                JSONObject responseData = response.body();
                if (responseData == null) {
                    SToast.show(context, getString(R.string.network_response_null), Toast.LENGTH_SHORT);
                    return;
                }

                // API 결과 추출
                JSONObject result = responseData.optJSONObject("result");
                if (result == null) {
                    UbigUtil.infoDialog(context, getString(R.string.unknown_error));
                    return;
                }

                // The approval field defaults to "A" when absent; only "C" shows the cancellation
                // dialog, and every other value, including a missing one, shows the unknown-error
                // dialog together with the result's content text.
                String approval = result.optString("approval", "A");
                if ("C".equals(approval)) {
                    // 요청 거부됨
                    UbigUtil.infoDialog(context, getString(R.string.ubig_cancel_megaphone));
                } else {
                    UbigUtil.infoDialog(context, getString(R.string.unknown_error), result.optString("content", ""));
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable throwable) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                CLog.d("network error reason:" + throwable.getMessage());
                SToast.show(context, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Common parameters plus the megaphone number under "no".
     */
    private Map buildMegaphoneParams(int megaphoneNo){
        Map<String, Object> data = COMDATA.getComParam(context);
        data.put("no", megaphoneNo);
        return data;
    }

    /**
     * { API # reConnection }
     */
    private Map buildReconnectParams(){
        // Adds only msg_no to the common parameters, taken from mstData or sent as an empty string
        // when absent.
        Map<String, Object> data = COMDATA.getComParam(context);

        data.put("msg_no", readActivity.mstData.optString("msg_no", ""));
        return data;
    }

    /**
     * { API # sendReplyMsg }
     */
    private Map buildReplyParams(String msg, int msgType){
        // sendReplyMessage merges this map over its per-type extras with putAll, so any key
        // present in both ends up with this map's value. Keys put here also override same-named
        // keys from COMDATA's common map or from the user-info map put before them.
        Map<String, Object> data = COMDATA.getComParam(context);

        // The country code is read from StoreM under the same fixed key used by the other builders
        // and by the menu toggle in onClick, with an empty string as default.
        String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        // Here to_ids is the opponent id as an int (-1 when absent), while the photo builder sends
        // it as a string.
        int toIds = readActivity.mstData.optInt("opponent_ids", -1);
        String msgNo = readActivity.mstData.optString("msg_no", "");

        data.put("country_code", countryCode);
        data.put("msg_no", msgNo);
        data.put("to_ids", toIds);
        data.putAll(buildUserInfoParams());
        data.put("msg", msg);
        data.put("market", "google");
        data.put("msg_type", msgType);
        // re_send carries the value of resendPending at the moment the parameters are built, so it
        // must be set before the send starts.
        data.put("re_send", resendPending);

        return data;
    }

    /**
     * { API # getCallFreeInfo }
     */
    private Map buildFreeCallParams(CallType callType){
        // Identifies the thread by msg_no and the opponent by opponent_o_id, and sends the call
        // type as CallType's numeric value.
        Map<String, Object> data = COMDATA.getComParam(context);

        String msgNo = readActivity.mstData.optString("msg_no", "");
        String oppoOId = readActivity.mstData.optString("opponent_o_id", "");

        data.put("call_type", callType.getValue());
        data.put("opp_o_id", oppoOId);
        data.put("msg_no", msgNo);

        return data;
    }

    /**
     * { API # getReadMsgDtListV3 }
     */
    private Map buildReadMsgParams(int midx){
        // midx is the message index the server pages from; loadOlderMessages passes one less than
        // the oldest index shown. send_type defaults to 100 when mstData has none.
        Map<String, Object> data = COMDATA.getComParam(context);

        String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        String msgNo = readActivity.mstData.optString("msg_no", "");
        int sendType = readActivity.mstData.optInt("send_type", 100);

        data.put("msg_no", msgNo);
        data.put("send_type", sendType);
        data.put("midx", midx);
        data.put("country_code", countryCode);
        data.put("market", "google");

        return data;
    }

    /**
     * { API # getFirstReadMsgDtInfoV5 }
     */
    private Map buildFirstReadParams(boolean needInitMidx){
        // Builds the first-page request: with needInitMidx true midx is always -1, otherwise it is
        // mstData's midx, again -1 when absent. Send paths pass true to reload the whole thread,
        // and onCreateView passes false on first entry.
        Map<String, Object> data = COMDATA.getComParam(context);

        String msgNo = readActivity.mstData.optString("msg_no", "");
        int sendType = readActivity.mstData.optInt("send_type", 100);

        data.put("msg_no", msgNo);
        data.put("send_type", sendType);
        // Example: with mstData midx 57, needInitMidx false sends 57 and true sends -1.
        if(!needInitMidx) data.put("midx", readActivity.mstData.optInt("midx", -1));
        else data.put("midx", -1);
        String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        data.put("opponent_ids", readActivity.mstData.optInt("opponent_ids", -1)); //상대방 userId
        data.put("country_code", countryCode);
        data.put("market", "google");
        data.put("limit_cnt", pageSize);

        return data;
    }

    /**
     * { API # sendReplyMsgWithPhotoV2 }
     */
    private Map buildPhotoReplyParams(){
        // to_ids is opponent_ids, held in the local named sendType, converted to a string, so an
        // absent id is sent as "-1".
        Map<String, Object> data = COMDATA.getComParam(context);

        String msgNo = readActivity.mstData.optString("msg_no", "");
        int sendType = readActivity.mstData.optInt("opponent_ids", -1);

        String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        data.put("country_code", countryCode);
        data.put("msg_no", msgNo);
        data.put("to_ids", Integer.toString(sendType));
        // The count sent is one past the uses already reported by checkPhotoSendLimit, so it
        // depends on that check having run first in the same flow.
        data.put("nlc", photoLimitCount + 1);
        data.putAll(buildUserInfoParams());
        data.put("re_send", resendPending);

        return data;
    }

    /**
     * Picks which side's age, language and gender to send: the t_* fields when the current user is
     * the thread's to_ids, otherwise the f_* fields. fav_type defaults to "H" and all four values
     * are passed to UbigUtil.getParamsUserInfoForMsg.
     */
    private Map buildUserInfoParams(){
        String favType, language;
        int age, sex;
        // The comparison is between strings: the stored id is converted to text, and a missing
        // to_ids reads as "", so an unknown user (-1 becomes "-1") or a missing to_ids falls to
        // the f_* branch. Example: user 42 with to_ids "42" takes the t_* fields.
        if (Integer.toString(StoreIDS.get(context,-1)).equals(readActivity.mstData.optString("to_ids", ""))) {
            age = readActivity.mstData.optInt("t_age", -1);
            language = readActivity.mstData.optString("t_local", "");
            sex = readActivity.mstData.optInt("t_gender", -1);
        } else {
            age = readActivity.mstData.optInt("f_age", -1);
            language = readActivity.mstData.optString("f_local", "");
            sex = readActivity.mstData.optInt("f_gender", -1);
        }

        favType = readActivity.mstData.optString("fav_type", "H");

        return UbigUtil.getParamsUserInfoForMsg(favType, age, language, sex);
    }

    /**
     * 화면 스크롤에 따른 이전 메시지(과거 지난 메시지) 요청 처리
     * { API # getReadMsgDtListV3 }
     */
    private void loadOlderMessages(int preMIdx) {
        // Requests the page of messages before preMIdx and prepends it to the list. An empty page
        // adds nothing and only clears loadingMore, so the scroll listener may try again after the
        // next scroll-state change unless the oldest index is 1 or less.
        if (!UbigUtil.isConnectedNetwork(context, true)) return; // 네트워크 연결 확인

        // API 요청 설정
        Retrofit nrTmp = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService rtService = nrTmp.create(RetrofitService.class);
        Call<JSONObject> nc = rtService.postWithAuth("getReadMsgDtListV3.json", buildReadMsgParams(preMIdx));

        // 프로그래스바 표시
        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

        // API 요청 실행
        loadingMore = true;
        // loadingMore is set before enqueueing so a scroll event arriving before the response
        // cannot start a second page request.
        nc.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                JSONObject responseData = response.body();
                if (responseData == null) {
                    SToast.show(context, getString(R.string.network_response_null), Toast.LENGTH_SHORT);
                    loadingMore = false;
                    return;
                }

                // API 결과 추출
                JSONArray olderMessageList = responseData.optJSONArray("resultList");
                // A missing array is an error and shows a toast; an empty array is a normal end of
                // history and falls through to clear loadingMore.
                if (olderMessageList == null) {
                    SToast.show(context, getString(R.string.http_error_message), Toast.LENGTH_SHORT);
                    loadingMore = false;
                    return;
                } else if (olderMessageList.length() == 0) {
                    // 이젠 로딩할 메시지가 없음
                } else {
                    // to_ids 를 내 id 로 설정
                    if (readActivity.mstData.optInt("send_type", 100) == 500) {
                        // For ad threads (send_type 500) each loaded item's to_ids is overwritten
                        // with the current user's id, matching what getInitReadDetail does for the
                        // first page; put can throw JSONException, which is only printed.
                        try {
                            int tmpIds = StoreIDS.get(context, -1);
                            for (int ii = 0; ii < olderMessageList.length(); ii++) {
                                JSONObject obj = olderMessageList.optJSONObject(ii);
                                obj.put("to_ids", tmpIds);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // prependMessages also moves the selection so the previously first message
                    // stays in view.
                    prependMessages(olderMessageList); // 이전 메시지를 리스트 상단에 추가
                }
                loadingMore = false;
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable throwable) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                loadingMore = false;
                // loadingMore is cleared before hiding the progress bar so the next scroll can
                // retry after a failure.
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                CLog.d("network error reason:" + throwable.getMessage());
                SToast.show(context, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Marks the next send as a resend and opens the input form; the flag is sent with the next
     * text or photo reply.
     */
    private void setResendPendingAndShowInput(){
        resendPending = true;
        showInputForm();
    }

    /**
     * When the thread's top message is from a manager, only an info dialog is shown and no
     * reconnect is possible. Otherwise the server's usage for MSG_RECONNECT is checked with the
     * numbers 5 and 1 while the app-wide progress overlay is shown.
     */
    private void checkReconnectLimit() { // reconnection limited
        // 매니저 메세지면 횟수 체크 안함
        if (readActivity.isTopManagerMsg()) {
            UbigUtil.infoDialog(context, getString(R.string.ubig_not_allow_manager), getString(R.string.ubig_speciallove));
            return;
        }

        LimitType limitType = LimitType.MSG_RECONNECT;

        // 프로그래스바 표시
        ApplicationClass.getInstance().progressON(getActivity(), "", false);
        LimitUtil.checkLimitInfoFromServer(getActivity(), limitType, 5, 1, new OnLimitInfoFromServerListener() {
            @Override
            public void success(boolean underLimit, Boolean timeCheckIsOverFromLastUse, Integer usedCount, Long lefeSecondsLeftToExpiration) {
                // 프로그래스바 닫기
                ApplicationClass.getInstance().progressOFF();

                // When underLimit is true the limit dialog is shown and nothing else happens; only
                // the false branch offers the reconnect confirmation, whose OK button calls
                // requestReconnect.
                if (underLimit) {
                    LimitUtil.showLimitDialog(getActivity(), limitType, 3000, getString(R.string.ubig_reconnection), 5, 1, timeCheckIsOverFromLastUse, lefeSecondsLeftToExpiration);
                } else {
                    new HkDialog().showDialog(context, true, getString(R.string.ubig_reconnection),
                            getString(R.string.dialog_want_reconnect), getString(R.string.ok),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                    requestReconnect();
                                    dialog.dismiss();
                                }
                            },
                            getString(R.string.cancel), new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void failure(String errorMessage) {
                // 프로그래스바 닫기
                ApplicationClass.getInstance().progressOFF();

                // A null error message closes the progress overlay without any feedback.
                if (errorMessage != null) {
                    SToast.show(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Manager threads skip the limit check and go straight to resend mode. Otherwise MSG_RESEND is
     * checked with the numbers 3 and 1, and only the false branch offers the confirmation that
     * enables resend mode.
     */
    private void checkResendLimit() { // feedback Limited
        if (readActivity.isTopManagerMsg()) {
            setResendPendingAndShowInput();
            return;
        }
        LimitType limitType = LimitType.MSG_RESEND;

        // 프로그래스바 표시
        ApplicationClass.getInstance().progressON(getActivity(), "", false);
        LimitUtil.checkLimitInfoFromServer(getActivity(), limitType, 3, 1, new OnLimitInfoFromServerListener() {
            @Override
            public void success(boolean underLimit, Boolean timeCheckIsOverFromLastUse, Integer usedCount, Long lefeSecondsLeftToExpiration) {
                // 프로그래스바 닫기
                ApplicationClass.getInstance().progressOFF();

                if (underLimit) {
                    LimitUtil.showLimitDialog(getActivity(), limitType,1000,getString(R.string.ubig_feedback) ,3, 1, timeCheckIsOverFromLastUse, lefeSecondsLeftToExpiration);
                } else {
                    //알림창 표시
                    new HkDialog().showDialog(context, true, getString(R.string.ubig_feedback),
                            getString(R.string.ubig_want_feedback), getString(R.string.ubig_feedback),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                    setResendPendingAndShowInput();
                                    dialog.dismiss();
                                }
                            },
                            getString(R.string.cancel),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void failure(String errorMessage) {
                // 프로그래스바 닫기
                ApplicationClass.getInstance().progressOFF();

                if (errorMessage != null) {
                    SToast.show(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The info dialog's use button starts a SAFE_EXCHANGE_PHONENO limit check; when it passes, a
     * confirmation dialog opens the auth screen in EP_AUTH mode with the CUSTOM SMS type, and its
     * result comes back through epRequestLauncher.
     */
    private void showExchangePhoneNoRequestInfoDialog() {

        // 전화번호 교환 요청 안내창 표시
        new SafeExchangePhoneNoRequestInfoDialog(getActivity(), new OnCustomDialogClickListener() {
            @Override
            public void clickUseButton() {
                LimitType limitType = LimitType.SAFE_EXCHANGE_PHONENO;

                // 프로그래스바 표시
                ApplicationClass.getInstance().progressON(getActivity(), "", false);
                LimitUtil.checkLimitInfoFromServer(getActivity(), limitType, 3, 1, new OnLimitInfoFromServerListener() {
                    @Override
                    public void success(boolean underLimit, Boolean timeCheckIsOverFromLastUse, Integer usedCount, Long lefeSecondsLeftToExpiration) {
                        // 프로그래스바 닫기
                        ApplicationClass.getInstance().progressOFF();

                        if (underLimit) {
                            LimitUtil.showLimitDialog(getActivity(), limitType,3000,getString(R.string.ubig_exchange_phoneNo) ,3, 1, timeCheckIsOverFromLastUse, lefeSecondsLeftToExpiration);
                        } else {
                            //알림창 표시
                            new HkDialog().showDialog(context, true, getString(R.string.ubig_exchange_phoneNo),
                                    getString(R.string.authcenter_h_employer_making_req_str), getString(R.string.ubig_btxt_exchange_phoneNo),
                                    new HkDialogOnClickListener() {
                                        @Override
                                        protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                            // 전화번호 인증창으로 이동
                                            Intent intent = new Intent();
                                            intent.setClass(context, AuthCenterDtActivity.class);
                                            intent.putExtra(AuthCenterDtActivity.INTENT_KEY_MODE_E, AuthCenterDtActivity.Mode.EP_AUTH);
                                            intent.putExtra(AuthCenterDtActivity.INTENT_KEY_AUTH_SMS_TYPE_E, AuthSmsType.CUSTOM);
                                            // Launching through the registered launcher routes the
                                            // result to epRequestLauncher's callback rather than
                                            // to cOnActivityResult.
                                            epRequestLauncher.launch(intent);
                                            dialog.dismiss();
                                        }
                                    },
                                    getString(R.string.cancel),
                                    new HkDialogOnClickListener() {
                                        @Override
                                        protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void failure(String errorMessage) {
                        // 프로그래스바 닫기
                        ApplicationClass.getInstance().progressOFF();

                        if (errorMessage != null) {
                            SToast.show(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }).show();
    }

    /**
     * 사진 메시지 전송<br>
     * { API # sendReplyMsgWithPhotoV2 }
     */
    private void sendPhotoReply() {
        // Uploads the image file from PhotoUtil as a multipart part named "attach_img", choosing
        // the manager endpoint when readActivity.isManager() is true. The send button and function
        // menu are hidden first; on a network failure only the send button is shown again.
        if (!UbigUtil.isConnectedNetwork(context, true)) return; // 네트워크 연결 확인

        // 전송 버튼과 기능 메뉴 숨기기
        viewHelper.id(R.id.third_sending_send_ly_100M).gone();
        viewHelper.id(R.id.third_keyboard_cover_for_send_ly).gone();

        // API 요청 설정
        Retrofit nrTmp = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);

        // 이미지 파일 설정
        File imageFile = PhotoUtil.getImgFile(context);
        // The part's content type is multipart/form-data and its file name is the image file's own
        // name.
        RequestBody requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("attach_img", imageFile.getName(), requestImage);

        String apiName = readActivity.isManager() ? "sendReplyMsgByManagerWithPhoto.json" : "sendReplyMsgWithPhotoV2.json";

        RetrofitService rtService = nrTmp.create(RetrofitService.class);
        Call<JSONObject> nc = rtService.postImgWithAuth(apiName, body, buildPhotoReplyParams());

        // 프로그래스바 표시
        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

        // API 요청 실행
        readActivity.mstDataChange = true;
        // mstDataChange is set before the outcome is known, so the host sees the thread as changed
        // even when the upload fails.
        nc.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                JSONObject responseData = response.body();
                if (responseData == null) {
                    // A missing body or result is not reported to the user; the thread is reloaded
                    // from the start instead, which also resets the input state from the server's
                    // data.
                    getInitReadDetail(true);
                    return;
                }

                JSONObject result = responseData.optJSONObject("result");
                if (result == null) {
                    getInitReadDetail(true);
                    return;
                }

                boolean sendPhotoSuccess = result.optBoolean("SUCCESS", false);

                // On success resendPending is cleared, the bottom switches to the waiting state,
                // the result is recorded through DBUtil, and the returned message updates mstData
                // before being appended.
                if (sendPhotoSuccess) {
                    // 응답 성공
                    if (resendPending) resendPending = false;

                    JSONObject myMsgInfo = result.optJSONObject("my_msg_info");

                    // 전송된 메시지 목록의 맨 마지막에 추가
                    showNormalInputState();
                    DBUtil.replyPushMsgInfo(context,result);
                    updateMstDataFromMsg(myMsgInfo);
                    appendMessage(myMsgInfo);
                } else {
                    // 응답 실패
                    String errorMessage = getString(R.string.network_response_null);
                    SToast.show(context, errorMessage, Toast.LENGTH_SHORT);

                    getInitReadDetail(true);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable throwable) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                // After a network failure the send button is shown again so the user can retry;
                // the function menu stays hidden.
                viewHelper.id(R.id.third_sending_send_ly_100M).visible();

                CLog.d("network error reason:" + throwable.getMessage());
                SToast.show(context, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * For manager threads the keyboard is hidden, leftover input is cleared and the source picker
     * opens with no limit check. Otherwise MSG_SEND_PHOTO is checked with the numbers 1 and 2
     * while the app-wide progress overlay is shown.
     */
    private void checkPhotoSendLimit() {

        // 매니저 메세지면 횟수 체크 안함
        if (readActivity.isTopManagerMsg()) {
            UbigUtil.hideKeyboard(context, viewHelper.id(R.id.third_msg_enter_menu_edit_text).getView()); // 키보드 감추기
            viewHelper.id(R.id.third_msg_enter_menu_edit_text).text(""); // 혹시 남았을지 모를 쓰기 이력을 지움
            showPhotoSourceDialog();
            return;
        }

        LimitType limitType = LimitType.MSG_SEND_PHOTO;

        // 프로그래스바 표시
        ApplicationClass.getInstance().progressON(getActivity(), "", false);
        LimitUtil.checkLimitInfoFromServer(getActivity(), limitType, 1, 2, new OnLimitInfoFromServerListener() {
            @Override
            public void success(boolean underLimit, Boolean timeCheckIsOverFromLastUse, Integer usedCount, Long lefeSecondsLeftToExpiration) {
                // 프로그래스바 닫기
                ApplicationClass.getInstance().progressOFF();

                // 사진 전송 사용 횟수 저장
                if (usedCount == null) {
                    // The used count is stored before branching, so photoLimitCount is updated
                    // even when the limit dialog blocks the send; a null count becomes 0.
                    photoLimitCount = 0;
                } else {
                    photoLimitCount = usedCount;
                }
                if (underLimit) {
                    LimitUtil.showLimitDialog(getActivity(), limitType, 1000, getString(R.string.ubig_send_photo), 1, 2, timeCheckIsOverFromLastUse, lefeSecondsLeftToExpiration);
                } else {
                    // The notice string is formatted with 2 and the reported usedCount. Both
                    // buttons only dismiss; the photo source picker opens from the dismiss
                    // listener, and only when the dismissal came from the positive button.
                    new HkDialog().showDialog(context, true, getString(R.string.ubig_send_photo),
                            getString(R.string.ubig_send_photo_exceeded, 2, usedCount), getString(R.string.ok),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.cancel), new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                            dialog.dismiss();
                        }
                    }, null, null, new HkDialogOnDismissListener() {
                        @Override
                        protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                            switch (selectedButtonType) {
                                case POSITIVE:
                                    UbigUtil.hideKeyboard(context, viewHelper.id(R.id.third_msg_enter_menu_edit_text).getView());
                                    viewHelper.id(R.id.third_msg_enter_menu_edit_text).text("");
                                    showPhotoSourceDialog();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(String errorMessage) {
                // 프로그래스바 닫기
                ApplicationClass.getInstance().progressOFF();

                if (errorMessage != null) {
                    SToast.show(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 일반 메시지 전송<br>
     * { API # sendReplyMsg }
     */
    private void sendReplyMessage(final int msgType, String msg) {
        // Picks the endpoint from msgType, adds per-type extras, merges buildReplyParams over them
        // and posts the reply. A msgType matching none of the branches leaves the endpoint as an
        // empty string. This path uses main_progress_bar, unlike the other requests, which use
        // progress_bar.
        if (!UbigUtil.isConnectedNetwork(context, true)) return; // 네트워크 연결 확인

        // 전송 버튼과 기능 메뉴 숨기기
        viewHelper.id(R.id.third_sending_send_ly_100M).gone();
        viewHelper.id(R.id.third_keyboard_cover_for_send_ly).gone();

        // API 요청 메시지 타입별 설정
        Map<String, Object> params = new HashMap<>();
        // Per-type extras go into this map first so that buildReplyParams can be merged over it
        // afterwards.
        String messageUrl = "";
        if (msgType == msgTypeNormal) {
            messageUrl = "sendReplyMsgV2.json";
            if (readActivity.isManager()) {
                messageUrl = "sendReplyMsgByManager.json"; // API 교체
            }
        } else if (msgType == msgTypeVideoCall || msgType == msgTypeVoiceCall) {
            if (msgType == msgTypeVideoCall) {
                params.put("call_type", CallType.VIDEO.getValue());
            } else {
                params.put("call_type", CallType.VOICE.getValue());
            }
            messageUrl = "sendReplyMsgForCallRequest.json"; // API 교체
        } else if (msgType == msgTypeEpRequest) {
            messageUrl = "sendReplyMsgForEpRequest.json";

            // Exchange requests always send nlc 1, unlike photo replies, which send a count
            // derived from the limit check.
            params.put("nlc", 1);
        } else if (msgType == msgTypeEpResponse) {
            messageUrl = "sendReplyMsgForEpResponse.json";
        }

        // API 요청 설정
        Retrofit nrTmp = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService rtService = nrTmp.create(RetrofitService.class);

        // API 요청 파라미터 설정
        params.putAll(buildReplyParams(msg, msgType));
        // Call requests go to their own endpoint with call_type set, and exchange requests and
        // responses go to their own endpoints; only normal text switches to the manager endpoint.
        Call<JSONObject> nc = rtService.postWithAuth(messageUrl, params);

        // 프로그래스바 표시
        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.main_progress_bar).getView());

        // API 요청 실행
        readActivity.mstDataChange = true;
        // The keyboard is hidden before the request is enqueued, while the input text stays until
        // a successful send clears it.
        UbigUtil.hideKeyboard(context, viewHelper.id(R.id.third_msg_enter_menu_edit_text).getView());
        nc.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.main_progress_bar).getView());

                JSONObject responseData = response.body();
                if (responseData == null) {
                    getInitReadDetail(true);
                    return;
                }

                JSONObject result = responseData.optJSONObject("result");
                if (result == null) {
                    getInitReadDetail(true);
                    return;
                }

                boolean sendSmsSuccess = result.optBoolean("SUCCESS", false);

                // On success the input is cleared, the bottom switches to the waiting state and
                // the returned message is recorded through DBUtil before the ordering check.
                if (sendSmsSuccess) {
                    // 응답 성공
                    viewHelper.id(R.id.third_msg_enter_menu_edit_text).text(""); // 편집창 초기화
                    showNormalInputState();

                    JSONObject myMsgInfo = result.optJSONObject("my_msg_info");
                    DBUtil.replyPushMsgInfo(context,myMsgInfo);
                    if (resendPending) resendPending = false;

                    // Walks back from the newest item to the newest one whose type is not 100. If
                    // the new message's midx is not exactly one more than that item's, another
                    // message arrived in between and the whole thread is reloaded instead of
                    // appending. Example: newest shown midx 7 with a returned midx 8 appends,
                    // while 9 reloads; if every item has type 100 the loop ends on item 0, which
                    // is then compared.
                    if (messageAdapter != null && messageAdapter.getCount() > 0) {
                        JSONObject latestItem = null;
                        for (int i = messageAdapter.getCount() - 1; i >= 0; i--) {
                            latestItem = messageAdapter.getItem(i);
                            if (latestItem.optInt("type", -1) != 100) {
                                break;
                            }
                        }

                        // The defaults -10 and -20 differ by more than one, so a missing midx on
                        // either side always forces the reload.
                        if (latestItem != null &&
                                (myMsgInfo.optInt("midx", -10) - 1)
                                        != latestItem.optInt("midx", -20)) {
                            getInitReadDetail(true); // midx 순서가 맞지 않으면 목록을 다시 불러옴
                            return;
                        }
                    }

                    // mstData is updated only once the ordering check has passed, so a reload is
                    // not preceded by a partial local update.
                    updateMstDataFromMsg(myMsgInfo);

                    // 전송된 메시지 목록의 맨 마지막에 추가
                    appendMessage(myMsgInfo);

                    // Shown again here because the send button was hidden at the start of the
                    // send.
                    viewHelper.id(R.id.third_sending_send_ly_100M).visible();
                } else {
                    // 응답 실패
                    boolean noUserSenbirdIdS = result.optBoolean("NO_SENDBIRD_ID", false);
                    // When the result flags that the other side has no call ID, a dialog names the
                    // call type taken from the result's call_type; this branch neither shows the
                    // generic error toast nor reloads the thread.
                    if (noUserSenbirdIdS) {
                        // 상대방에게 SendBird ID가 없음
                        CallType callType = CallType.valueOf(result.optInt("call_type"));
                        String displayedCallType = callType.getLocalizationName(context);
                        UbigUtil.infoDialog(context, getString(R.string.ubig_callee_not_ready, displayedCallType));
                    } else {
                        String errorMessage = getString(R.string.network_response_null);
                        SToast.show(context, errorMessage, Toast.LENGTH_SHORT);

                        getInitReadDetail(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable throwable) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.main_progress_bar).getView());

                // After a network failure only the send button is restored; the typed text is kept
                // so it can be sent again.
                viewHelper.id(R.id.third_sending_send_ly_100M).visible();

                CLog.d("network error reason:" + throwable.getMessage());
                SToast.show(context, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Posts reConnection.json for the current thread. On success it marks mstData as reconnected
     * by the current user (recon 1, recon_ids set to the user's own id, t_del 0, t_del_ids empty)
     * and raises mstDataChange; put can throw JSONException, which is only printed.
     */
    protected void requestReconnect() {
        if (!UbigUtil.isConnectedNetwork(context, true)) return; // 네트워크 연결 확인

        // API 요청 설정
        Retrofit nrTmp = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService rtService = nrTmp.create(RetrofitService.class);
        Call<JSONObject> nc = rtService.postWithAuth("reConnection.json", buildReconnectParams());

        // 프로그래스바 표시
        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

        // API 요청 실행
        nc.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                JSONObject responseData = response.body();
                if (responseData == null) {
                    SToast.show(context, getString(R.string.network_response_null), Toast.LENGTH_SHORT);
                    return;
                }

                // API 결과 추출
                JSONObject result = responseData.optJSONObject("result");
                if (result == null) {
                    SToast.show(context, getString(R.string.http_error_message), Toast.LENGTH_SHORT);
                    return;
                }

                // 요청에 대한 성공 여부 확인
                boolean success = result.optBoolean("SUCCESS", false);
                if (success) {
                    // 요청 성공
                    // 중단되었던 연결을 다시 연결했습니다.
                    SToast.show(context, getString(R.string.dialog_reconnected), Toast.LENGTH_SHORT);
                    String strIds;

                    try {
                        // 자신과 재연결을 시도함으로 상대방 id가 아닌 자신의 id를 추출
                        strIds = Integer.toString(StoreIDS.get(context, -1));

                        readActivity.mstData.put("recon", 1);
                        readActivity.mstData.put("recon_ids", strIds);
                        readActivity.mstData.put("t_del", 0);
                        readActivity.mstData.put("t_del_ids", "");

                        readActivity.mstDataChange = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 현재 상태와 무관하게 마지막 메시지의 수신/발신 여부로 채팅창 상태 전환
                    if (readActivity.mstData.optInt("last_from_ids", -2)
                            == StoreIDS.get(context, -1)) {
                        showNormalInputState();
                    } else {
                        showInputForm();
                    }
                } else {
                    // 요청 실패
                    SToast.show(context, getString(R.string.network_response_null), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable throwable) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                CLog.d("network error reason:" + throwable.getMessage());
                SToast.show(context, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 통화 요청 메시지 전송
     * { API # sendReplyMsgForCallRequest }
     */
    public void requestCallForSendMsg(CallType callType){
        // Only VIDEO and VOICE are mapped; any other CallType returns without sending.
        // Call-request messages always have an empty body.
        int msgType;
        switch (callType){
            case VIDEO: msgType = msgTypeVideoCall; break;
            case VOICE: msgType = msgTypeVoiceCall; break;
            default: return;
        }

        // 통화 요청 메시지는 내용 없음
        sendReplyMessage(msgType, "");
    }

    // 실제 무료 통화 가능 여부 확인
    // { API # getCallFreeInfo }
    public void getFreeCallInfo(CallType callType){
        // Shows no progress bar and ignores both network failures and malformed responses. A true
        // APPLY_VC_FREE_S flag shows the free-call tip, and a false flag hides it and clears
        // freeCallAvailable so onResume stops asking.
        if (!UbigUtil.isConnectedNetwork(context, true)) return; // 네트워크 연결 확인

        // API 요청 설정
        Retrofit nrTmp = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService rtService = nrTmp.create(RetrofitService.class);
        Call<JSONObject> nc = rtService.postWithAuth("getCallFreeInfo.json", buildFreeCallParams(callType));

        nc.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;

                JSONObject responseData = response.body();
                if (responseData == null) {
                    return;
                }

                JSONObject result = responseData.optJSONObject("result");
                if (result == null) {
                    return;
                }

                boolean freeSuccess = result.optBoolean("APPLY_VC_FREE_S", false);

                if (freeSuccess) {
                    // 무료 통화 적용 중
                    viewHelper.id(R.id.third_request_call_tip_iv).visible();

                    // The notice text is set only when the int StoreM holds under this fixed key
                    // equals 20; any other value, or the -1 default, leaves the text as it is.
                    if (StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1) == 20) {
                        viewHelper.id(R.id.third_request_free_call_tv_18M).text(getString(R.string.ubig_free_call_notice));
                    }
                } else {
                    // 무료 통화 미적용
                    freeCallAvailable = false;
                    viewHelper.id(R.id.third_request_call_tip_iv).gone();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable throwable) {}
        });
    }

    /**
     * Chooses the bottom area: ad threads become read-only, deleted threads show the deleted
     * state, and otherwise the last real message decides. When latestMsg is null it scans the
     * adapter backwards for the newest item whose type is not "100".
     */
    private void refreshInputState(JSONObject latestMsg){
        if (readActivity.mstData.optInt("send_type", 100) == 500) {
            showAdState();
            return;
        }

        // t_del is read as a boolean with a default of false.
        if (readActivity.mstData.optBoolean("t_del", false)) {
            showDeletedState();
        } else {
            if (latestMsg == null){
                // The type is compared as the string "100" here; optString turns a numeric 100
                // into "100", so this matches the int checks elsewhere.
                JSONArray chatList = messageAdapter.getItems();
                for (int i = chatList.length() - 1; i >= 0; i--) {
                    latestMsg = chatList.optJSONObject(i);
                    if (!"100".equals(latestMsg.optString("type", "-1"))) {
                        break;
                    }
                }
            }else{
                latestMsg.optInt("from_ids", -1);
            }

            // An empty adapter leaves latestMsg null and the current bottom state unchanged.
            if(latestMsg == null) return;
            int lastFromIds = latestMsg.optInt("from_ids", -1);

            // A message without from_ids leaves the state unchanged. If the current user sent it,
            // the input is hidden until the other side replies; otherwise the input form opens.
            if (lastFromIds != -1) {
                int userId = StoreIDS.get(context, -1);
                if (userId == lastFromIds) {
                    showNormalInputState();
                } else {
                    showInputForm();
                }
            }
        }
    }

    // 입력창을 숨기고 하단 상태 영역 표시
    private void showNormalInputState() {
        // Hides the input row and shows the status bar tagged 20 with the send-message text;
        // showAdState tags the same bar 30 and showDeletedState sets no tag.
        viewHelper.id(R.id.third_input_ly).gone();
        viewHelper.id(R.id.third_bottom_status_ly).tag(20).visible();
        viewHelper.id(R.id.third_bottom_send_msg_status).text(getString(R.string.ubig_send_msg));
        viewHelper.id(R.id.third_msg_enter_tip_menu_iv).image(R.drawable.icon_pc_alert);
    }

    // 삭제된 대화 상태 표시
    private void showDeletedState() {
        // Same layout switch as the waiting state, with the deleted-thread text and icon.
        viewHelper.id(R.id.third_input_ly).gone();
        viewHelper.id(R.id.third_bottom_status_ly).visible();
        viewHelper.id(R.id.third_bottom_send_msg_status).text(getString(R.string.ubig_deleted_msg));
        viewHelper.id(R.id.third_msg_enter_tip_menu_iv).image(R.drawable.clean);
    }

    // 읽기 전용 상태 표시
    private void showAdState() { // Only Read State
        // Read-only state used for ad threads, tagged 30 on the status bar.
        viewHelper.id(R.id.third_input_ly).gone();
        viewHelper.id(R.id.third_bottom_status_ly).tag(30).visible();

        viewHelper.id(R.id.third_bottom_send_msg_status).text(getString(R.string.ubig_only_read));
        viewHelper.id(R.id.third_msg_enter_tip_menu_iv).image(R.drawable.emoji);
    }

    /**
     * Opens the reply input: hides the status bar, shows the input row and send button, blocks the
     * edit menu for non-managers, limits input to 200 characters and watches the text for the
     * clear icon and a line cap. Focus is requested last.
     */
    private void showInputForm(){
        // 회신 가능
        viewHelper.id(R.id.third_bottom_status_ly).gone();
        viewHelper.id(R.id.third_input_ly).visible();
        viewHelper.id(R.id.third_sending_send_ly_100M).visible();

        // 클리어 아이콘과 입력창
        ImageView clear_img_v =  (ImageView)rootView.findViewById(R.id.third_btnTextClear_iv);
        final EditText input_v = (EditText)rootView.findViewById(R.id.third_msg_enter_menu_edit_text);

        // 관리자가 아니면 편집 메뉴 차단
        if(!((ApplicationClass)readActivity.getApplication()).isManager()){
            UbigUtil.blockEditMenu(input_v);
        }

        // 입력 길이 제한 (최대 200자)
        InputFilter[] arrayFilters = new InputFilter[1];
        // setFilters replaces any filters already on the field with this single length filter.
        arrayFilters[0] = new InputFilter.LengthFilter(200);
        input_v.setFilters(arrayFilters);

        // 입력 변화 감지 리스너
        input_v.addTextChangedListener(new TextWatcher() {
            // 입력 전 텍스트 저장용 변수
            String strBefore = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before each change is kept so afterTextChanged can restore it.
                strBefore = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    clear_img_v.setVisibility(View.VISIBLE);
                } else {
                    clear_img_v.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable e) {
                // 줄 수가 30줄 이상이면 이전 텍스트로 롤백
                if(input_v.getLineCount() >= 30) {
                    // When the edit reaches 30 lines the text before that edit is restored and the
                    // cursor moved to the end; for example, the keystroke that would create the
                    // thirtieth line is undone.
                    input_v.setText(strBefore);
                    input_v.setSelection(input_v.length());
                }
            }
        });

        input_v.requestFocus();
    }

    /**
     * 기능 버튼 아이콘을 컬러로 변환 및 색상 적용 메서드
     */
    private void setIconHighlight(ImageView target, boolean highlight) {
        // Chooses the pressed or normal color by the icon's view id; only the four function icons
        // have cases, and colorResId keeps -1 for any other id.
        int colorResId = -1;
        switch (target.getId()) {
            case R.id.third_send_photo_tv_8M: // 사진 전송 버튼
                colorResId = highlight ? R.color.func_photo_pressed : R.color.func_photo_normal;
                break;
            case R.id.third_request_send_phone_no_tv_inform_3D_1ng: // EP 요청/응답 버튼
                colorResId = highlight ? R.color.func_ep_pressed : R.color.func_ep_normal;
                break;
            case R.id.third_request_videocall_tv_18M: // 영상 통화 버튼
                colorResId = highlight ? R.color.func_video_call_pressed : R.color.func_video_call_normal;
                break;
            case R.id.third_request_voicecall_tv_18M: // 음성 통화 버튼
                colorResId = highlight ? R.color.func_voice_call_pressed : R.color.func_voice_call_normal;
                break;
        }

        // 색상 적용
        UbigUtil.setVectorImageColor(target, UbigUtil.getColor(getActivity(), colorResId));
    }

    /**
     * Builds a new adapter over the given messages and sets it on the list. The opponent's gender
     * is f_gender when the current user is the thread's to_ids and t_gender otherwise.
     */
    private void setMessageList(JSONArray messages) {
        int userIds = StoreIDS.get(context, -1);
        String oppoOId = readActivity.mstData.optString("opponent_o_id", "");
        int oppoGender;

        if (userIds == readActivity.mstData.optInt("to_ids", -2)) {
            oppoGender = readActivity.mstData.optInt("f_gender", -1);
        } else {
            oppoGender = readActivity.mstData.optInt("t_gender", -1);
        }

        messageAdapter = new ReadDetailListAdapter(context, readActivity, readActivity.mstData.optInt("send_type", 100),
                messages, userIds, oppoOId, oppoGender, new ReadDetailListAdapter.AdapterEventListener() {
            @Override
            public void onEpResponse(String epRequestTxt) {
                // With the input row hidden, an exchange response cannot be sent yet, so the tap
                // is handled like the resend button: reconnect for deleted threads, resend
                // otherwise.
                if (viewHelper.id(R.id.third_input_ly).getView().getVisibility() == View.GONE) {
                    // 전송 금지 상태 (재전송으로 처리)
                    if (readActivity.mstData.optBoolean("t_del", false)) {
                        checkReconnectLimit();
                    } else {
                        checkResendLimit();
                    }
                    return;
                }
                // When the send button is hidden an info dialog is shown, and the auth screen is
                // still launched afterwards.
                if (viewHelper.id(R.id.third_sending_send_ly_100M).getView().getVisibility() == View.GONE) {
                    UbigUtil.infoDialog(context, context.getString(R.string.authcenter_h_show_read_list_enter_phoneNo_str));
                }

                // 전화번호 입력 화면으로 이동
                Intent intent = new Intent();
                intent.setClass(context, AuthCenterDtActivity.class);
                intent.putExtra(AuthCenterDtActivity.INTENT_KEY_MODE_E, AuthCenterDtActivity.Mode.EP_AUTH);
                intent.putExtra(AuthCenterDtActivity.INTENT_KEY_AUTH_SMS_TYPE_E, AuthSmsType.CUSTOM);

                // The request text is passed under "repn" so epResponseLauncher can read it back
                // from the result.
                Bundle extraInfo = new Bundle();
                extraInfo.putString("repn", epRequestTxt);
                intent.putExtra(AuthCenterDtActivity.INTENT_KEY_EXTENDED_INFO_BD, extraInfo);
                epResponseLauncher.launch(intent);
            }
        });

        listView.setAdapter(messageAdapter);
        // Selecting the position equal to the item count scrolls to the bottom of the list.
        listView.setSelection(messages.length());
    }

    /**
     * Deletes any previous temporary image first, then offers camera (position 0) and gallery
     * (position 1); the chosen photo comes back through the host activity and cOnActivityResult.
     */
    private void showPhotoSourceDialog() {
        PhotoUtil.removeImgFile(context); // 임시 사진 삭제

        ArrayList<HkDialogListData> listData = HkDialogListData.createHkDialogListDatas(
                new String[]{
                        getString(R.string.ubig_camera),
                        getString(R.string.ubig_gallary)
                }
        );

        new HkDialog().showListDialog(context, true, null, listData, new HkDialogOnItemClickListener() {
            @Override
            protected void handleItemClick(HkDialog dialog, HkDialogListData data, View view, int position) {
                switch (position) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * 추가된 메시지 정보로 메시지 데이터(mstData) 주요 값 갱신
     *
     * @param incomingMsg 추가된 메시지 정보
     */
    private void updateMstDataFromMsg(JSONObject incomingMsg) {
        // Copies the new message's midx (default -1), sender (default 0) and date into mstData;
        // these values feed onResume's free-call thresholds and requestReconnect's choice of input
        // state. A null c_dt removes that key, as JSONObject.put does with a null value.
        try {
            readActivity.mstData.put("midx", incomingMsg.optInt("midx", -1));
            readActivity.mstData.put("last_from_ids", incomingMsg.optInt("from_ids"));
            readActivity.mstData.put("c_dt", incomingMsg.opt("c_dt"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 주어진 메시지 정보를 하단에 추가
     *
     * @param newMessage 추가할 메시지 정보
     */
    private void appendMessage(JSONObject newMessage) {
        // Uses the adapter currently set on the list, which is the one setMessageList last
        // installed.
        final ReadDetailListAdapter adapter = (ReadDetailListAdapter) listView.getAdapter(); // 최신 어댑터 객체 참조
        adapter.addItem(newMessage);
        adapter.notifyDataSetChanged();

        // 추가된 메시지를 UI에 즉시 반영하기 위해 ListView 선택 위치 갱신
        listView.post(new Runnable() {
            // Posting defers the selection until after the list has processed the data change, so
            // the new last item is already there to scroll to.
            @Override
            public void run() {
                // 처리 중 ListView 선택 위치 설정
                listView.setSelection(adapter.getItems().length());
            }
        });
    }

    /**
     * Adds the older messages before the current items and keeps the item that was at the top in
     * view: after prepending 30 messages, the previous first item sits at index 30.
     */
    private void prependMessages(JSONArray messages) {
        final ReadDetailListAdapter adapter = (ReadDetailListAdapter) listView.getAdapter();
        adapter.addItemsOrderReverse(messages);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.length());
    }

    /**
     * 비트맵 리소스 해제
     */
    private void releaseBitmap() {
        // recycle() frees the bitmap's pixel memory, and the field is cleared so the bitmap is not
        // used again.
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context, readActivity and viewHelper must be set before setIconHighlight runs below,
        // since it reads colors through getActivity().
        rootView = inflater.inflate(R.layout.third_read_detail_act, container, false);
        readActivity = (ReadDetailActivity) getActivity();
        context = getActivity();
        viewHelper = new AQuery(getActivity(), rootView);

        listView = (ListView) rootView.findViewById(R.id.third_chat_msg_list);

        rootView.findViewById(R.id.third_sending_send_ly_100M).setOnClickListener(this);
        rootView.findViewById(R.id.third_request_resend_ly_and_msg_status_3D_1ng).setOnClickListener(this);
        rootView.findViewById(R.id.third_request_resend_tv_and_msg_status_3D_1ng).setOnClickListener(this);
        rootView.findViewById(R.id.third_reply_le_and_wrong_info).setOnClickListener(this);

        // One listener instance is shared by all four function buttons, which is what lets its
        // currentFunction block a second simultaneous press.
        OnFunctionButtonTouchListener touchListener = new OnFunctionButtonTouchListener();

        photoIcon = (ImageView) rootView.findViewById(R.id.third_send_photo_tv_8M);
        epIcon = (ImageView) rootView.findViewById(R.id.third_request_send_phone_no_tv_inform_3D_1ng);
        videoCallIcon = (ImageView) rootView.findViewById(R.id.third_request_videocall_tv_18M);
        voiceCallIcon = (ImageView) rootView.findViewById(R.id.third_request_voicecall_tv_18M);


        // 아이콘 컬러 초기화
        setIconHighlight(photoIcon, false);     // 사진 전송 버튼
        // Icons start in their normal color.
        setIconHighlight(epIcon, false);        // EP 요청/응답 버튼
        setIconHighlight(videoCallIcon, false); // 영상 통화 버튼
        setIconHighlight(voiceCallIcon, false); // 음성 통화 버튼

        // 터치 이벤트 설정
        rootView.findViewById(R.id.third_send_photo_ly_8M).setOnTouchListener(touchListener);                           // 사진 전송 버튼
        rootView.findViewById(R.id.third_request_send_phone_no_ly_inform_3D_1ng).setOnTouchListener(touchListener);     // EP 요청/응답 버튼
        rootView.findViewById(R.id.third_request_videocall_ly).setOnTouchListener(touchListener);                       // 영상 통화 버튼
        rootView.findViewById(R.id.third_request_voicecall_ly).setOnTouchListener(touchListener);                       // 음성 통화 버튼


        // Without mstData the view is returned early, with no scroll listener, adapter, request or
        // keyboard listener set up.
        if (readActivity.mstData == null) return rootView;
        int sendType = readActivity.mstData.optInt("send_type", 100);
        // send_type 100 keeps the hint icon hidden; 210, 220 and 500 show it with their own image
        // and make it clickable.
        if (sendType == 100) {
            // 일반 사용자 간 메시지
        } else {
            if (sendType == 210) { // 메가폰
                viewHelper.id(R.id.third_msg_provide_hint_quick_iv).visible();
                viewHelper.id(R.id.third_msg_provide_hint_quick_iv).image(R.drawable.shout);
                rootView.findViewById(R.id.third_msg_provide_hint_quick_iv).setOnClickListener(this);

                // When the current user is not the thread's to_ids, the icon is moved to the left:
                // ALIGN_PARENT_LEFT is added and a value of 0 removes ALIGN_PARENT_RIGHT.
                if (StoreIDS.get(context, -1) != readActivity.mstData.optInt("to_ids", -2)) { // 송신
                    View view = viewHelper.id(R.id.third_msg_provide_hint_quick_iv).getView();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    view.setLayoutParams(layoutParams);
                }
            } else if (sendType == 220) { // Manager
                viewHelper.id(R.id.third_msg_provide_hint_quick_iv).visible();
                viewHelper.id(R.id.third_msg_provide_hint_quick_iv).image(R.drawable.pin);
                rootView.findViewById(R.id.third_msg_provide_hint_quick_iv).setOnClickListener(this);


                // The manager thread moves its icon to the left under the same condition as the
                // megaphone thread.
                if (StoreIDS.get(context, -1) != readActivity.mstData.optInt("to_ids", -2)) {
                    View view = viewHelper.id(R.id.third_msg_provide_hint_quick_iv).getView();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    view.setLayoutParams(layoutParams);
                }

            } else if (sendType == 500) { // 광고 메시지
                viewHelper.id(R.id.third_msg_provide_hint_quick_iv).visible();
                viewHelper.id(R.id.third_msg_provide_hint_quick_iv).image(R.drawable.info);
                rootView.findViewById(R.id.third_msg_provide_hint_quick_iv).setOnClickListener(this);
            }
        }

        // Pages older messages when the list is scrolled to the very top after a scroll-state
        // change.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                canLoadOlder = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A page is requested only when scrolling is allowed, no load is in flight, the
                // first item is visible and its top edge is exactly at the list's top, so a partly
                // visible first row does not trigger a load.
                if(
                        canLoadOlder &&
                                !loadingMore &&
                                firstVisibleItem == 0 &&
                                view.getChildAt(0) != null &&
                                view.getChildAt(0).getTop() == 0)
                {

                    ReadDetailListAdapter adapter = (ReadDetailListAdapter) listView.getAdapter();

                    JSONObject oldestMessage = adapter.getItem(0);
                    // A missing midx counts as 1, which stops paging.
                    int oldestMidx = oldestMessage.optInt("midx",1);

                    // Index 1 or lower means there is nothing older to load.
                    if (oldestMidx <= 1) return;

                    // canLoadOlder is cleared before the request; loadOlderMessages then sets
                    // loadingMore, so both guards block a repeat until the response.
                    canLoadOlder = false;
                    loadOlderMessages(oldestMidx - 1);
                }
            }
        });

        // On first creation an empty list is shown while the first page loads. On view recreation
        // the kept items are reused, the scroll position is restored and the input state is
        // recomputed without a network call.
        if (messageAdapter == null) {
            // 최초 진입 시 메시지 목록 요청
            setMessageList(new JSONArray());
            getInitReadDetail(false);
        } else {
            // The position is read before setMessageList, which scrolls to the bottom, and then
            // applied again.
            int lastPosition = listView.getFirstVisiblePosition();
            setMessageList(messageAdapter.getItems());
            listView.setSelection(lastPosition);

            refreshInputState(null);
        }

        // Bound to the view lifecycle owner, so the listener goes away with the view; it only ever
        // hides the function menu, never shows it.
        KeyboardVisibilityEvent.setEventListener(
                getActivity(),
                getViewLifecycleOwner(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean keyboardVisible) {
                        // 키보드가 보이면 기능 메뉴 숨김
                        if( keyboardVisible &&
                                viewHelper.id(R.id.third_keyboard_cover_for_send_ly).getView().getVisibility() == View.VISIBLE) {
                            viewHelper.id(R.id.third_keyboard_cover_for_send_ly).gone();
                        }
                    }
                });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The bitmap is released before the superclass tears down the view.
        releaseBitmap();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks about free voice calls only at certain thread lengths: midx 11 to 14, 30 to 39, or
        // above 80. For example 12, 35 and 81 trigger a request, while 20 and 50 do not.
        if (freeCallAvailable && readActivity != null && readActivity.mstData != null) {
            int m_idx = readActivity.mstData.optInt("midx", -1);
            if (m_idx < 15) {
                if (m_idx > 10) {
                    getFreeCallInfo(CallType.VOICE);
                }
            } else if (m_idx < 40) {
                if (m_idx > 29) {
                    getFreeCallInfo(CallType.VOICE);
                }
            } else if (m_idx > 80) {
                getFreeCallInfo(CallType.VOICE);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Repeated taps that UbigUtil.overlapTouch reports as overlapping are dropped.
        if (UbigUtil.overlapTouch()) return;

        switch (view.getId()) {
            // The hint icon's action depends on send_type: megaphone threads request the
            // megaphone's state, manager threads show a notice, and ad threads show the read-only
            // notice.
            case R.id.third_msg_provide_hint_quick_iv:
                UbigUtil.hideKeyboard(context, viewHelper.id(R.id.third_msg_enter_menu_edit_text).getView());
                int sendType = readActivity.mstData.optInt("send_type", 100);
                if (sendType == 210) {
                    int megaphoneNo = readActivity.mstData.optInt("megaphone_no", -1);
                    // A missing megaphone_no reads as -1 and shows the unknown-error dialog
                    // instead of sending a request.
                    if (megaphoneNo == -1) {
                        // No megaphone found
                        UbigUtil.infoDialog(context, getString(R.string.unknown_error));
                    } else {
                        // 메가폰 정보 요청
                        requestMegaphone(megaphoneNo);
                    }
                } else if (sendType == 220) {
                    UbigUtil.infoDialog(context, getString(R.string.ubig_notice_manager));
                } else if (sendType == 500) {
                    UbigUtil.infoDialog(context, getString(R.string.ubig_only_read), getString(R.string.ubig_speciallove));
                }
                break;
            case R.id.third_request_resend_tv_and_msg_status_3D_1ng:
            case R.id.third_request_resend_ly_and_msg_status_3D_1ng:
                // Ad threads can never resend; deleted threads go through the reconnect limit and
                // all others through the resend limit.
                if (readActivity.mstData.optInt("send_type", 100) == 500) {
                    UbigUtil.infoDialog(context,getString(R.string.ubig_only_read), getString(R.string.ubig_speciallove));
                } else {
                    if (readActivity.mstData.optBoolean("t_del", false)) {
                        checkReconnectLimit();
                    } else {
                        checkResendLimit();
                    }
                }
                break;
            // Empty input is ignored silently. Input made only of spaces, dots and commas shows
            // the length dialog, and anything else is sent as typed, read again through
            // viewHelper.
            case R.id.third_sending_send_ly_100M:
                EditText editText = (EditText) rootView.findViewById(R.id.third_msg_enter_menu_edit_text);

                if ("".equals(editText.getText().toString())) return;
                // replaceAll takes regular expressions, so the dot is wrapped in a character class
                // to match a literal period; space and comma are already literal.
                String parsedData = editText.getText().toString().replaceAll(" ", "").replaceAll("[.]", "").replaceAll(",", "");
                if ("".equals(parsedData) || parsedData.length() < 1) {
                    UbigUtil.infoDialog(context, getString(R.string.ubig_please_input_length, 1, 200));
                    return;
                }
                sendReplyMessage(msgTypeNormal, viewHelper.id(R.id.third_msg_enter_menu_edit_text).getText().toString());
                break;
            // Opens the function menu only when it is closed and the send button is visible;
            // otherwise it closes it. Users whose stored country code equals CountryCode.KOREA see
            // the send-phone-number layout, and others see the exchange layout.
            case R.id.third_reply_le_and_wrong_info:
                // 기능 메뉴 열기/닫기
                if (viewHelper.id(R.id.third_keyboard_cover_for_send_ly).getView().getVisibility() == View.GONE
                        && viewHelper.id(R.id.third_sending_send_ly_100M).getView().getVisibility() == View.VISIBLE) {
                    viewHelper.id(R.id.third_menu_info_title_tv).text(getString(R.string.ubig_menu_info_title, getString(R.string.ubig_only_read)));
                    viewHelper.id(R.id.third_menu_info_desc_tv).text(getString(R.string.ubig_menu_info_desc, getString(R.string.ubig_only_read)));
                    viewHelper.id(R.id.third_keyboard_cover_for_send_ly).visible();
                    if (StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "").equals(CountryCode.KOREA)) {
                        viewHelper.id(R.id.third_request_send_phone_no_ly_inform_3D_1ng).visible();
                        viewHelper.id(R.id.third_request_exchange_phone_no_ly_inform_3D_1ng).gone();
                    } else {
                        viewHelper.id(R.id.third_request_send_phone_no_ly_inform_3D_1ng).gone();
                        viewHelper.id(R.id.third_request_exchange_phone_no_ly_inform_3D_1ng).visible();
                    }
                    UbigUtil.hideKeyboard(context, viewHelper.id(R.id.third_msg_enter_menu_edit_text).getView());
                    break;
                }
                viewHelper.id(R.id.third_keyboard_cover_for_send_ly).gone();
                break;
        }
    }

    /**
     * 상대방이 대화를 삭제했으면 재연결 확인 후 false 반환
     */
    public boolean checkVideoCallByMsg() {
        // The caller uses the return value: false means the thread was deleted and the reconnect
        // flow has started instead of the call.
        if (readActivity.mstData.optBoolean("t_del", false)) {
            checkReconnectLimit();
            return false;
        }
        return true;
    }

    /**
     * Both pickers are handled by the activity, and the picked photo returns through
     * cOnActivityResult.
     */
    protected void openCamera() {
        readActivity.openCamera();
    }

    protected void openGallery() {
        readActivity.openGallery();
    }

    /**
     * { API # getFirstReadMsgDtInfoV5 }
     */
    public void getInitReadDetail(boolean needInitMidx){
        // Loads the first page of the thread and replaces the adapter with it. A missing result is
        // treated as a deleted thread: a fixed English toast, UbigUtil.receiveNewMsg and finishing
        // the activity. After the list is shown, the newest message whose type is not 100 is
        // recorded through DBUtil and drives refreshInputState.
        if (!UbigUtil.isConnectedNetwork(context, true)) return; // 네트워크 연결 확인

        // API 요청 설정
        Retrofit nrTmp = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context);
        RetrofitService rtService = nrTmp.create(RetrofitService.class);
        Call<JSONObject> nc = rtService.postWithAuth("getFirstReadMsgDtInfoV5.json", buildFirstReadParams(needInitMidx));


        // 프로그래스바 표시
        RetrofitUtil.showProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

        // API 요청 실행
        loadingMore = true;
        // As with paging, loadingMore blocks the scroll listener until this response has been
        // handled.
        nc.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                JSONObject responseData = response.body();
                if (responseData == null) {
                    SToast.show(context, getString(R.string.network_response_null), Toast.LENGTH_SHORT);
                    loadingMore = false;
                    return;
                }

                // API 결과 추출
                JSONObject result = responseData.optJSONObject("result");
                // This branch finishes the activity and returns without clearing loadingMore.
                if(result == null){
                    // 메시지 없음
                    SToast.show(context,"This message has been deleted.",Toast.LENGTH_SHORT);
                    UbigUtil.receiveNewMsg(context);
                    readActivity.finish();
                    return;
                }

                JSONArray messages = result.optJSONArray("msg_dt_List");
                if (messages == null) {
                    SToast.show(context, getString(R.string.http_error_message), Toast.LENGTH_SHORT);
                    loadingMore = false;
                    return;
                }

                // to_ids 를 내 id 로 설정
                if (readActivity.mstData.optInt("send_type", 100) == 500) {
                    try {
                        int tmpIds = StoreIDS.get(context, -1);
                        for (int ii = 0; ii < messages.length(); ii++) {
                            JSONObject obj = messages.optJSONObject(ii);
                            obj.put("to_ids", tmpIds);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setMessageList(messages); // 메시지 리스트 표시

                // If the list is empty or holds only type-100 items, newMsgNo and newMIdx keep -1
                // and the check below returns before the input state is refreshed.
                JSONObject latestMessage = new JSONObject();
                String newMsgNo = "-1"; // 초기값 설정
                int newMIdx = -1;

                for (int ii = messages.length() - 1; ii >= 0; ii--) {
                    latestMessage = messages.optJSONObject(ii);

                    if (!"100".equals(
                            latestMessage.optString("type", "-1"))) {
                        newMsgNo = latestMessage.optString("msg_no", "-1");
                        newMIdx = latestMessage.optInt("midx", -1);

                        break;
                    }
                }

                // Either value still at -1 means no usable latest message; loadingMore is cleared
                // but DBUtil and the input state are left untouched.
                if(newMsgNo.equals("-1") || newMIdx == -1){
                    CLog.d("잘못된 정보  msgNo = -1 , mIdx = -1");
                    loadingMore = false;
                    return;
                }

                DBUtil.checkAndSavePushMsgInfoForReadDt(context, newMsgNo, newMIdx);
                loadingMore = false;

                // The latest message is passed in, so refreshInputState does not scan the adapter
                // again.
                refreshInputState(latestMessage);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable throwable) {
                // 액티비티가 null 이거나 종료되려하는 예외상황 처리
                if (getActivity() == null || !isAdded()) return;
                // 프로그래스바 닫기
                loadingMore = false;
                RetrofitUtil.hideProgressBar((ProgressBar) viewHelper.id(R.id.progress_bar).getView());

                CLog.d("network error reason:" + throwable.getMessage());
                SToast.show(context, getString(R.string.network_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 클라이언트에서 키보드 숨기기
     */
    public void setHideKeyboard(){
        // Does nothing before onCreateView has set rootView or when the input field is absent from
        // the layout.
        if(rootView != null) {
            EditText editText = (EditText) rootView.findViewById(R.id.third_msg_enter_menu_edit_text);
            if(editText != null){
                UbigUtil.hideKeyboard(context, editText);
            }
        }
    }
}
