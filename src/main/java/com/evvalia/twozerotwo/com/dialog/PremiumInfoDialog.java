/*
 * Builds a title-less dialog, flagged full screen, that shows premium-membership text and then
 * asks the server for the user's premium status. The constructor stretches the content to the
 * screen width. It sets a background from a bundled drawable or from an image URL stored in theme
 * preferences, builds the description from string resources, and then starts the network request.
 * The asynchronous response picks one of two layouts: showExpiration shows the registration and
 * expiry dates, and showUseMode shows a button that notifies the listener and closes the dialog.
 * When a response body arrives, the result is also passed to the application object through
 * setPremium.
 */
package com.evvalia.twozerotwo.com.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.OnCustomDialogClickListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.framework.UbigAppCompatActivity;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import com.androidquery.AQuery;

public class PremiumInfoDialog extends Dialog implements View.OnClickListener {
    private AQuery prefStorage;

    Context context = null;
    UbigAppCompatActivity activity = null;
    TextView titleText = null;
    TextView descriptionText = null;
    LinearLayout infoLayout = null;
    ProgressBar progressBar = null;
    TextView useButton = null;
    LinearLayout expirationLayout = null;

    OnCustomDialogClickListener clickListener = null;

    public enum Mode {
        USE, MY_INFO,
    }

    /**
     * Stays null until a response with a body arrives. It is set to false when the body has no
     * "result" object and to true when it has one.
     */
    Boolean isPremium = null;

    Mode mode = Mode.USE;

    public PremiumInfoDialog(Context context, UbigAppCompatActivity activity, OnCustomDialogClickListener clickListener) {
        super(context);
        prefStorage = new AQuery(context);
        this.context = context;
        this.activity = activity;
        this.clickListener = clickListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_premium_info);

        // ダーイ図の廣さ調整
        // Alert window サイズ調整
        LinearLayout coreLayout = (LinearLayout) findViewById(R.id.coreLayout);
        // Forces the core layout to the full screen width reported by UbigUtil, while the height
        // wraps its content.
        coreLayout.setLayoutParams(
                new LinearLayout.LayoutParams(UbigUtil.getScreenWidth(context),
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );

        SharedPreferences preferences = PrefTheme.getPreferences(this.context);

        final LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.alertBackgroundImgLayout);
        String imgUrl = preferences.getString("mpqjiclivmjhcyzlyygbutttrrh", "");

        // An empty stored URL, which is also the default when the key is absent, selects the
        // bundled gradient drawable. Otherwise the trimmed URL is loaded asynchronously into a
        // throwaway ImageView. Its drawable is copied onto the layout only in onSuccess, so after
        // a load error the background is left unchanged.
        if ("".equals(imgUrl)) {
            backgroundLayout.setBackgroundResource(R.drawable.lnr_white_gradation_bg_r05);
        } else {
            final ImageView imageView = new ImageView(this.context);
            PicassoUtil.getPicassoForOtherHosts(imageView.getContext())
                    .load(imgUrl.trim())
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            UbigUtil.setBackground(backgroundLayout, imageView.getDrawable());
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        titleText = (TextView) findViewById(R.id.title);
        descriptionText = (TextView) findViewById(R.id.description);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        useButton = (TextView) findViewById(R.id.useButton);
        expirationLayout = (LinearLayout) findViewById(R.id.expirationLayout);

        // Prepares two plan lines. Their numbers pass through UbigUtil.changePriceType for
        // formatting: 330 and 30 for the first line, 220 and 20 for the second.
        String p1CountMonth = this.context.getString(2131886331, this.context.getString(2131886330));
        String p1InputPrice = UbigUtil.changePriceType(330);
        String p1RemainingDays = UbigUtil.changePriceType(30);
        String p2CountMonth = this.context.getString(2131886332, this.context.getString(2131886330));
        String p2InputPrice = UbigUtil.changePriceType(220);
        String p2RemainingDays = UbigUtil.changePriceType(20);

        StringBuilder sbDescriptionText = new StringBuilder();
        sbDescriptionText.append(this.context.getString(2131886824));
        sbDescriptionText.append("\n");
        sbDescriptionText.append(this.context.getString(2131886825));
        sbDescriptionText.append("\n");
        sbDescriptionText.append(this.context.getString(2131886826));
        sbDescriptionText.append("\n");
        sbDescriptionText.append(this.context.getString(2131886827));
        sbDescriptionText.append("\n");
        sbDescriptionText.append(this.context.getString(2131886830));
        sbDescriptionText.append("\n");
        sbDescriptionText.append(this.context.getString(2131886828));

        // StoreM returns -1 when nothing is stored. The two plan lines are therefore appended for
        // any value other than exactly 20, including a missing one.
        int limitPoint = StoreM.getInt(this.context, "xnzdxkdzvmccrlphzyzlssynqzg", -1);

        if (limitPoint != 20) {
            sbDescriptionText.append("\n");
            sbDescriptionText.append(this.context.getString(2131886829, p1CountMonth, p1InputPrice, p1RemainingDays));
            sbDescriptionText.append("\n");
            sbDescriptionText.append(this.context.getString(2131886829, p2CountMonth, p2InputPrice, p2RemainingDays));
        }

        descriptionText.setText(sbDescriptionText);

        // The request runs last, after every view field has been looked up. requestPremiumInfo
        // shows progressBar synchronously, and its callbacks touch infoLayout, useButton and
        // expirationLayout.
        requestPremiumInfo();
    }

    /**
     * パラメータ.
     * @return
     */
    private Map getComParams() {
        // Delegates to COMDATA for the common parameters, which are sent as the form fields of the
        // premium info request.
        return COMDATA.getComParam(context);
    }

    /**
     * 通信試み.
     */
    private void requestPremiumInfo() {

        // With no network the method returns before the progress bar is shown. Neither showUseMode
        // nor showExpiration runs, and isPremium stays null.
        if (!UbigUtil.isConnectedNetwork(context, true)) {
            return;
        }

        // Uses the shared COM Retrofit instance, whose client adds the Authorization header and
        // uses the custom keystore. postWithAuth places the file name under the mswaV1/ prefix.
        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> networkCall = retrofitService.postWithAuth("getPremiumExpirationInfo.json", getComParams());

        // The progress bar is shown before enqueueing, and both callbacks hide it first.
        RetrofitUtil.showProgressBar(progressBar);
        networkCall.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar(progressBar);
                JSONObject resJsonObject = response.body();
                // A missing body shows a toast and returns early; Retrofit leaves body() null for
                // non-2xx statuses. In that case isPremium stays null and the application flag is
                // not updated.
                if (resJsonObject == null) {
                    SToast.show(context, context.getString(2131886493), Toast.LENGTH_SHORT);
                    return;
                }

                // A missing "result" object is treated as not premium. Its presence is treated as
                // premium whatever dates it carries.
                JSONObject resultJsonObject = resJsonObject.optJSONObject("result");
                if (resultJsonObject == null) {
                    isPremium = false;
                    showUseMode();
                } else {
                    // reg_dt and exp_dt are read as raw values with opt, which yields null for a
                    // missing key. Both are interpreted in UTC.
                    HandkCalendar regDtCal = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, resultJsonObject.opt("reg_dt"));
                    HandkCalendar expDtCal = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, resultJsonObject.opt("exp_dt"));
                    long remainingDays = resultJsonObject.optLong("remaining_days", -1);

                    showExpiration(regDtCal, expDtCal);
                    isPremium = true;
                }

                ((ApplicationClass)activity.getApplication()).setPremium(isPremium);
            }
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // On transport failure the reason is logged and a toast is shown. No layout is
                // changed and isPremium stays null.
                RetrofitUtil.hideProgressBar(progressBar);
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(context, context.getString(2131886343), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 有料会員のみ表シを表す.
     * @param regDtCal
     * @param expDtCal
     */
    private void showExpiration(HandkCalendar regDtCal, HandkCalendar expDtCal) {
        // Premium layout: the info block is shown, the use button is removed and the expiration
        // block is made visible. The two date views are looked up on each call. Each date is
        // formatted by getText_yyyyMMdd and inserted into a formatted string resource.
        infoLayout.setVisibility(View.VISIBLE);
        useButton.setVisibility(View.GONE);

        expirationLayout.setVisibility(View.VISIBLE);

        TextView registerDateText = (TextView) findViewById(R.id.registerDateText);
        TextView expirationDateText = (TextView) findViewById(R.id.expirationDateText);

        registerDateText.setText(context.getString(2131886822, regDtCal.getText_yyyyMMdd(context)));
        expirationDateText.setText(context.getString(2131886823, expDtCal.getText_yyyyMMdd(context)));
    }

    /**
     * プレミュームを利用することが出来るように表し.
     */
    private void showUseMode() {
        // Non-premium layout: the button is shown and the expiration block is removed. The
        // dialog's click listener is attached to the button only on this path.
        infoLayout.setVisibility(View.VISIBLE);
        useButton.setVisibility(View.VISIBLE);

        expirationLayout.setVisibility(View.GONE);

        useButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // When UbigUtil.overlapTouch returns true, the tap is dropped entirely.
        if (UbigUtil.overlapTouch())
            return;

        // The listener runs before dismiss, so it runs while the dialog is still showing. With a
        // null listener the tap only closes the dialog.
        if (v == useButton) {
            if (clickListener != null) {
                clickListener.clickUseButton();
            }
            dismiss();
        }
    }
}
