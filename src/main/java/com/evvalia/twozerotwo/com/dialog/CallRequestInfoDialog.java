/*
 * Shows a full-width, title-less dialog that describes the cost and conditions of a voice or video
 * call request, and asks the COM server whether the call may go ahead when its confirm button is
 * pressed. The constructor fills the description, info and confirm texts from the call type and
 * premium state, and loads an optional background image. Pressing confirm runs
 * checkCallInfoBeforeRequest, which hides the button behind a progress bar and posts the
 * parameters from buildRequestParams. From the JSON result it either reports success or failure to
 * the listener and dismisses, or shows a toast and restores the button for a retry.
 */
package com.evvalia.twozerotwo.com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.OnCallRequestInfoDialogListener;
import com.evvalia.twozerotwo.com.data.CallType;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Map;

import org.json.JSONObject;

import com.androidquery.AQuery;

public class CallRequestInfoDialog extends Dialog implements View.OnClickListener {

    Context context = null;
    Activity activity = null;
    CallType callType = null;
    /**
     * The opponent id and message number are sent as opp_o_id and msg_no, and an empty value for
     * either stops checkCallInfoBeforeRequest before any request is made.
     */
    String oppOId = null;
    String msgNo = null;
    /**
     * Set only for VOICE and VIDEO in the constructor, and reused in the info text and in every
     * failure message.
     */
    String callName = null;
    OnCallRequestInfoDialogListener listener = null;
    private AQuery helper = null;

    TextView descriptionView = null;
    TextView infoView = null;
    TextView confirmView = null;
    ProgressBar progressBar = null;

    public CallRequestInfoDialog(Activity activity, CallType callType, String oppOId, String msgNo, OnCallRequestInfoDialogListener listener) {
        super(activity);
        helper = new AQuery(activity);
        this.context = activity;
        this.activity = activity;
        this.callType = callType;
        this.oppOId = oppOId;
        this.msgNo = msgNo;
        this.listener = listener;

        // Window features must be requested before setContentView, or Android throws when content
        // has already been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.dialog_call_request_info);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // Forces the root to the full screen width instead of the default dialog width, while the
        // height still wraps its content.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(UbigUtil.getScreenWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));

        SharedPreferences pref = PrefTheme.getPreferences(context);
        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        // A stored background image URL from the theme preferences; the empty default, used when
        // nothing is stored, falls back to a fixed drawable.
        String url = pref.getString("mpqjiclivmjhcyzlyygbutttrrh", "");
        if ("".equals(url)) {
            layout.setBackgroundResource(R.drawable.c101010);
        } else {
            // Picasso loads into an ImageView that is never added to the screen, and only on
            // success is its drawable copied onto the layout background, so a failed load leaves
            // the background unchanged.
            final ImageView imageView = new ImageView(context);
            Picasso.get()
                    .load(url.trim())
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            UbigUtil.setBackground(layout, imageView.getDrawable());
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
        }

        descriptionView = (TextView) findViewById(R.id.description);
        infoView = (TextView) findViewById(R.id.info);
        confirmView = (TextView) findViewById(R.id.confirm);
        confirmView.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        String description = null;
        String info = null;
        String confirm = null;
        String time = null;
        String point = null;
        String pointPs = null;

        // The display values are fixed per type: VOICE shows 220 and 20 points with a time built
        // from 90L, and VIDEO shows 330 and 30 with 70L; buildRequestParams sends the same
        // numbers, so the two must change together.
        switch (callType) {
            case VOICE: {
                callName = context.getString(R.string.text_voice_call);
                description = context.getString(R.string.native_user_share_type_info_center_text_voice,
                        context.getString(R.string.native_user_share_type_info_nearby));
                confirm = context.getString(R.string.native_user_share_type_confirm_button_voice);
                point = UbigUtil.changePriceType(220);
                pointPs = UbigUtil.changePriceType(20);
                time = TimeUtil.getTimeTextByCountryLang(context, 90L, false, true, true);
                break;
            }
            case VIDEO: {
                callName = context.getString(R.string.text_video_call);
                description = context.getString(R.string.native_user_share_type_info_center_text_video,
                        context.getString(R.string.native_user_share_type_info_nearby));
                confirm = context.getString(R.string.native_user_share_type_confirm_button_video);
                point = UbigUtil.changePriceType(330);
                pointPs = UbigUtil.changePriceType(30);
                time = TimeUtil.getTimeTextByCountryLang(context, 70L, false, true, true);
                break;
            }
            default: {
                // Any other type dismisses the dialog, and description, confirm, time and both
                // point texts stay null.
                dismiss();
            }
        }

        descriptionView.setText(description);

        // A stored int equal to 20 takes precedence over everything; otherwise a premium user gets
        // info_3 (time and pointPs), and a non-premium user gets info_2, which adds the full
        // point, only while the premium function is active. Each branch then appends a blank line
        // and the reason text, which takes callName twice.
        if (20 == StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1)) {
            info = context.getString(R.string.dd_common_premium_info_5, callName);
            info += "\n\n";
            info += context.getString(R.string.app_dialog_reason, callName, callName);
        } else {
            if (((ApplicationClass) activity.getApplication()).isPremium()) {
                //프리미엄 적용 시간
                info = context.getString(R.string.dd_common_premium_info_3, callName, time, pointPs);
                info += "\n\n";
                info += context.getString(R.string.app_dialog_reason, callName, callName);
            } else {
                if (ApplicationClass.getInstance().isActivePremiumFunction()) {
                    //프리미엄 기능이 ON 상태
                    info = context.getString(R.string.dd_common_premium_info_2, callName, time, point, pointPs);
                    info += "\n\n";
                    info += context.getString(R.string.app_dialog_reason, callName, callName);
                } else {
                    //프리미엄 기능이 OFF 상태
                    info = context.getString(R.string.dd_common_premium_info_3, callName, time, pointPs);
                    info += "\n\n";
                    info += context.getString(R.string.app_dialog_reason, callName, callName);
                }
            }
        }

        infoView.setText(info);
        confirmView.setText(confirm);

    }

    /**
     * Undoes the hiding done in checkCallInfoBeforeRequest, and is called on every path that
     * leaves the dialog open so the user can press confirm again.
     */
    private void showConfirmButton() {
        confirmView.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is optional, but the dialog is dismissed whether or not anyone is told.
     */
    private void notifyFailure(String msg) {
        if (listener != null) {
            listener.failure(callType, msg);
        }
        this.dismiss();
    }

    /**
     * Starts from the common parameters from COMDATA and adds the call type value, the two ids and
     * the point pair; for VIDEO this gives point 330 and point_ps 30, while any type other than
     * VOICE or VIDEO sends -1 for both.
     */
    private Map buildRequestParams(String oppOId, String msgNo) {
        Map map = COMDATA.getComParam(context);

        map.put("call_type", callType.getValue());
        map.put("opp_o_id", oppOId);
        map.put("msg_no", msgNo);

        int point = -1;
        int ps_point = -1;

        switch (callType) {
            case VOICE: {
                point = 220;
                ps_point = 20;
                break;
            }
            case VIDEO: {
                point = 330;
                ps_point = 30;
                break;
            }
        }

        map.put("point", point);
        map.put("point_ps", ps_point);

        return map;
    }

    /**
     * Like notifyFailure, this tolerates a null listener and always closes the dialog.
     */
    private void notifySuccess() {
        if (listener != null) {
            listener.success(callType);
        }
        this.dismiss();
    }

    /**
     * Three checks run before the request. Empty ids show a wrong-approach toast, the call is
     * dropped when UbigUtil reports no network, and only VOICE or VIDEO continue. A null id is not
     * caught here, because "".equals(null) is false.
     */
    public void checkCallInfoBeforeRequest() {
        if ("".equals(oppOId) || "".equals(msgNo)) {
            SToast.show(context, context.getString(R.string.WRONG_APPROACH_MSG), Toast.LENGTH_SHORT);
            return;
        }
        if (!UbigUtil.isConnectedNetwork(context, true)) {
            return;
        }
        if (CallType.VIDEO != callType && CallType.VOICE != callType) {
            return;
        }

        Call<JSONObject> request = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context)
                .create(RetrofitService.class).postWithAuth("checkCallInfoBeforeRequest.json", buildRequestParams(oppOId, msgNo));

        // The confirm button is hidden while the request is pending so it cannot be sent twice;
        // every path that does not dismiss shows it again.
        RetrofitUtil.showProgressBar(progressBar);
        confirmView.setVisibility(View.INVISIBLE);

        request.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar(progressBar);
                JSONObject obj = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses, so this also covers
                // server errors.
                if (obj == null) {
                    SToast.show(context, context.getString(R.string.app_check_request), Toast.LENGTH_SHORT);
                    showConfirmButton();
                    return;
                }

                // The server nests its flags under a "result" object, and a missing object is
                // treated like a missing body.
                obj = obj.optJSONObject("result");
                if (obj == null) {
                    SToast.show(context, context.getString(R.string.app_check_request), Toast.LENGTH_SHORT);
                    showConfirmButton();
                    return;
                }

                //성공
                boolean result = obj.optBoolean("SUCCESS", false);

                if (result) {
                    // On success the server's point balance is stored locally, or 0 when the key
                    // is absent.
                    int point = obj.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                    PrefPoint.writeInteger(context, "gttokcwahiehyevkwxtaegauifd", point);

                    // Decisions are checked in order. A free-call flag succeeds at once. Without
                    // that flag, too few points of the user's own show a toast, open
                    // ChargingActivity and keep the dialog open. Otherwise the opponent's points
                    // decide.
                    if (obj.optBoolean("APPLY_VC_FREE_S", false)) {
                        notifySuccess();
                    } else {
                        boolean enoughMyPoint = obj.optBoolean("ENOUGH_MY_POINT_BY_VC", false);
                        if (!enoughMyPoint) {
                            SToast.show(context, context.getString(R.string.app_toast_charge), Toast.LENGTH_SHORT);

                            Intent intent = new Intent();
                            intent.setClass(context, ChargingActivity.class);
                            context.startActivity(intent);
                            showConfirmButton();
                            return;
                        } else {
                            // This local shadows the callType field: the server's integer is
                            // converted through CallType.valueOf only to name the call type in the
                            // toast.
                            int callType = obj.optInt("call_type");
                            String callTypeString = CallType.valueOf(callType).getLocalizationName(context);

                            // A missing ENOUGH_OPP_POINT_BY_VC key counts as success; the call is
                            // blocked only when the key is present and false.
                            if (obj.has("ENOUGH_OPP_POINT_BY_VC")) {
                                boolean enoughOppPoint = obj.optBoolean("ENOUGH_OPP_POINT_BY_VC", false);
                                if (!enoughOppPoint) {
                                    SToast.show(context, context.getString(R.string.native_user_share_type_fail_toast, callTypeString), Toast.LENGTH_SHORT);
                                    showConfirmButton();
                                    return;
                                } else {
                                    //문제가 없여야 적용
                                    notifySuccess();
                                }
                            } else {
                                notifySuccess();
                            }
                        }
                    }
                } else {
                    // Failure reasons are tested in a fixed order, with a generic message last,
                    // and each one reports to the listener and dismisses.
                    if (obj.optBoolean("EXIST_VC_MSG", false)) {
                        notifyFailure(context.getString(R.string.dd_vc_fail_1, callName));
                    } else if (obj.optBoolean("NONE_OPP_SB_ID", false)) {
                        notifyFailure(context.getString(R.string.dd_vc_no_so_id, callName));
                    } else {
                        notifyFailure(context.getString(R.string.dd_opp_vc_fail_1, callName));
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Besides restoring this dialog's own progress bar and button, the app-wide
                // progress indicator is also turned off, and the user sees a long timeout toast.
                ApplicationClass.getInstance().progressOFF();
                RetrofitUtil.hideProgressBar(progressBar);
                showConfirmButton();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(context, context.getString(R.string.TIMEOUT_MSG), Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks for which UbigUtil.overlapTouch() returns true are ignored before any work is
        // done.
        if (UbigUtil.overlapTouch()) {
            return;
        }
        if (v == confirmView) {
            checkCallInfoBeforeRequest();
        }
    }

}
