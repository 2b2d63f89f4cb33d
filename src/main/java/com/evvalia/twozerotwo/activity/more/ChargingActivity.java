/*
 * Runs a points screen where the user earns points through in-app purchases, rewarded ad videos, a
 * quiz, a KakaoTalk share, a promotion flow and a one-time event, and spends them on megaphone
 * posts. Each path either checks a server-side limit through LimitUtil or builds a parameter map
 * and posts it through RetrofitService. On success it writes the server's total into PrefPoint and
 * shows it through updatePointText. A purchase is kept encrypted in PrefPoint until a server
 * answer with the same info clears it, and onCreate replays any entry left over. The share reward
 * depends on a timestamp written when the share intent starts and read back in onResume, and
 * dialog steps pass choices to each other through HkDialog dismiss Bundles.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.billing.BillingClientLifecycle;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.SpecializedFunction;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogListData;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnCheckedChangeListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnItemClickListener;
import com.evvalia.twozerotwo.com.component.OnBillingResultListener;
import com.evvalia.twozerotwo.com.component.OnLimitInfoFromServerListener;
import com.evvalia.twozerotwo.com.component.OnReJoinLimitInfoFromServerListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.com.data.GPoint;
import com.evvalia.twozerotwo.com.data.LimitType;
import com.evvalia.twozerotwo.com.data.PointType;
import com.evvalia.twozerotwo.com.data.Promotion;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.PrefEvent;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.AES256Util;
import com.evvalia.twozerotwo.util.AQueryUtil;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.Button;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.Link;
import com.kakao.sdk.template.model.ListTemplate;

import com.kakao.sdk.share.ShareClient;
import com.androidquery.AQuery;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onCreate wires billing and replays a pending purchase, onResume
 * settles a pending share reward and then refreshes the balance, and onPause and onResume forward
 * to IronSource so the ad SDK follows this screen.
 */
public class ChargingActivity extends UbigNoActionBarActivity {
    // Inapp Billing
    private BillingClientLifecycle billingLifecycle;


    /**
     * AQuery bound to this activity, used to find views by id and chain visibility, text and
     * colour changes. It is assigned in onCreate before initLabels and before any click or network
     * callback reads it.
     */
    private AQuery viewHolder;

    protected final int enabledValue = 1;
    protected final int disabledValue = 0;

    protected final int limitValue = 100;

    /**
     * Progress dialog shown while a rewarded video loads. It is recreated on every
     * showIronSourceRewardVideo call and kept as a field so the listener callbacks can dismiss it
     * once the ad opens or fails to show.
     */
    private ProgressDialog loadingDialog;

    /**
     * Builds the screen and decides which panels show. It attaches billing only while the field is
     * unset, replays any unconfirmed purchase stored in PrefPoint, and finally checks the one-time
     * event.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        // Calls the base class's two-argument onCreate instead of the platform one, which is why
        // the MissingSuperCall lint check is suppressed above.
        super.onCreate(savedInstanceState, this);

        setContentView(R.layout.activity_my_no_actionbar_charging);

        // The home icon set here is handled in onOptionsItemSelected, where android.R.id.home
        // finishes the activity.
        initToolbarWithHomeIcon(getString(R.string.charging_menu_title), R.drawable.ic_baseline_mail_24);

        viewHolder = new AQuery(this);

        SharedPreferences settings = PrefTheme.getPreferences(ctx);

        // Rounded background for the point-mall panel. The eight radii are four corners times an x
        // and a y radius, each 20 px.
        GradientDrawable mainBgDrawable = new GradientDrawable();
        mainBgDrawable.setColor(UbigUtil.getColor(ctx, R.color.personalMain));
        mainBgDrawable.setCornerRadii(new float[] { 20, 20, 20, 20, 20, 20, 20, 20 });

        // Theme colour id stored in PrefTheme, or -1 when none was saved. ThemeUtil maps it to the
        // stroke colour resource.
        int colorResId = settings.getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);
        int strokeColor = ThemeUtil.colorCornerStroke(colorResId);
        // Stroke 5 px wide with dash width 5 and gap 0, so the dashes run together into a
        // continuous outline.
        mainBgDrawable.setStroke(5, UbigUtil.getColor(ctx, strokeColor), 5, 0);

        UbigUtil.setBackground(findViewById(R.id.cl_point_mall), mainBgDrawable);

        // tv_terms is forced visible and its existing text is wrapped in u tags, so fromHtml
        // renders it underlined. Tapping it opens the terms dialog from mOnClick.
        TextView tv_terms = (TextView) viewHolder.id(R.id.tv_terms).visible().getView();
        tv_terms.setText(UbigUtil.fromHtml("<u>" + tv_terms.getText().toString() + "</u>"));

        // Stored country code, or an empty string when unset. Only CountryCode.KOREA shows the
        // male-only panel; any other value, empty included, hides it.
        String country = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        // The censorship panel is hidden whatever the country.
        viewHolder.id(R.id.cl_censorship).gone();
        if (CountryCode.KOREA.equals(country)) {
            viewHolder.id(R.id.cl_male_only).visible();
        } else {
            viewHolder.id(R.id.cl_male_only).gone();
        }

        // The promotion container is only ever made visible here. When the language check fails it
        // keeps whatever visibility the layout gives it.
        if (SpecializedFunction.useUsePromotionByLanguage(DeviceInfo.getDeviceMainLanguage(ctx))) {
            viewHolder.id(R.id.cl_promotion_container).visible();
        }

        // Stored gender value, -1 when unset. Only the value 20 reveals cl_only_female_user, and
        // checkFirstUseEvent tests the same value.
        int guestGender = StoreM.getInt(ctx, "xnzdxkdzvmccrlphzyzlssynqzg", -1);

        if (guestGender == 20) {
            viewHolder.id(R.id.cl_only_female_user).visible();
        } else {
            viewHolder.id(R.id.cl_only_female_user).gone();
        }

        initLabels();
        // initBillingClient runs only while the field is still null, so the lifecycle observer and
        // the result listener are attached once per activity instance.
        if (billingLifecycle == null) {
            initBillingClient();
        }

        // 확인되지 않은 인앱 결제 내역이 남아 있으면 포인트 적립을 다시 요청
        String jsonStr = PrefPoint.readString(ctx, "gfunfsmffvxaxbtqzhaofpydfqk", "");
        // A non-empty entry means buildAddPointParams saved a purchase and no matching server
        // answer has removed it yet. An empty string means nothing is pending.
        if (!jsonStr.equals("")) {
            try {
                // Decryption and parsing share one try block. If either step throws, the catch
                // deletes the entry so a corrupt value is not replayed on every launch.
                String decryptedStr = AES256Util.aesDecode(ctx, jsonStr);
                JSONObject jsonObject = new JSONObject(decryptedStr);

                PointType type = PointType.find(jsonObject.optString("type"));
                String subType = jsonObject.optString("sub_type");
                int point = jsonObject.optInt("point", 0);
                String info = jsonObject.optString("info");

                // Replays the purchase without a progress overlay. requestAddPoint builds its
                // params through buildAddPointParams, which rewrites the same encrypted entry for
                // GOOGLE_INAPP_C until a matching response removes it.
                requestAddPoint(false, type, subType, point, info);
            } catch (Exception e) {
                PrefPoint.remove(ctx, "gfunfsmffvxaxbtqzhaofpydfqk");
            }
        }

        // Runs on every onCreate, but returns at once after the event flag has been set.
        checkFirstUseEvent();
    }

    // 여성 유저 첫 사용 1회 이벤트 포인트 받기 체크
    private void checkFirstUseEvent() {
        // 이벤트 성공했는지 확인
        if (PrefEvent.readBoolean(ctx, "rzinciyedmkgjhzmpbmwlhrgpcw", false)) {
            // Once the event flag is true this method never contacts the server again.
            return;
        }

        // 이성별 여자 인지 아닌지 체크
        if (20 != StoreM.getInt(ctx, "xnzdxkdzvmccrlphzyzlssynqzg", -1)) {
            // Any other gender value, including -1 when unset, sets the flag permanently. Later
            // visits then skip the event even if the stored value changes.
            PrefEvent.writeBoolean(ctx, "rzinciyedmkgjhzmpbmwlhrgpcw", true);
            return;
        }

        LimitType limitType = LimitType.EVENT_FEMALE_USER_FIRST_USE;

        // Asks the server for the EVENT_FEMALE_USER_FIRST_USE limit with the arguments -1 and 1.
        // The other limit checks in this class pass 1 and 1.
        LimitUtil.checkLimitInfoFromServer(ctx, limitType, -1, 1, new OnLimitInfoFromServerListener() {
            @Override
            public void failure(String errorMsg) {

            }

            @Override
            public void success(boolean isDailyLimitOver, Boolean isShowAd, Integer userCoin, Long timeLimit) {
                // A reached limit means the event was already used, and the flag records that
                // locally so the server is not asked again.
                if (isDailyLimitOver) {
                    PrefEvent.writeBoolean(ctx, "rzinciyedmkgjhzmpbmwlhrgpcw", true);
                } else {
                    // Offers the event with 13900 formatted by changePriceType. This is the same
                    // amount buildEventFemaleUserParams sends, so the text and the request agree.
                    new HkDialog().showDialog(ctx,
                            true,
                            getString(R.string.event),
                            getString(R.string.apply_event_femail_user_money_message, UbigUtil.changePriceType(13900)),
                            getString(R.string.apply_event_femail_user_purchase, UbigUtil.changePriceType(13900)),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                    dialog.dismiss();
                                }
                            },
                            getString(R.string.cancel),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                    dialog.dismiss();
                                }
                            },
                            null,
                            null,
                            new HkDialogOnDismissListener() {
                                // Both buttons only dismiss; the action is chosen here from the
                                // button that closed the dialog. Only POSITIVE claims the event,
                                // and cancelling leaves the flag unset so the offer returns on a
                                // later visit.
                                @Override
                                protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                                    switch (selectedButtonType) {
                                        case POSITIVE:
                                            applyEventFemaleUser();
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Claims the event on the server. The flag is set only when the server reports SUCCESS, so a
     * failed or rejected claim lets the offer come back on a later onCreate.
     */
    private void applyEventFemaleUser() {
        // Returns without a request when offline. Unlike the other requests in this class, it
        // passes false as the second argument.
        if (!UbigUtil.isConnectedNetwork(ctx, false)) {
            return;
        }

        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
            .create(RetrofitService.class);

        final Call<JSONObject> networkCall = retrofitService
            .postWithAuth("applyEventFemaleUserV3.json", buildEventFemaleUserParams());

        // The full-screen progress is switched on before enqueue and switched off first thing in
        // both callbacks, whatever the outcome.
        ApplicationClass.getInstance().progressON(this, "", false);
        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(final Call<JSONObject> call, final Throwable t) {
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.conn_network_error_msg), 1);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ApplicationClass.getInstance().progressOFF();

                JSONObject root = response.body();
                if (root != null) {
                    JSONObject result = root.optJSONObject("result");
                    if (result != null) {
                        // A result whose SUCCESS is false or missing shows nothing and leaves the
                        // event flag unset.
                        if (result.optBoolean("SUCCESS", false)) {
                            // The balance is taken from the server's synchronized total rather
                            // than adding 13900 locally, so the displayed and stored values match
                            // the server.
                            int syncPoint = result.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                            PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", syncPoint);

                            UbigUtil.infoDialog(
                                    ctx,
                                    "\uD83C\uDF81" + UbigUtil.changePriceType(13900) + "P\uD83C\uDF81",
                                    getString(R.string.add_point, UbigUtil.changePriceType(13900))
                                            + "\n\n"
                                            + getString(R.string.female_user_use_app_happy_with));

                            updatePointText(syncPoint);

                            PrefEvent.writeBoolean(ctx, "rzinciyedmkgjhzmpbmwlhrgpcw", true);
                        }
                    } else {
                        SToast.show(ctx, getString(R.string.parsing_error_msg), 0);
                    }
                } else {
                    SToast.show(ctx, getString(R.string.server_error_msg), 0);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Refresh item in group 1 with item id 100. onOptionsItemSelected matches both numbers, so
        // they must change together.
        menu.add(1, 100, 0, getString(R.string.refresh_label)).setIcon(R.drawable.ic_baseline_refresh_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home finishes the screen and returns true without calling super.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        // The refresh starts an asynchronous request and then falls through to super. The new
        // balance arrives later in requestGetPoint's callback.
        if (item.getGroupId() == 1) {
            //noinspection SwitchStatementWithTooFewBranches
            switch (item.getItemId()) {
                case 100: {
                    requestGetPoint();

                    break;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches taps by view id. A touch for which UbigUtil.overlapTouch returns true is ignored
     * entirely.
     */
    public void mOnClick(View view) {
        if (UbigUtil.overlapTouch()) {
            return;
        }

        String countryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        switch (view.getId()) {
            case R.id.cl_ads_video:
                showAdVideoRewardDialog();
                break;
            case R.id.cl_megaphone:
                checkMegaphoneRegLimit();
                break;
            case R.id.cl_sns:
                requestShareKakao();
                break;
            case R.id.cl_inapp_item2:
                // The three product rows launch billing with their product constants. The result
                // arrives in the listener set by initBillingClient, which maps each product back
                // to 12000, 30000 or 5000 points.
                billingLifecycle.launchBillingFlow(this, BillingClientLifecycle.ITEM_12000P);
                break;
            case R.id.cl_inapp_item3:
                billingLifecycle.launchBillingFlow(this, BillingClientLifecycle.ITEM_30000P);
                break;
            case R.id.cl_inapp_item1:
                billingLifecycle.launchBillingFlow(this, BillingClientLifecycle.ITEM_5000P);
                break;
            case R.id.cl_qna:
                showQnaRewardDialog();
                break;
            case R.id.cl_promotion:
                showPromotionDialog();
                break;
            case R.id.tv_terms:
                UbigUtil.infoDialog(ctx, getString(R.string.point_terms_title), getString(R.string.point_terms_message));
                break;
        }
    }

    /**
     * Takes the application-wide BillingClientLifecycle and registers it as an observer of this
     * activity's lifecycle, so it receives this screen's lifecycle events. Purchases reported
     * through its listener are turned into addPoint requests.
     */
    private void initBillingClient() {
        billingLifecycle = ApplicationClass.getInstance().getBillingClientLifecycle();
        getLifecycle().addObserver(billingLifecycle);

        billingLifecycle.setOnBillingResultListener(new OnBillingResultListener() {
            @Override
            public void success(String productId, String jsonStr) {
                // The success callback hops to the UI thread because requestAddPoint shows
                // progress and updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Maps the product id to a point amount; for example ITEM_12000P gives
                        // 12000. An unknown id keeps 0 and is still sent to the server.
                        int point = 0;
                        if (BillingClientLifecycle.ITEM_5000P.equals(productId)) {
                            point = 5000;
                        } else if (BillingClientLifecycle.ITEM_12000P.equals(productId)) {
                            point = 12000;
                        } else if (BillingClientLifecycle.ITEM_30000P.equals(productId)) {
                            point = 30000;
                        }

                        // Sent with the progress overlay and with the purchase JSON as info.
                        // buildAddPointParams stores these fields encrypted before the request is
                        // enqueued, so an interrupted request can be replayed from onCreate.
                        requestAddPoint(true, PointType.GOOGLE_INAPP_C, productId, point, jsonStr);
                    }
                });
            }

            @Override
            public void failure() {
                // Billing failure switches off any progress overlay and shows a toast. No point
                // request is made.
                ApplicationClass.getInstance().progressOFF();
                SToast.show(ctx, getString(R.string.add_point_by_inapp_fail), 0);
            }
        });
    }

    /**
     * Fetches share content and daily eligibility from the server, then shows an offer dialog. Its
     * positive button passes the returned content_list to shareViaKakao.
     */
    private void requestShareKakao() {
       if (!UbigUtil.isConnectedNetwork(ctx, true)) {
           return;
       }

        final RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
            .create(RetrofitService.class);
        final Call<JSONObject> networkCall = retrofitService.postWithAuth("getShareKakao.json", buildShareKakaoParams());

        // Uses the inline progress bar rather than the full-screen overlay, and each callback
        // hides it first.
        RetrofitUtil.showProgressBar((ProgressBar) viewHolder.id(R.id.progress_bar_public).getView());
        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(final Call<JSONObject> call, final Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) viewHolder.id(R.id.progress_bar_public).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.conn_network_error_msg), 1);
            }

            @Override
            public void onResponse(final Call<JSONObject> call,
                                   final Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) viewHolder.id(R.id.progress_bar_public).getView());
                JSONObject root = response.body();
                if (root != null) {
                    JSONObject result = root.optJSONObject("result");
                    JSONArray contentList = result.optJSONArray("content_list");

                    String message = getString(R.string.label_product) + "\ub97c \uce5c\uad6c\uc5d0\uac8c \uacf5\uc720\ud558\uace0 " + UbigUtil.changePriceType(GPoint.getEVENT_SHARE(ctx)) + "P \ubc1b\uc73c\uc138\uc694.\n\n\uce74\uce74\uc624\ud1a1\uc5d0\uc11c \uce5c\uad6c\uac00 \ucc38\uc5ec\ud55c \ub300\ud654\ubc29\uc5d0 \uacf5\uc720\ud558\uba74 \ubc14\ub85c \ud3ec\uc778\ud2b8\uac00 \uc9c0\uae09\ub429\ub2c8\ub2e4.(\ub2e8.\ub098\uc640\uc758 \ub300\ud654 \uacf5\uc720\ub294 \uc81c\uc678)";
                    // able_sk only picks which of two suffixes is appended to the message. The
                    // dialog and the share button appear in both cases.
                    boolean able_sk = result.optBoolean("able_sk", false);
                    if (able_sk) {
                        message += "\n\n*\ub9e4\uc77c 1\ud68c \ucc38\uc5ec\uac00\ub2a5\ud569\ub2c8\ub2e4.";
                    } else {
                        message += "\n\n*\uae08\uc77c\uc740 \uc774\ubbf8 \ucda9\uc804 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
                    }

                    new HkDialog().showDialog(
                            ctx,
                            true,
                            getString(R.string.get_point),
                            message,
                            getString(R.string.share_kakao),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                    dialog.dismiss();
                                }
                            },
                            getString(R.string.cancel),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                    dialog.dismiss();
                                }
                            },
                            null,
                            null,
                            new HkDialogOnDismissListener() {
                                @Override
                                protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                                    switch (selectedButtonType) {
                                        case POSITIVE:
                                            // contentList is captured from this response, so the
                                            // share always uses the list from the latest server
                                            // answer.
                                            shareViaKakao(contentList);

                                            break;
                                    }
                                }
                            });
                } else {
                    SToast.show(ctx, getString(R.string.conn_network_error_msg), 0);
                }
            }
        });
    }

    // 카카오톡 공유하기
    private void shareViaKakao(JSONArray contentList) {
        // Builds a KakaoTalk list template from the server content and shares it. Points are not
        // requested here: only a successful share leads to the timestamp that onResume turns into
        // a reward request.
        String shareKakaoUrl = "https://share.example/app";
        Map<String, String> map01 = new HashMap<>();
        map01.put("key1", "value1");
        map01.put("key2", "value2");

        Map<String, String> map02 = new HashMap<>();
        map02.put("key1", "value1");
        map02.put("key2", "value2");

        // The same URL fills both URL slots of the link, with two parameter maps of identical
        // content.
        Link link = new Link(shareKakaoUrl, shareKakaoUrl, map01, map02);

        List<Button> buttons = new ArrayList<>();
        buttons.add(new Button("\ucabd\uc9c0 \ubcf4\ub0b4\uae30", link));

        List<Content> contents = new ArrayList<>();
        // One Content per content_list element, built from its info01 and info02 fields with
        // empty-string defaults. Every item reuses the same link.
        for (int i = 0; i < contentList.length(); i++) {
            JSONObject optJsonObject = contentList.optJSONObject(i);
            contents.add(new Content(optJsonObject.optString("info01", ""), "", link, optJsonObject.optString("info02", "")));
        }

        //템플릿 생성
        ListTemplate params = new ListTemplate("\uc774\uacf5\uc774 - \uc704\uce58\uae30\ubc18 \ub79c\ub364\ucc44\ud305", link, contents, buttons);

        // When KakaoTalk sharing is unavailable, only an info dialog appears and no timestamp is
        // written, so no share reward follows.
        if (ShareClient.getInstance().isKakaoTalkSharingAvailable(ctx)) {
            int ids = StoreIDS.get(ctx, -1);
            String deviceId = DeviceInfo.deviceID(ctx);
            String appUUID = StoreAPPUUID.get(ctx, "");

            // Extra values sent along with the share: ids, device id, app UUID, type EVENT_SHARE
            // and the share point amount. When stored values are missing, -1 and empty strings are
            // sent.
            final Map<String, String> shareMap = new HashMap<>();
            shareMap.put("ids", Integer.toString(ids));
            shareMap.put("device_id", deviceId);
            shareMap.put("app_uuid", appUUID);
            shareMap.put("type", "EVENT_SHARE");
            shareMap.put("point", Integer.toString(GPoint.getEVENT_SHARE(ctx)));

            ShareClient.getInstance().shareDefault(ctx,
                    params, shareMap,
                    (result, error) -> handleShareResult(result, error));
        } else {
            UbigUtil.infoDialog(ctx, "\uce74\uce74\uc624\ud1a1\uc774 \uc124\uce58\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\uce74\uce74\uc624\ud1a1\uc744 \uc124\uce58 \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.");
        }
    }

    /**
     * Runs when the share call completes. On success it stamps the current time in PrefEvent and
     * starts the intent returned by the SDK. An error writes nothing, and the return value only
     * satisfies the Kotlin callback's Unit type.
     */
    private Unit handleShareResult(SharingResult result, Throwable error) {
        if (error == null && result != null) {
            // commit writes synchronously, so the stamp is stored before the share intent takes
            // the user away and onResume can read it on return.
            PrefEvent.getEditor(ctx).putLong("cxppmtpkypfxylomtbarwcdfigy", TimeUtil.getCurCalendar().getTimeInMillis()).commit();
            startActivity(result.getIntent());
        }

        return null;
    }

    /**
     * Shows a promotion explanation. Its positive button opens a list of promotion strings for the
     * stored country, and the chosen row leads to a reward dialog and then to a mail draft.
     */
    private void showPromotionDialog() {
        String countryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");

        new HkDialog().showDialog(ctx,
                true,
                getString(R.string.promotion_activity_title),
                getString(R.string.promotion_message, getString(R.string.label_product), "1,000~10,000", Promotion.getPromotionStr01(ctx, countryCode), getString(R.string.label_product)),
                getString(R.string.ok),
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.cancel),
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                        dialog.dismiss();
                    }
                },
                null,
                null,
                new HkDialogOnDismissListener() {
                    @Override
                    protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                        switch (selectedButtonType) {
                            case POSITIVE:
                                // The same array supplies both the list rows and, by position, the
                                // string looked up later, so the indexes stay aligned.
                                final String[] promotionStringArry = Promotion.getPromotionStringArry(ctx, countryCode);
                                ArrayList<HkDialogListData> listData = HkDialogListData.createHkDialogListDatas(promotionStringArry);

                                new HkDialog().showListDialog(
                                        ctx,
                                        true,
                                        getString(R.string.promotion_activity_title),
                                        listData,
                                        new HkDialogOnItemClickListener() {
                                            @Override
                                            protected void handleItemClick(HkDialog dialog, HkDialogListData itemData, View view, int position) {
                                                Bundle extra = new Bundle();
                                                // The row position travels in the dismiss Bundle
                                                // because onDismiss, not the click handler, opens
                                                // the next dialog.
                                                extra.putInt("position", position);

                                                dialog.dismiss(extra);
                                            }
                                        },
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        new HkDialogOnDismissListener() {
                                            @Override
                                            protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {

                                            }

                                            @Override
                                            public void onDismiss(HkDialog dialogResult, Bundle extra) {
                                                // The position from the click handler's Bundle
                                                // selects the promotion string, which is captured
                                                // for the mail body.
                                                int position = extra.getInt("position");
                                                final String indexStr = promotionStringArry[position];

                                                new HkDialog().showViewRewardPromotionDialog(ctx, indexStr, new HkDialogOnDismissListener() {
                                                    @Override
                                                    protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                                                    }

                                                    @Override
                                                    public void onDismiss(HkDialog dialogResult, Bundle extra) {
                                                        // Only a dismissal that carries extras opens the
                                                        // mail draft, filled with the promotion string and
                                                        // the entered address value.
                                                        if (extra != null) {
                                                            UbigUtil.goGMailWithUserInfoDialog(ctx, ctx.getString(R.string.promotion_activity_title), ctx.getString(R.string.promotion_admin_email_body, indexStr, extra.getString("address")));
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                break;
                        }
                    }
                });
    }

    /**
     * Price captions for the three product rows, read by initLabels in the order 30000, 12000,
     * 5000 points. All three use the same string resource.
     */
    private String[] getOptionLabels() {
        return new String[] {
                getString(R.string.occur_coupon_to_be_ready),
                getString(R.string.occur_coupon_to_be_ready),
                getString(R.string.occur_coupon_to_be_ready),
        };
    }

    /**
     * Checks the REWARD_POINT_AD_VIDEO limit on the server before offering a video. Over the
     * limit, LimitUtil's limit dialog is shown with isShowAd and timeLimit; otherwise an offer
     * dialog whose watch button starts the video.
     */
    private void showAdVideoRewardDialog() {
        LimitType limitType = LimitType.REWARD_POINT_AD_VIDEO;

        // The progress overlay is switched off first in both the failure and the success callback.
        ApplicationClass.getInstance().progressON(this, "", false);
        LimitUtil.checkLimitInfoFromServer(ctx, limitType, 1, 1, new OnLimitInfoFromServerListener() {
            @Override
            public void failure(String errorMsg) {
                ApplicationClass.getInstance().progressOFF();
                // A null error message only switches off the progress, with no toast.
                if (errorMsg != null) {
                    SToast.show(ctx, errorMsg, 0);
                }
            }

            @Override
            public void success(boolean isDailyLimitOver, Boolean isShowAd, Integer userCoin, Long timeLimit) {
                ApplicationClass.getInstance().progressOFF();

                if (isDailyLimitOver) {
                    LimitUtil.showRewardLimitDialog(ctx, getString(R.string.label_ad_view), isShowAd, timeLimit);
                } else {
                    new HkDialog().showDialog(ctx,
                            true,
                            getString(R.string.label_ad_view),
                            getString(R.string.can_get_exp_point_by_watching_ad_video_message, GPoint.getAD_VIDEO_REWARD(ctx)),
                            getString(R.string.watch_ad),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                    // The video is started before the offer dialog is dismissed.
                                    showIronSourceRewardVideo();

                                    dialog.dismiss();
                                }
                            },
                            getString(R.string.cancel),
                            new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    /**
     * Shows a loading dialog, installs a fresh rewarded-video listener, then shows the
     * AdRewardVideo placement. The listener is set before the show call so that show's events
     * reach it.
     */
    private void showIronSourceRewardVideo() {
        loadingDialog = AQueryUtil.aqProgressDialog(ctx);
        loadingDialog.show();

        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                CLog.d("===IronSource RewardVideo onAdAvailable");
            }

            @Override
            public void onAdUnavailable() {
                CLog.d("===IronSource RewardVideo onAdUnavailable");
            }

            // Opening or failing to show the ad both dismiss the loading dialog. Other events are
            // only logged.
            @Override
            public void onAdOpened(AdInfo adInfo) {
                CLog.d("===IronSource RewardVideo onAdOpened");

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                CLog.d("===IronSource RewardVideo onAdShowFailed");

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Uses showToast because the SDK callback thread is not assumed to be the UI
                // thread.
                showToast(getString(R.string.fail_to_show_ad_video));
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                CLog.d("===IronSource RewardVideo onAdClicked");
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // The rewarded callback is the only path to points from a video. Closing the ad
                // without it gives nothing.
                CLog.d("===IronSource RewardVideo onAdRewarded");

                rewardAdVideo();
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                CLog.d("===IronSource RewardVideo onAdClosed");
            }
        });

        IronSource.showRewardedVideo("AdRewardVideo");
    }

    /**
     * Posts the toast to the UI thread, so it can be called from SDK callbacks on any thread.
     */
    private void showToast(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SToast.show(ctx, message, 1);
            }
        });
    }

    /**
     * Checks the REWARD_POINT_QNA limit before opening the quiz. It is also the re-entry point
     * after a hint or a wrong answer, so every retry checks the limit again.
     */
    private void showQnaRewardDialog() {
        LimitType limitType = LimitType.REWARD_POINT_QNA;

        ApplicationClass.getInstance().progressON(this, "", false);
        LimitUtil.checkLimitInfoFromServer(ctx, limitType, 1, 1, new OnLimitInfoFromServerListener() {
            @Override
            public void failure(String errorMsg) {
                ApplicationClass.getInstance().progressOFF();
                if (errorMsg != null) {
                    SToast.show(ctx, errorMsg, 0);
                }
            }

            @Override
            public void success(boolean isDailyLimitOver, Boolean isShowAd, Integer userCoin, Long timeLimit) {
                ApplicationClass.getInstance().progressOFF();

                if (isDailyLimitOver) {
                    LimitUtil.showRewardLimitDialog(ctx, getString(R.string.label_qna), isShowAd, timeLimit);
                } else {
                    showRewardQnaDialog();
                }
            }
        });
    }

    /**
     * Opens the quiz dialog. The positive button marks POSITIVE and passes the dialog's extra,
     * which holds the answer, into dismiss; the neutral button marks NEUTRAL and dismisses without
     * extras.
     */
    private void showRewardQnaDialog() {
        new HkDialog().showViewRewardQnaDialog(ctx,
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                        dialog.setSelectedButtonType(HkDialog.HKDialogSelectedButtonType.POSITIVE);

                        dialog.dismiss(extra);
                    }
                },
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                        dialog.setSelectedButtonType(HkDialog.HKDialogSelectedButtonType.NEUTRAL);
                        dialog.dismiss();
                    }
                },
                new HkDialogOnDismissListener() {
                    @Override
                    protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                        // Only NEUTRAL acts in this handler: it shows a hint, and confirming the
                        // hint reopens the quiz through showQnaRewardDialog.
                        switch (selectedButtonType) {
                            case NEUTRAL:
                                new HkDialog().showDialog(ctx,
                                        false,
                                        null,
                                        getString(R.string.label_product) + ": " + getString(R.string.qna_reward_hint_sample_2),
                                        getString(R.string.ok),
                                        new HkDialogOnClickListener() {
                                            @Override
                                            protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                                dialog.dismiss();
                                            }
                                        },
                                        null,
                                        null,
                                        null,
                                        null,
                                        new HkDialogOnDismissListener() {
                                            @Override
                                            protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                                                if (selectedButtonType == HkDialog.HKDialogSelectedButtonType.POSITIVE) {
                                                    showQnaRewardDialog();
                                                }
                                            }
                                        });
                                break;
                        }
                    }

                    // The answer is handled in onDismiss, which receives the Bundle given to
                    // dismiss. Nothing happens when it is null.
                    @Override
                    public void onDismiss(HkDialog dialogResult, Bundle extra) {
                        if (extra != null) {
                            String answer = extra.getString("answer");
                            // The answer must equal the label_product string exactly, by
                            // String.equals. For example, a trailing space or different letter
                            // case counts as wrong.
                            if (getString(R.string.label_product).equals(answer)) {
                                // A correct answer requests the QNA reward with a progress
                                // overlay, the REWARD_POINT_QNA limit type and nlc 1.
                                requestRewardPoint(true, PointType.SOLVE_QUIZ_C, GPoint.getQNA_REWARD(ctx), LimitType.REWARD_POINT_QNA, 1);

                                dialogResult.dismiss();
                            } else {
                                // A wrong answer shows a notice, and any dismissal of that notice
                                // reopens the quiz through the limit check.
                                new HkDialog().showDialog(ctx,
                                        false,
                                        null,
                                        getString(R.string.qna_reward_hint_incollect_answer),
                                        getString(R.string.ok),
                                        new HkDialogOnClickListener() {
                                            @Override
                                            protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                                dialog.dismiss();
                                            }
                                        },
                                        null,
                                        null,
                                        null,
                                        null,
                                        new HkDialogOnDismissListener() {
                                            @Override
                                            protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                                                showQnaRewardDialog();
                                            }
                                        });
                            }
                        }

                    }
                });
    }

    /**
     * Called from the ad SDK's rewarded callback, so it sends the request without a progress
     * overlay.
     */
    private void rewardAdVideo() {
        requestRewardPoint(false, PointType.VIEW_ADS_C, GPoint.getAD_VIDEO_REWARD(ctx), LimitType.REWARD_POINT_AD_VIDEO, 1);
    }

    /**
     * Reads the server balance. It is called from onResume and from the refresh item, and it
     * overwrites both the stored balance and the displayed one.
     */
    private void requestGetPoint() {
        if (!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        final RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
            .create(RetrofitService.class);
        final Call<JSONObject> networkCall = retrofitService.postWithAuth("getPointV1.json", buildGetPointParams());

        RetrofitUtil.showProgressBar((ProgressBar) viewHolder.id(R.id.progress_bar_public).getView());
        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(final Call<JSONObject> call, final Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) viewHolder.id(R.id.progress_bar_public).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.conn_network_error_msg), 1);
            }

            @Override
            public void onResponse(final Call<JSONObject> call, final Response<JSONObject>
                response) {
                RetrofitUtil.hideProgressBar((ProgressBar) viewHolder.id(R.id.progress_bar_public).getView());
                JSONObject root = response.body();
                if (root != null) {
                    JSONObject result = root.optJSONObject("result");
                    // A missing point field writes 0 as the balance.
                    int syncPoint = result.optInt("point", 0);
                    PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", syncPoint);

                    updatePointText(syncPoint);
                } else {
                    SToast.show(ctx, getString(R.string.conn_network_error_msg), 0);
                }
            }
        });
    }

    /**
     * Only formats the number with changePriceType and shows it. Callers store the value in
     * PrefPoint themselves before calling this.
     */
    private void updatePointText(int point) {
        ((TextView) findViewById(R.id.tv_point)).setText(UbigUtil.changePriceType(point));
    }

    /**
     * Posts addPointV2 for purchases, replayed purchases and the share event. The params are built
     * before enqueue, and for GOOGLE_INAPP_C that step stores the encrypted pending entry, so the
     * entry exists before the request leaves.
     */
    private void requestAddPoint(final boolean showProgress,
                                 final PointType type,
                                 String subType,
                                 final int point,
                                 String info) {
        final RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
            .create(RetrofitService.class);
        final Call<JSONObject> networkCall = retrofitService.postWithAuth("addPointV2.json",
            buildAddPointParams(type, subType, point, info));

        if (showProgress) {
            ApplicationClass.getInstance().progressON(this, "", false);
        }

        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(final Call<JSONObject> call, final Throwable t) {
                // Failure leaves any pending purchase entry in place, so the next onCreate replays
                // it.
                if (showProgress) {
                    ApplicationClass.getInstance().progressOFF();
                }
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.conn_network_error_msg), 0);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject>
                response) {
                if (showProgress) {
                    ApplicationClass.getInstance().progressOFF();
                }

                JSONObject root = response.body();
                if (root != null) {
                    // The response echoes type, sub_type and info along with add_point and
                    // sum_point. sum_point replaces the stored balance, and add_point is shown in
                    // the toast.
                    JSONObject result = root.optJSONObject("result");

                    PointType pt = PointType.find(result.optString("type"));
                    String subType = result.optString("sub_type");
                    String info = result.optString("info");
                    int addPoint = result.optInt("add_point", 0);
                    int sumPoint = result.optInt("sum_point", 0);

                    PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", sumPoint);
                    updatePointText(sumPoint);

                    SToast.show(ctx, getString(R.string.add_point, UbigUtil.changePriceType(addPoint)), 0);

                    // For purchases, the pending entry is removed only when its stored info equals
                    // the info echoed by the server. An answer for a different purchase leaves it
                    // for replay, and an unreadable entry is removed.
                    switch (pt) {
                        case GOOGLE_INAPP_C:
                            String jsonStr = PrefPoint.readString(ctx, "gfunfsmffvxaxbtqzhaofpydfqk", "");

                            if (!jsonStr.equals("")) {
                                try {
                                    jsonStr = AES256Util.aesDecode(ctx, jsonStr);

                                    JSONObject optJsonObject = new JSONObject(jsonStr);
                                    String toBeConfirmedInfo = optJsonObject.optString("info");

                                    if (info.equals(toBeConfirmedInfo)) {
                                        PrefPoint.remove(ctx, "gfunfsmffvxaxbtqzhaofpydfqk");
                                    }
                                } catch (Exception e) {
                                    PrefPoint.remove(ctx, "gfunfsmffvxaxbtqzhaofpydfqk");
                                }
                            }

                            break;
                    }
                } else {
                    SToast.show(ctx, getString(R.string.server_error_msg), 0);
                }
            }
        });
    }

    /**
     * Megaphone request: common params plus profile values from StoreM, with -1 or empty defaults,
     * and type 200. The recommended option sends recom 1 with MEGAPHONE_RECOM_P and 3000 points,
     * the same threshold checked in showMegaphoneRegDialog; otherwise recom is 0.
     */
    private Map buildMegaphoneParams(boolean recom, String megaCountryCode) {
        final Map<String, Object> data = COMDATA.getComParam(ctx);

        String local = StoreM.getString(ctx, "ildxjalxyuqatkxajnzcjkgijol", "");
        int age = StoreM.getInt(ctx, "fijnnyuekbgyvqybowevvigqthu", -1);
        int gender = StoreM.getInt(ctx, "xnzdxkdzvmccrlphzyzlssynqzg", -1);

        data.put("type", "200");
        data.put("content", megaCountryCode);
        data.put("country_code", StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        data.put("local", local);
        data.put("age", age);
        data.put("gender", gender);
        data.put("recom", recom ? 1 : 0);
        if (recom) {
            data.put("point_type", PointType.MEGAPHONE_RECOM_P.getCode());
            data.put("point", 3000);
        }

        // e_point is sent on every megaphone request; a successful response with event_success
        // shows 1000 points in requestSaveMegaphone.
        data.put("e_point", 1000);

        return data;
    }

    /**
     * The balance request needs only the common params.
     */
    private Map buildGetPointParams() {
        final Map<String, Object> data = COMDATA.getComParam(ctx);

        return data;
    }

    /**
     * Shared by the ad and quiz rewards: the point type code, the amount, the limit type code and
     * nlc.
     */
    private Map buildRewardPointParams(PointType pointType,
                                       int rewardPoint,
                                       LimitType limitType,
                                       int nlc) {
        final Map<String, Object> data = COMDATA.getComParam(ctx);

        data.put("type", pointType.getCode());
        data.put("point", rewardPoint);
        data.put("limit_type", limitType.getCode());
        data.put("nlc", nlc);

        return data;
    }

    /**
     * Builds the addPoint params. For GOOGLE_INAPP_C it also stores the same four fields encrypted
     * in PrefPoint as the pending purchase that onCreate replays and requestAddPoint clears.
     */
    private Map buildAddPointParams(PointType pointType,
                                    String subType,
                                    int addPoint,
                                    String info) {
        final Map<String, Object> data = COMDATA.getComParam(ctx);

        data.put("type", pointType.getCode());
        // A null subType or info is left out of the request. For example, the share event from
        // onResume sends neither.
        if (subType != null) {
            data.put("sub_type", subType);
        }
        data.put("point", addPoint);
        if (info != null) {
            data.put("info", info);
        }

        // 인앱 결제는 서버 확인 전까지 암호화해서 보관
        try {
            // The stored JSON uses the keys type, sub_type, point and info, the same ones onCreate
            // reads back.
            if (pointType == PointType.GOOGLE_INAPP_C) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", pointType.getCode());
                jsonObject.put("sub_type", subType);
                jsonObject.put("point", addPoint);
                jsonObject.put("info", info);

                String encryptedStr = AES256Util.aesEncode(ctx, jsonObject.toString());
                PrefPoint.writeString(ctx, "gfunfsmffvxaxbtqzhaofpydfqk", encryptedStr);
            }
        } catch (Exception e) {
            // If building, encrypting or storing the JSON throws, the entry is removed instead of
            // keeping a partial value.
            PrefPoint.remove(ctx, "gfunfsmffvxaxbtqzhaofpydfqk");
        }

        return data;
    }

    /**
     * Event claim params: 13900 points, the device id, the EVENT_FEMALE_USER_FIRST_USE limit code
     * and nlc 1.
     */
    private Map buildEventFemaleUserParams() {
        final Map<String, Object> data = COMDATA.getComParam(ctx);

        data.put("point", 13900);
        data.put("device_id", DeviceInfo.deviceID(ctx));
        data.put("limit_type", LimitType.EVENT_FEMALE_USER_FIRST_USE.getCode());
        data.put("nlc", 1);

        return data;
    }

    /**
     * The share request adds only the stored country code to the common params.
     */
    private Map buildShareKakaoParams() {
        final Map<String, Object> data = COMDATA.getComParam(ctx);
        String country = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");

        data.put("country_code", country);

        return data;
    }

    /**
     * Fills the static labels. The amount rows show 30000, 12000 and 5000 points, and the captions
     * from getOptionLabels go to them in that same order.
     */
    private void initLabels() {
        viewHolder.id(R.id.tv_get_point_by_share_kakao_message).text(getString(R.string.get_point));
        viewHolder.id(R.id.tv_get_point).text(getString(R.string.ad_watch_and_reward_point_title));
        viewHolder.id(R.id.tv_get_point_by_watch_ad_video).text(getString(R.string.label_ad_view));
        viewHolder.id(R.id.tv_get_point_by_watch_ad_video_message).text(getString(R.string.ad_watch_and_can_reward_point));
        viewHolder.id(R.id.tv_get_point_by_solve_quiz).text(getString(R.string.label_qna));
        viewHolder.id(R.id.tv_get_point_by_solve_quiz_message).text(getString(R.string.quiz_and_can_reward_point));
        viewHolder.id(R.id.tv_use_point).text(getString(R.string.use_point));
        viewHolder.id(R.id.tv_use_point_message).text(getString(R.string.use_point_message));
        viewHolder.id(R.id.tv_promotion).text(getString(R.string.promotion_activity_title));
        viewHolder.id(R.id.tv_promotion_message).text(getString(R.string.promotion_message_subject, getString(R.string.label_product)));
        viewHolder.id(R.id.tv_3_000_point).text(UbigUtil.changePriceType(30000) + "P");
        viewHolder.id(R.id.tv_1_200_point).text(UbigUtil.changePriceType(12000) + "P");
        viewHolder.id(R.id.tv_500_point).text(UbigUtil.changePriceType(5000) + "P");

        String[] labels = getOptionLabels();
        viewHolder.id(R.id.tv_3_000_point_price_message).text(labels[0]);
        viewHolder.id(R.id.tv_1_200_point_price_message).text(labels[1]);
        viewHolder.id(R.id.tv_500_point_price_message).text(labels[2]);

        // Only the tv_get_point heading takes the theme accent colour.
        viewHolder.id(R.id.tv_get_point).textColor(ColorUtil.getColorAccent(this));
    }

    /**
     * Posts a megaphone and handles three outcomes: a shortage of points, another rejection, and
     * success. In every case the balance shown comes from the server's synchronized value.
     */
    private void requestSaveMegaphone(boolean recom, String megaCountryCode) {
        if (!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        // Sets the shared static flag on SubMainActivity before the request is sent, whatever the
        // result turns out to be.
        SubMainActivity.limitRegMegaphone = true;

        final RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
            .create(RetrofitService.class);
        final Call<JSONObject> networkCall = retrofitService.postWithAuth("saveMegaphoneV3.json",
            buildMegaphoneParams(recom, megaCountryCode));

        ApplicationClass.getInstance().progressON(this, getString(R.string.message_transmitting), false);
        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(final Call<JSONObject> call, final Throwable t) {
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, ctx.getString(R.string.conn_network_error_msg), 0);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject>
                response) {
                ApplicationClass.getInstance().progressOFF();

                JSONObject root = response.body();
                if (root != null) {
                    JSONObject result = root.optJSONObject("result");
                    if (result != null) {
                        if (!result.optBoolean("SUCCESS", false)) {
                            // Not enough points: the balance is synced, a toast is shown, and the
                            // dialog reopens as a plain post with the same content so the user can
                            // retry without the recommended option.
                            if (result.optBoolean(ConnResultKey.NOT_ENOUGH_POINT_KEY_B, false)) {
                                int syncPoint = result.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                                PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", syncPoint);

                                updatePointText(syncPoint);

                                SToast.show(ctx, ctx.getString(R.string.add_point_not_enough_message), 0);

                                showMegaphoneRegDialog(false, megaCountryCode);
                            } else {
                                SToast.show(ctx, ctx.getString(R.string.not_registered_megaphone), 0);
                            }
                        } else {
                            int syncPoint = result.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                            PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", syncPoint);

                            updatePointText(syncPoint);

                            String msg = ctx.getString(R.string.registered_megaphone);

                            // event_success appends a line announcing 1000 added points to the
                            // success notice.
                            if (result.optBoolean("event_success", false)) {
                                msg += "\n\n" + getString(R.string.add_point, UbigUtil.changePriceType(1000));
                            }

                            UbigUtil.infoDialog(ctx, ctx.getString(R.string.noticed), msg);
                        }
                    } else {
                        SToast.show(ctx, ctx.getString(R.string.server_error_msg), 0);
                    }
                } else {
                    SToast.show(ctx, ctx.getString(R.string.server_error_msg), 0);
                }
            }
        });
    }

    /**
     * Shows the megaphone form. Checking the recommended box closes it with RECOM_CLICKED to
     * confirm the cost, and the register button closes it with REG_CLICK carrying content and
     * recom. onDismiss routes on that dismiss_type.
     */
    private void showMegaphoneRegDialog(boolean recom, String content) {
        new HkDialog().showViewMegaphoneRegDialog(ctx,
                recom,
                content,
                new HkDialogOnCheckedChangeListener() {
                    @Override
                    protected void handleCheckedChanged(CompoundButton buttonView, boolean isChecked, HkDialog dialog, Bundle extra) {
                        // Only checking the box acts; unchecking does nothing here.
                        if (isChecked) {
                            String megaphoneContent = extra.getString("content");

                            Bundle dismissExtra = new Bundle();
                            dismissExtra.putString("dismiss_type", "RECOM_CLICKED");
                            dismissExtra.putBoolean("show_megaphone_recom_info", true);
                            dismissExtra.putString("content", megaphoneContent);

                            dialog.dismiss(dismissExtra);
                        }
                    }
                },
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                        String megaphoneContent = extra.getString("content");
                        boolean isRecom = extra.getBoolean("recom");

                        Bundle dismissExtra = new Bundle();
                        dismissExtra.putString("dismiss_type", "REG_CLICK");
                        dismissExtra.putString("content", megaphoneContent);
                        dismissExtra.putBoolean("recom", isRecom);

                        dialog.dismiss(dismissExtra);
                    }
                },
                new HkDialogOnDismissListener() {
                    @Override
                    protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {

                    }

                    @Override
                    public void onDismiss(HkDialog dialogResult, Bundle dialogExtra) {
                        // A dismissal without a dismiss_type does nothing.
                        if (dialogExtra.containsKey("dismiss_type")) {
                            String dismissType = dialogExtra.getString("dismiss_type");

                            if ("RECOM_CLICKED".equals(dismissType)) {
                                boolean showMegaphoneRecomInfo = dialogExtra.getBoolean("show_megaphone_recom_info", false);
                                String megaphoneContent = dialogExtra.getString("content");

                                if (showMegaphoneRecomInfo) {
                                    new HkDialog().showDialog(ctx,
                                            false,
                                            getString(R.string.caution),
                                            getString(R.string.check_required_exp_point_for_megaphone_recom_message, String.format(Locale.getDefault(), "%,d", 3000)),
                                            getString(R.string.check),
                                            new HkDialogOnClickListener() {
                                                @Override
                                                protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                                    dialog.dismiss();
                                                }
                                            },
                                            getString(R.string.cancel),
                                            new HkDialogOnClickListener() {
                                                @Override
                                                protected void handleClick(View v, HkDialog dialog, Bundle extra) {
                                                    dialog.dismiss();
                                                }
                                            },
                                            null,
                                            null,
                                            new HkDialogOnDismissListener() {
                                                @Override
                                                protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                                                    switch (selectedButtonType) {
                                                        case POSITIVE:
                                                            // Compares against the locally stored balance, not
                                                            // the server. For example, 2500 is below 3000, so
                                                            // the form reopens without the recommended option
                                                            // and a toast is shown; exactly 3000 reopens it with
                                                            // the option on.
                                                            if (3000 > PrefPoint.readInteger(ctx, "gttokcwahiehyevkwxtaegauifd", 0)) {
                                                                showMegaphoneRegDialog(false, megaphoneContent);

                                                                SToast.show(ctx, getString(R.string.add_point_not_enough_message), 0);
                                                            } else {
                                                                showMegaphoneRegDialog(true, megaphoneContent);
                                                            }

                                                            break;
                                                        case NEGATIVE:
                                                            // Declining the caution reopens the form as a plain
                                                            // post with the same content.
                                                            showMegaphoneRegDialog(false, megaphoneContent);
                                                            break;
                                                    }
                                                }
                                            });
                                }
                            } else if ("REG_CLICK".equals(dismissType)) {
                                // The form's content value is passed on as megaCountryCode, which
                                // buildMegaphoneParams sends as content.
                                String megaCountryCode = dialogExtra.getString("content");
                                boolean isRecom = dialogExtra.getBoolean("recom");

                                requestSaveMegaphone(isRecom, megaCountryCode);
                            }
                        }
                    }
                });
    }

    /**
     * Gatekeeper for the megaphone form. It checks the network, then the rejoin limit, then the
     * report check, then the user's auth, and finally the server's MEGAPHONE_REG limit before
     * opening the form with no content.
     */
    private void checkMegaphoneRegLimit() {
        if (!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        if (LimitUtil.isReJoinLimit(ctx)) {
            ApplicationClass.getInstance().progressON(this, "", false);
            LimitUtil.checkReJoinLimitFromServer(ctx, new OnReJoinLimitInfoFromServerListener() {
                @Override
                public void failure(String errorMsg) {
                    ApplicationClass.getInstance().progressOFF();
                    if (errorMsg != null) {
                        SToast.show(ctx, errorMsg, 0);
                    }
                }

                @Override
                public void success(boolean isDailyLimitOver, Integer userCoin, Long timeLimit) {
                    ApplicationClass.getInstance().progressOFF();
                    if (isDailyLimitOver) {
                        LimitUtil.showReJoinLimitDialog(ctx, getString(R.string.noticed), userCoin, timeLimit);
                    } else {
                        // When the server says the rejoin limit is not reached, the method runs
                        // again from the top, so the local rejoin check is evaluated once more
                        // before going on.
                        checkMegaphoneRegLimit();
                    }
                }
            });
        } else if (LimitUtil.checkReportStop(ctx)) {
        } else {
            // When checkMyAuth returns false the method stops here.
            if (!UbigUtil.checkMyAuth(this, launcherForDefaultActivity)) {
                return;
            } else {
                LimitType limitType = LimitType.MEGAPHONE_REG;

                ApplicationClass.getInstance().progressON(this, "", false);
                LimitUtil.checkLimitInfoFromServer(ctx, limitType, 1, 1, new OnLimitInfoFromServerListener() {
                    @Override
                    public void failure(String errorMsg) {
                        ApplicationClass.getInstance().progressOFF();
                        if (errorMsg != null) {
                            SToast.show(ctx, errorMsg, 0);
                        }
                    }

                    @Override
                    public void success(boolean isDailyLimitOver, Boolean isShowAd, Integer userCoin, Long timeLimit) {
                        ApplicationClass.getInstance().progressOFF();
                        if (isDailyLimitOver) {
                            // Over the daily limit, the server's timeLimit is shown as the time
                            // when posting becomes possible.
                            showTimeLimitDialog(timeLimit);
                        } else {
                            showMegaphoneRegDialog(false, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows when the user may post again. A wait of 0 is raised to 1 minute, and the minutes are
     * added to the current time; for example, 90 gives now plus 90 minutes, formatted in the
     * device's time zone.
     */
    private void showTimeLimitDialog(long waitMinutes) {
        if (waitMinutes == 0) {
            waitMinutes = 1;
        }

        Calendar calendar = Calendar.getInstance();
        // The wait is cast to int before Calendar.add, which takes an int amount.
        calendar.add(Calendar.MINUTE, (int) waitMinutes);

        HandkCalendar reCal = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE, calendar.getTimeInMillis());
        String timeStr = reCal.getText_yyyyMMddhhmm(ctx);

        String content = ctx.getString(R.string.reg_megaphone_later_message, timeStr);

        UbigUtil.infoDialog(ctx, getString(R.string.noticed), content);
    }

    /**
     * Posts rewardPoint for the ad and quiz rewards. sum_point replaces the stored and displayed
     * balance, and add_point is announced in a toast.
     */
    private void requestRewardPoint(final boolean showProgress,
                                    final PointType pointType,
                                    final int rewardPoint,
                                    final LimitType limitType,
                                    final int nlc) {
        final RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
            .create(RetrofitService.class);
        final Call<JSONObject> networkCall = retrofitService.postWithAuth("rewardPoint.json",
            buildRewardPointParams(pointType, rewardPoint, limitType, nlc));

        if (showProgress) {
            ApplicationClass.getInstance().progressON(this, "", false);
        }

        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(final Call<JSONObject> call, final Throwable t) {
                if (showProgress) {
                    ApplicationClass.getInstance().progressOFF();
                }
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.conn_network_error_msg), 0);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject>
                response) {
                if (showProgress) {
                    ApplicationClass.getInstance().progressOFF();
                }

                JSONObject root = response.body();

                if (root != null) {
                    JSONObject result = root.optJSONObject("result");

                    int addPoint = result.optInt("add_point", 0);
                    int sumPoint = result.optInt("sum_point", 0);

                    PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", sumPoint);
                    updatePointText(sumPoint);

                    SToast.show(ctx, getString(R.string.add_point, UbigUtil.changePriceType(addPoint)), 0);
                } else {
                    SToast.show(ctx, getString(R.string.server_error_msg), 0);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to IronSource after the base class.
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 저장된 시각으로부터 2초 이상 지났으면 공유 이벤트 포인트 적립
        long savedTime = PrefEvent.getPreferences(ctx).getLong("cxppmtpkypfxylomtbarwcdfigy", -1L);
        // A share stamp at least 2 seconds old is paid as EVENT_SHARE_C. For example, a stamp at
        // 12:00:00 and a resume at 12:00:05 gives 5 seconds, so the point is requested; a resume
        // after 1 second requests nothing.
        if (savedTime != -1L && TimeUtil.differenceSecond(TimeUtil.getCurCalendar().getTimeInMillis(), savedTime) >= 2L) {
            requestAddPoint(false, PointType.EVENT_SHARE_C, null, GPoint.getEVENT_SHARE(ctx), null);
        }

        // The stamp is always reset after the check, so each stamp leads to at most one reward
        // request, and a return within 2 seconds loses it.
        SharedPreferences.Editor editor = PrefEvent.getEditor(ctx);
        editor.putLong("cxppmtpkypfxylomtbarwcdfigy", -1L);
        editor.commit();

        // The balance refresh runs on every resume, alongside any share reward request, and
        // whichever response arrives last sets the stored and displayed balance.
        requestGetPoint();
        IronSource.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
