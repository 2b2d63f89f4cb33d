/*
 * Shows the detail screen for one app theme, lets the user rent it for a fixed number of days, and
 * applies it once a rental is active. onCreate picks the title, description, preview drawable and
 * five screenshot addresses for the theme code in the intent, marks the theme as owned when that
 * code matches the stored one, and asks the server for the rental status. The owned and
 * rentalActive fields carry that outcome to mOnClick. The Use button either confirms and applies
 * the theme, or offers rental plans that lead to a purchase request, which re-reads the rental
 * status on success.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.com.ImageZoomActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogListData;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnItemClickListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.squareup.picasso.Picasso;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 테마 상세
 */
public class ThemeDtActivity extends UbigNoActionBarActivity {

    /**
     * Stored once so that anonymous listeners and callbacks can pass the activity as a Context
     * without writing ThemeDtActivity.this.
     */
    private Context context = this;
    /**
     * Null until onCreate builds it, so every view lookup through it has to happen after onCreate.
     */
    private AQuery binder;
    /**
     * Read from the intent in onCreate and sent as theme_code in both server requests.
     */
    private int themeCode;
    private String title;
    /**
     * Starts as true and is changed only by the rental status callback. Until that response
     * arrives, or if the request fails, the Use button takes the apply path.
     */
    private boolean rentalActive = true;
    /**
     * A boxed Boolean that stays null until onCreate assigns it, so unboxing it any earlier throws
     * a NullPointerException.
     */
    private Boolean owned;

    // url
    private String[] baseImageUrls = {
            "https://i.imgur.com/whjo4E0.png",
            "https://i.imgur.com/cJOoWQ3.png",
            "https://i.imgur.com/MtJhZpg.png",
            "https://i.imgur.com/iJVmENY.png",
            "https://i.imgur.com/FOlJVfK.png"
    };

    /**
     * Link arrays hold what the zoom screen opens, while image arrays hold what Picasso draws into
     * the thumbnails. Each link array lists the same entries as its image array.
     */
    private String[] baseLinkUrls = {
            "https://i.imgur.com/whjo4E0.png",
            "https://i.imgur.com/cJOoWQ3.png",
            "https://i.imgur.com/MtJhZpg.png",
            "https://i.imgur.com/iJVmENY.png",
            "https://i.imgur.com/FOlJVfK.png"
    };

    /**
     * Entry i of each array belongs to view iv_theme_base_(i+1), so every array needs at least
     * five entries.
     */
    private String[] blackImageUrls = {
            "https://i.imgur.com/Q6OLLoU.png",
            "https://i.imgur.com/Wj4NTuC.png",
            "https://i.imgur.com/XsVXTr1.png",
            "https://i.imgur.com/1i4e6Y6.png",
            "https://i.imgur.com/BCmFfY9.png"
    };

    private String[] blackLinkUrls = {
            "https://i.imgur.com/Q6OLLoU.png",
            "https://i.imgur.com/Wj4NTuC.png",
            "https://i.imgur.com/XsVXTr1.png",
            "https://i.imgur.com/1i4e6Y6.png",
            "https://i.imgur.com/BCmFfY9.png"
    };

    private String[] lineImageUrls = {
            "https://i.imgur.com/8ec9HZb.png",
            "https://i.imgur.com/Nakcytk.png",
            "https://i.imgur.com/F5xp0UG.png",
            "https://i.imgur.com/2D4qvSg.png",
            "https://i.imgur.com/OuCqD8b.png"
    };

    private String[] lineLinkUrls = {
            "https://i.imgur.com/8ec9HZb.png",
            "https://i.imgur.com/Nakcytk.png",
            "https://i.imgur.com/F5xp0UG.png",
            "https://i.imgur.com/2D4qvSg.png",
            "https://i.imgur.com/OuCqD8b.png"
    };

    // Accessors used by the response callbacks
    static AQuery getBinder(ThemeDtActivity activity) {
        // Returns null if it is called before onCreate has run.
        return activity.binder;
    }

    /**
     * These static accessors let the response callbacks reach private state on this
     * activity.
     */
    static Context getContext(ThemeDtActivity activity) {
        return activity.context;
    }

    /**
     * Callers negate the result directly, which unboxes it, so this must not be reached while
     * owned is still null.
     */
    static Boolean isOwned(ThemeDtActivity activity) {
        return activity.owned;
    }

    /**
     * Lets the rental status callback open or close the apply path that mOnClick checks.
     */
    static void setRentalActive(ThemeDtActivity activity, boolean rentalActive) {
        activity.rentalActive = rentalActive;
    }


    /**
     * Switches the app-wide theme through ThemeUtil based on the code the screen was opened with.
     * It runs only after the user confirms Use.
     */
    private void applyThemeFromIntent() {
        // This local shadows the themeCode field and defaults to -1 when the key is missing,
        // whereas onCreate reads the field with getInt's default of 0. A missing extras Bundle
        // throws here.
        int themeCode = getIntent().getExtras().getInt("theme_code", -1);
        if (themeCode != -1) {
            // Codes other than 101, 201 and -1 change nothing. For example, 301 matches no case
            // and skips the base fallback.
            switch (themeCode) {
                //스킨 테마
                case 101:
                    ThemeUtil.setTHEME_BLACK(context);
                    break;
                case 201:
                    ThemeUtil.setTHEME_LINE(context);
                    break;
            }
        }
        else {
            ThemeUtil.setTHEME_BASE(context);
        }
    }


    /**
     * Asks the user to confirm a single rental plan, showing the price formatted by
     * changePriceType. The days and price go unchanged to requestThemeRental only on the positive
     * button.
     */
    private void showPurchaseConfirmDialog(final int days, final int price) {
        new HkDialog()
                .showDialog(context,
                        true,
                        null,
                        getString(R.string.theme_apply_confirm, UbigUtil.changePriceType(price)),
                        getString(R.string.positive),
                        new HkDialogOnClickListener() {
                            @Override
                            protected void handleClick(View v, HkDialog d, Bundle b) {
                                // The request is queued before the dialog closes. Its result
                                // arrives later through the callback, never through this dialog.
                                requestThemeRental(days, price);
                                d.dismiss();
                            }
                        },
                        getString(R.string.negative),
                        new HkDialogOnClickListener() {
                            @Override
                            protected void handleClick(View v, HkDialog d, Bundle b) {
                                d.dismiss();
                            }
                        }
                );
    }

    // 테마 대여 상태 - getThemeRentalInfoV1.json
    private void requestThemeRentalInfo() {
        // When offline, nothing is sent and no progress bar appears, so rentalActive keeps its
        // current value.
        if (!UbigUtil.isConnectedNetwork(context, true)) {
            return;
        }

        Map<String, Object> params = COMDATA.getComParam(context);
        // Builds on the common parameter map from COMDATA and adds only the theme code.
        params.put("theme_code", themeCode);

        Call<JSONObject> call = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context)
                .create(RetrofitService.class).postWithAuth("getThemeRentalInfoV1.json", params);

        // Shown before the call is queued. Both callback paths hide it first, so it never stays
        // visible after a response or failure.
        RetrofitUtil.showProgressBar((ProgressBar) ((AQuery) binder.id(R.id.pb_progress)).getView());

        call.enqueue(new Callback<JSONObject>() {
            // Captures the enclosing activity so that the callbacks reach its private state
            // through the static accessors.
            ThemeDtActivity activity = ThemeDtActivity.this;

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A failure only hides the progress bar and shows a toast. rentalActive is left as
                // it was.
                ProgressBar progressBar = (ProgressBar) ((AQuery) ThemeDtActivity.getBinder(activity).id(R.id.pb_progress)).getView();
                RetrofitUtil.hideProgressBar(progressBar);
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.request_network_error_message), 1);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ProgressBar progressBar = (ProgressBar) ((AQuery) ThemeDtActivity.getBinder(activity).id(R.id.pb_progress)).getView();
                RetrofitUtil.hideProgressBar(progressBar);
                JSONObject json = response.body();
                // Retrofit returns a null body for non-2xx responses as well as for empty ones.
                if (json == null) {
                    SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.request_no_return_data), 0);
                    return;
                }

                // 반환 값을 받아온다.
                JSONObject resultJSON = json.optJSONObject("result");

                // 반환 값이 없는 경우
                if (resultJSON == null) {
                    // An owned theme keeps rentalActive untouched. Otherwise a missing result
                    // closes the apply path, so Use offers the rental plans.
                    if (!ThemeDtActivity.isOwned(activity))
                        ThemeDtActivity.setRentalActive(activity, false);

                    return;
                }

                // optInt yields 0 when the key is missing, which falls into the else branch below
                // and marks the rental as inactive.
                int remainingHour = resultJSON.optInt("remaining_hour");
                if (remainingHour > 0) {
                    ThemeDtActivity.setRentalActive(activity, true);
                    // Whole days are counted by truncation and raised to at least 1. For example,
                    // 72 hours gives 3, 30 hours gives 1, and 5 hours gives 0, which becomes 1.
                    int remainingDay = remainingHour / 24;
                    if (remainingDay == 0)
                        remainingDay = 1;

                    (((AQuery) ThemeDtActivity.getBinder(activity).id(R.id.tv_period_theme))).visible();
                    (((AQuery) ThemeDtActivity.getBinder(activity).id(R.id.tv_period_theme))).text("D-" + activity.getString(R.string.remaining_day, remainingDay));
                } else {
                    // Zero or negative hours mean the rental has expired, even for an owned theme.
                    ThemeDtActivity.setRentalActive(activity, false);
                }
            }
        });
    }

    // 테마 대여 구매 - saveThemeRentalV1.json
    private void requestThemeRental(int days, int price) {
        if (!UbigUtil.isConnectedNetwork(context, true)) {
            return;
        }

        // The point parameter carries the price of the chosen plan, for example 6000 for 30 days.
        Map<String, Object> params = COMDATA.getComParam(context);
        params.put("theme_code", themeCode);
        params.put("days", days);
        params.put("point", price);

        Call<JSONObject> call = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context)
                .create(RetrofitService.class).postWithAuth("saveThemeRentalV1.json", params);

        // Follows the same show-then-hide progress pattern as requestThemeRentalInfo.
        RetrofitUtil.showProgressBar((ProgressBar) ((AQuery) binder.id(R.id.pb_progress)).getView());

        // Callback for the theme post request. Only failures are reported to the user; a successful
        // result asks for the rental status again, so the days left show and Use applies the theme.
        call.enqueue(new Callback<JSONObject>() {
            // Captured so that the success branch can call back into requestThemeRentalInfo.
            ThemeDtActivity activity = ThemeDtActivity.this;

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                ProgressBar progressBar = (ProgressBar) ((AQuery) ThemeDtActivity.getBinder(activity).id(R.id.pb_progress)).getView();
                RetrofitUtil.hideProgressBar(progressBar);
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.request_network_error_message), 1);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ProgressBar progressBar = (ProgressBar) ((AQuery) ThemeDtActivity.getBinder(activity).id(R.id.pb_progress)).getView();
                RetrofitUtil.hideProgressBar(progressBar);
                JSONObject json = response.body();
                if (json == null) {
                    // A null body covers non-2xx and empty responses, and ends the flow without
                    // re-reading the rental status.
                    SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.request_no_return_data), 0);
                    return;
                }

                // 반환 값을 받아온다.
                JSONObject resultJSON = json.optJSONObject("result");

                // 반환 값이 없거나 성공이 아닌 경우
                if (resultJSON == null) {
                    SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.network_fail), 0);
                    return;
                }

                // The key is upper case here, and a missing key counts as failure.
                boolean postThemeResult = resultJSON.optBoolean("SUCCESS", false);

                if (!postThemeResult) {
                    SToast.show(ThemeDtActivity.getContext(activity), activity.getString(R.string.theme_fail), 0);
                } else {
                    activity.requestThemeRentalInfo();
                }
            }
        });
    }

    /**
     * Reached only after the theme has been applied. Its single button returns RESULT_OK and
     * closes the screen, so the caller can tell that the theme changed.
     */
    private void showFinishDialog() {
        new HkDialog()
                .showDialog(context,
                        false,
                        null,
                        getString(R.string.theme_success),
                        getString(R.string.confirm),
                        new HkDialogOnClickListener() {
                            @Override
                            protected void handleClick(View v, HkDialog d, Bundle b) {
                                // The result is set before finish so that it is delivered with the
                                // closing activity.
                                setResult(RESULT_OK);
                                ThemeDtActivity.this.finish();
                                d.dismiss();
                            }
                        }
                );
    }

    /**
     * Handles the Use button and the five thumbnail views. Any other view id falls through with no
     * effect.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.bt_use_theme:
                // An owned theme does nothing on Use, since the apply and rental branches sit only
                // under this check.
                if (!owned) {
                    if (rentalActive) {
                        // Both buttons only dismiss. The theme is applied in the dismiss listener,
                        // which receives which button was pressed.
                        new HkDialog()
                                .showDialog(context,
                                        true,
                                        null,
                                        getString(R.string.theme_use_confirm),
                                        getString(R.string.use),
                                        new HkDialogOnClickListener() {
                                            @Override
                                            protected void handleClick(View v, HkDialog d, Bundle b) {
                                                d.dismiss();
                                            }
                                        },
                                        getString(R.string.cancel),
                                        new HkDialogOnClickListener() {
                                            @Override
                                            protected void handleClick(View v, HkDialog d, Bundle b) {
                                                d.dismiss();
                                            }
                                        },
                                        null,
                                        null,
                                        new HkDialogOnDismissListener() {
                                            @Override
                                            protected void handleDismiss(HkDialog d, HkDialog.HKDialogSelectedButtonType type) {
                                                // Only POSITIVE acts. Cancel or any other dismissal
                                                // leaves the theme unchanged.
                                                switch (type) {
                                                    case POSITIVE:
                                                        // The order matters: switch the theme, clear the
                                                        // application's stored color id, then show the
                                                        // finish dialog that closes this screen.
                                                        applyThemeFromIntent();
                                                        ApplicationClass app = (ApplicationClass) getApplication();
                                                        app.clearColorId();
                                                        showFinishDialog();
                                                        break;
                                                }
                                            }
                                        }
                                );

                    } else {
                        // Labels for positions 0 to 2. The day counts and prices here are written
                        // again in the switch below, so both places must change together.
                        ArrayList<HkDialogListData> datas = HkDialogListData.createHkDialogListDatas(
                                new String[]{
                                        getString(R.string.theme_purchase_confirm_option, 1, UbigUtil.changePriceType(500)),
                                        getString(R.string.theme_purchase_confirm_option, 30, UbigUtil.changePriceType(6000)),
                                        getString(R.string.theme_purchase_confirm_option, 365, UbigUtil.changePriceType(12000)),

                                }
                        );
                        new HkDialog().showListDialog(context,
                                true,
                                null,
                                datas,
                                new HkDialogOnItemClickListener() {
                                    @Override
                                    protected void handleItemClick(HkDialog d, HkDialogListData item, View v, int position) {
                                        // Position 0 is 1 day for 500, position 1 is 30 days for
                                        // 6000, and position 2 is 365 days for 12000.
                                        switch (position) {
                                            case 0:
                                                showPurchaseConfirmDialog(1, 500);
                                                break;
                                            case 1:
                                                showPurchaseConfirmDialog(30, 6000);
                                                break;
                                            case 2:
                                                showPurchaseConfirmDialog(365, 12000);
                                                break;
                                        }
                                        // The list closes after the confirm dialog has been
                                        // opened. A position outside 0 to 2 only closes the list.
                                        d.dismiss();
                                    }
                                }
                        );
                    }
                }
                break;
            case R.id.iv_theme_base_1:
            case R.id.iv_theme_base_2:
            case R.id.iv_theme_base_3:
            case R.id.iv_theme_base_4:
            case R.id.iv_theme_base_5:
                // The address comes from the tag that onCreate set on the tapped thumbnail, and it
                // is passed to the zoom screen as the url extra.
                Intent intent = new Intent();
                intent.setClass(context, ImageZoomActivity.class);
                intent.putExtra("url", (String) ((AQuery) binder.id(v.getId())).getTag());
                startActivity(intent);
                break;
        }
    }

    /**
     * The lint check is silenced because the base class is entered through its two-argument
     * onCreate rather than the one-argument super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are required. Both theme_name and theme_code are read from them, and a null
        // Bundle throws.
        Bundle extras = getIntent().getExtras();
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_theme_dt);
        initToolbarWithHomeIcon(extras.getString("theme_name"), R.drawable.ic_action_home_left);

        binder = new AQuery(this);

        // getInt returns 0 when the key is missing, which matches none of the known codes and
        // falls to the default case.
        themeCode = extras.getInt("theme_code");
        int iv_resource_id = -1;

        SharedPreferences prefs = PrefTheme.getPreferences(context);
        // The stored theme code, or -1 when none has been saved.
        int myThemeCode = prefs.getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);


        // These placeholders survive only for unknown codes. Just the first five indexes are read.
        String[] image_urls =  {"", "", "", "", "", ""};
        String[] link_urls =  {"", "", "", "", "", ""};
        String description = "";

        DeviceInfo.getDeviceMainLanguage(context);
        // With nothing stored, the default of -1 equals the base theme's code, so opening the base
        // theme counts as owned. For example, -1 == -1 gives owned = true and keeps the purchase
        // controls hidden.
        if (myThemeCode == themeCode) {
            owned = true;
        } else {
            // The purchase controls are made visible only for themes that are not owned.
            findViewById(R.id.ll_controller_purchase).setVisibility(View.VISIBLE);
            owned = false;
        }
        // Each known code selects matching strings, drawable and address arrays. An unknown code
        // keeps the empty description and placeholder arrays, and sets only an empty title.
        switch (themeCode) {
            case 101:
                title = getString(R.string.own_theme_black);
                ((AQuery) binder.id(R.id.tv_own_theme)).visible();
                description = getString(R.string.own_theme_black_description);
                link_urls = blackLinkUrls;
                image_urls = blackImageUrls;
                iv_resource_id = R.drawable.preview_skin_black;
                break;
            case 201:
                title = getString(R.string.own_theme_line);
                ((AQuery) binder.id(R.id.tv_own_theme)).visible();
                description = getString(R.string.own_theme_line_description);
                link_urls = lineLinkUrls;
                image_urls = lineImageUrls;
                iv_resource_id = R.drawable.preview_skin_line;
                break;
            // The base theme is reached only when the intent explicitly carries -1, because a
            // missing key reads as 0.
            case -1:
                title = getString(R.string.own_theme_base);
                ((AQuery) binder.id(R.id.tv_own_theme)).visible();
                description = getString(R.string.own_theme_base_description);
                link_urls = baseLinkUrls;
                image_urls = baseImageUrls;
                iv_resource_id = R.drawable.preview_skin_base;
                break;
            default:
                title = "";
                break;
        }


        ((AQuery) binder.id(R.id.tv_theme_description)).text(description);
        ImageView imageView = (ImageView) findViewById(R.id.iv_theme_main);
        imageView.setImageResource(iv_resource_id);
        ((AQuery) binder.id(R.id.tv_theme_name)).text(title);

        ((AQuery) binder.id(R.id.iv_theme_base_1)).tag(link_urls[0]);
        ((AQuery) binder.id(R.id.iv_theme_base_2)).tag(link_urls[1]);
        ((AQuery) binder.id(R.id.iv_theme_base_3)).tag(link_urls[2]);
        ((AQuery) binder.id(R.id.iv_theme_base_4)).tag(link_urls[3]);
        ((AQuery) binder.id(R.id.iv_theme_base_5)).tag(link_urls[4]);

        // A fresh Picasso instance is built on each onCreate. A failed load shows img_error in
        // that thumbnail.
        Picasso picasso = new Picasso.Builder(context).build();
        picasso.load(image_urls[0]).error(R.drawable.img_error).into(((AQuery) binder.id(R.id.iv_theme_base_1)).getImageView());
        picasso.load(image_urls[1]).error(R.drawable.img_error).into(((AQuery) binder.id(R.id.iv_theme_base_2)).getImageView());
        picasso.load(image_urls[2]).error(R.drawable.img_error).into(((AQuery) binder.id(R.id.iv_theme_base_3)).getImageView());
        picasso.load(image_urls[3]).error(R.drawable.img_error).into(((AQuery) binder.id(R.id.iv_theme_base_4)).getImageView());
        picasso.load(image_urls[4]).error(R.drawable.img_error).into(((AQuery) binder.id(R.id.iv_theme_base_5)).getImageView());

        // Issued last so that the views its callback writes, such as tv_period_theme, are already
        // bound.
        requestThemeRentalInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own and defers entirely to the base class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home icon set in onCreate closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
