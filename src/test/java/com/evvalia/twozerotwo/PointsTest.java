/*
 * Drives the app's points, premium and goods features end to end under Robolectric, against the
 * in-process StandInServer. Each test signs up through AccountSteps, opens a screen from the menu
 * tab, earns or spends points, then checks the shown balance and the server's ledger. setUp clears
 * the billing singleton and starts the server before every test, so no billing state carries over.
 * Purchases and ad rewards are injected by calling the app's own listeners (play, adListener) the
 * way the store and the ad SDK would. phone sends signed-in requests straight to the server to set
 * up or read state, and ledger reads the last user's entries by reflection.
 */
package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evvalia.twozerotwo.activity.com.WebViewForGoodsActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.GoodsActivity;
import com.evvalia.twozerotwo.activity.more.MyMegaphoneActivity;
import com.evvalia.twozerotwo.billing.BillingClientLifecycle;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/** Points, premium and goods. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** Where ChargingActivity keeps a purchase the server has not confirmed yet. */
    private static final String PENDING = "gfunfsmffvxaxbtqzhaofpydfqk";

    @Before
    public void setUp() {
        // The singleton is cleared before anything in this test can reach it, so the first access
        // builds a billing client for this test's Application.
        freshProcess();
        AppTestSupport.startServer();
    }

    /**
     * Each test is a new start of the app, in a new process on a phone; Robolectric keeps the classes loaded, so
     * the billing singleton holding the previous test's Application is dropped here (AccountSteps.freshProcess,
     * run by HostApplication, renews the rest).
     */
    static void freshProcess() {
        try {
            // The static field is set on a null receiver; if it is renamed, getDeclaredField
            // throws and the test fails with an AssertionError rather than running with the
            // previous test's client.
            Field field = BillingClientLifecycle.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- see the balance ----

    @Test
    public void chargingShowsServerBalance() {
        // signUp's second argument picks the account kind; with "10" the screen offers no
        // first-use bonus, which the next check relies on.
        ChargingActivity charging = openCharging(AccountSteps.signUp("bal@example.com", "10")).get();
        assertEquals("0", balance(charging));
        // a man is offered no first-use bonus
        assertNull(charging.findViewById(R.id.dialogplus_outmost_container));
        // The 333 points are added on the server behind the screen's back, so the screen still
        // shows 0 until the toolbar item with id 100 makes it load again, which the wait proves.
        phone("addPointV2.json", "type", "EVENT_SHARE_C", "point", "333");
        ((Toolbar) charging.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(100, 0);
        AppTestSupport.idleUntil(() -> "333".equals(balance(charging)));
    }

    // ---- buy points ----

    @Test
    public void buyPoints() {
        ChargingActivity charging = openCharging(AccountSteps.signUp("buy@example.com", "10")).get();
        // Item 1 maps to ITEM_5000P; billingFlowFor proves the launch from the billing log, since
        // no real store UI appears.
        tap(charging.findViewById(R.id.cl_inapp_item1));
        assertTrue(billingFlowFor(BillingClientLifecycle.ITEM_5000P));
        // Play is absent: no product details, so the flow ends unpaid.
        assertEquals(charging.getString(R.string.add_point_by_inapp_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverPoint());

        // Response code 0 with purchaseState 0 is a completed purchase; the balance is shown with
        // grouping, so 5000 reads "5,000", and the pending preference must be empty once the
        // server has confirmed it.
        play(0, BillingClientLifecycle.ITEM_5000P, "tok-5000", 0);
        AppTestSupport.idleUntil(() -> "5,000".equals(balance(charging)));
        assertEquals("[G_INAPP_C 5000 tok-5000]", ledger());
        assertEquals("", PrefPoint.readString(charging, PENDING, ""));
    }

    @Test
    public void eachItemBuysItsProductAndAmountOnlyWhenPurchased() {
        ChargingActivity charging = openCharging(AccountSteps.signUp("items@example.com", "10")).get();
        tap(charging.findViewById(R.id.cl_inapp_item2));
        tap(charging.findViewById(R.id.cl_inapp_item3));
        assertTrue(billingFlowFor(BillingClientLifecycle.ITEM_12000P));
        assertTrue(billingFlowFor(BillingClientLifecycle.ITEM_30000P));

        // A non-zero response code and a pending state (4) must both be ignored, so after settling
        // the ledger is still "[]".
        play(1, BillingClientLifecycle.ITEM_30000P, "tok-cancelled", 0);
        play(0, BillingClientLifecycle.ITEM_30000P, "tok-pending", 4);
        AppTestSupport.settle();
        assertEquals("[]", ledger());

        // Balances add up in order: 12,000 first, then 12000 + 30000 = 42000 shown as "42,000",
        // and the ledger keeps arrival order.
        play(0, BillingClientLifecycle.ITEM_12000P, "tok-12000", 0);
        AppTestSupport.idleUntil(() -> "12,000".equals(balance(charging)));
        play(0, BillingClientLifecycle.ITEM_30000P, "tok-30000", 0);
        AppTestSupport.idleUntil(() -> "42,000".equals(balance(charging)));
        assertEquals("[G_INAPP_C 12000 tok-12000, G_INAPP_C 30000 tok-30000]", ledger());
    }

    @Test
    public void unconfirmedPurchaseIsKeptEncryptedAndSentOnNextOpen() {
        SubMainActivity home = AccountSteps.signUp("pending@example.com", "10");
        ActivityController<ChargingActivity> first = openCharging(home);
        // While the server is down the purchase cannot be confirmed, so the app shows
        // server_error_msg and keeps it under PENDING; the kept text must not hold the token or
        // amount in plain form.
        StandInServer.down = true;
        play(0, BillingClientLifecycle.ITEM_12000P, "tok-kept", 0);
        AppTestSupport.idleUntil(() -> first.get().getString(R.string.server_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        String kept = PrefPoint.readString(home, PENDING, "");
        assertFalse(kept.isEmpty());
        assertFalse(kept.contains("tok-kept") || kept.contains("12000"));
        // The first screen is destroyed so the next open is a fresh create, which is when the kept
        // purchase gets sent.
        StandInServer.down = false;
        first.pause().stop().destroy();

        // Reopening sends the kept purchase: the server reaches 12000 and the preference is
        // cleared afterwards.
        openCharging(home);
        AppTestSupport.idleUntil(() -> serverPoint() == 12000);
        AppTestSupport.idleUntil(() -> PrefPoint.readString(home, PENDING, "").isEmpty());
        // A third open with nothing kept must not send it again, so the ledger still has exactly
        // one entry.
        openCharging(home);
        AppTestSupport.settle();
        assertEquals("[G_INAPP_C 12000 tok-kept]", ledger());
    }

    // ---- earn by an ad ----

    @Test
    public void earnByAd() {
        ChargingActivity charging = openCharging(AccountSteps.signUp("ad@example.com", "10")).get();
        // watchAd drives the dialog and the ad callbacks; the server credits 113 with no info,
        // which the ledger shows as "null".
        watchAd(charging);
        AppTestSupport.idleUntil(() -> "113".equals(balance(charging)));
        assertEquals("[VIEW_ADS_C 113 null]", ledger());
    }

    @Test
    public void secondAdOfTheDayIsRefused() {
        ChargingActivity charging = openCharging(AccountSteps.signUp("ad2@example.com", "10")).get();
        // The first reward must reach the server before the second tap, so the refusal is a
        // server-side daily limit and not a race.
        watchAd(charging);
        AppTestSupport.idleUntil(() -> serverPoint() == 113);
        tap(charging.findViewById(R.id.cl_ads_video));
        AppTestSupport.idleUntil(() -> shown(charging, R.id.hk_dialog_title, charging.getString(R.string.label_ad_view)));
        // CM0316 takes an argument; formatting it with "|" and cutting at the first '|' leaves
        // only the fixed text before the argument, so the check does not depend on the argument's
        // value.
        String again = charging.getString(R.string.CM0316, "|");
        assertTrue(text(charging, R.id.hk_dialog_message).startsWith(again.substring(0, again.indexOf('|'))));
        assertEquals(charging.getString(R.string.ok), text(charging, R.id.hk_dialog_btn_positive));
        assertEquals("[VIEW_ADS_C 113 null]", ledger());
    }

    // ---- earn by a quiz ----

    @Test
    public void earnByQuiz() {
        ChargingActivity charging = openCharging(AccountSteps.signUp("quiz@example.com", "10")).get();
        // The correct answer is the label_product string; a right answer credits 113 under
        // SOLVE_QUIZ_C.
        answerQuiz(charging, charging.getString(R.string.label_product));
        AppTestSupport.idleUntil(() -> "113".equals(balance(charging)));
        assertEquals("[SOLVE_QUIZ_C 113 null]", ledger());
    }

    @Test
    public void wrongQuizAnswerGivesNothingAndAsksAgain() {
        ChargingActivity charging = openCharging(AccountSteps.signUp("quiz2@example.com", "10")).get();
        // A wrong answer shows the hint dialog, its OK button brings back the input dialog, and
        // nothing is credited.
        answerQuiz(charging, "wrong");
        AppTestSupport.idleUntil(() -> shown(charging, R.id.hk_dialog_message, charging.getString(R.string.qna_reward_hint_incollect_answer)));
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> charging.findViewById(R.id.hk_dialog_input) != null);
        assertEquals("[]", ledger());
    }

    // ---- earn by sharing on KakaoTalk ----

    @Test
    public void earnBySharingOnKakaoTalk() throws Exception {
        ActivityController<ChargingActivity> controller = openCharging(AccountSteps.signUp("share@example.com", "10"));
        ChargingActivity charging = controller.get();
        // The share dialog's positive button must start an ACTION_SEND intent before the reward
        // can be earned.
        tap(charging.findViewById(R.id.cl_sns));
        AppTestSupport.idleUntil(() -> shown(charging, R.id.hk_dialog_btn_positive, charging.getString(R.string.share_kakao)));
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        Intent share = AppTestSupport.nextStarted(5000);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The screen is stopped for 2100 ms, just over the two seconds named by the next test;
        // toasts are reset so the count below covers only what follows the return.
        controller.pause().stop();
        Thread.sleep(2100);
        ShadowToast.reset();
        // Coming back to the screen triggers the reward: 333 points and exactly one add_point
        // toast once the server has taken it.
        controller.restart().start().resume();
        AppTestSupport.idleUntil(() -> "333".equals(balance(charging)));
        assertEquals("[EVENT_SHARE_C 333 null]", ledger());
        // the reward is told once, when the server has taken it
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(charging.getString(R.string.add_point, "333"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareReturnedWithinTwoSecondsGivesNothing() {
        ActivityController<ChargingActivity> controller = openCharging(AccountSteps.signUp("quick@example.com", "10"));
        ChargingActivity charging = controller.get();
        tap(charging.findViewById(R.id.cl_sns));
        AppTestSupport.idleUntil(() -> shown(charging, R.id.hk_dialog_btn_positive, charging.getString(R.string.share_kakao)));
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        assertNotNull(AppTestSupport.nextStarted(5000));
        // Returning at once, with no wait, must credit nothing.
        controller.pause().stop().restart().start().resume();
        AppTestSupport.settle();
        assertEquals("[]", ledger());
    }

    // ---- female first-use bonus and promotion coupon ----

    @Test
    public void femaleFirstUseBonus() {
        // With "20" the first-use dialog appears; accepting it credits 13900 as E_FUFU, and only
        // the prefix is checked because the entry's info varies.
        ChargingActivity charging = openCharging(AccountSteps.signUp("she@example.com", "20")).get();
        AppTestSupport.idleUntil(() -> charging.findViewById(R.id.hk_dialog_btn_positive) != null);
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> "13,900".equals(balance(charging)));
        assertTrue(ledger().startsWith("[E_FUFU 13900 "));
    }

    @Test
    public void firstUseBonusIsOfferedOnce() {
        // After the bonus is taken, a second open shows no dialog container and the server total
        // stays 13900.
        SubMainActivity home = AccountSteps.signUp("once@example.com", "20");
        ChargingActivity first = openCharging(home).get();
        AppTestSupport.idleUntil(() -> first.findViewById(R.id.hk_dialog_btn_positive) != null);
        tap(first.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> serverPoint() == 13900);
        ChargingActivity again = openCharging(home).get();
        AppTestSupport.settle();
        assertNull(again.findViewById(R.id.dialogplus_outmost_container));
        assertEquals(13900, serverPoint());
    }

    @Test
    public void womenEarnFiveTimesTheReward() {
        ChargingActivity charging = openCharging(AccountSteps.signUp("five@example.com", "20")).get();
        // Declining the bonus keeps the balance at 0, so the quiz reward is seen alone: 565 = 5 ×
        // 113.
        AppTestSupport.idleUntil(() -> charging.findViewById(R.id.hk_dialog_btn_negative) != null);
        tap(charging.findViewById(R.id.hk_dialog_btn_negative));
        answerQuiz(charging, charging.getString(R.string.label_product));
        AppTestSupport.idleUntil(() -> "565".equals(balance(charging)));
        assertEquals("[SOLVE_QUIZ_C 565 null]", ledger());
    }

    @Test
    public void promotionCouponOpensMailComposer() {
        ChargingActivity charging = openCharging(AccountSteps.signUp("coupon@example.com", "10")).get();
        // Promotion: confirm, pick the first row of the list dialog, enter an address, confirm,
        // then confirm once more.
        tap(charging.findViewById(R.id.cl_promotion));
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        AccountSteps.pickRow(charging, 0);
        ((EditText) charging.findViewById(R.id.hk_dialog_input)).setText("me@example.com");
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> charging.findViewById(R.id.hk_dialog_btn_positive) != null);
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        // The started intent is a chooser; the mail intent sits in EXTRA_INTENT, as
        // Intent.createChooser stores it.
        Intent mail = AppTestSupport.nextStarted(5000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(charging.getString(R.string.promotion_activity_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("me@example.com"));
    }

    // ---- premium with points ----

    @Test
    public void buyPremiumWithPoints() {
        SubMainActivity home = AccountSteps.signUp("prem@example.com", "10");
        ChargingActivity charging = openCharging(home).get();
        // 30000 points are bought first so the premium price can be paid.
        play(0, BillingClientLifecycle.ITEM_30000P, "tok-prem", 0);
        AppTestSupport.idleUntil(() -> "30,000".equals(balance(charging)));
        MyMegaphoneActivity mine = openPremiumFromMyMegaphone(home);
        Dialog info = ShadowDialog.getLatestDialog();
        // The use button gets its listener only after the premium info has loaded, so tapping
        // earlier would do nothing.
        AppTestSupport.idleUntil(() -> info.findViewById(R.id.useButton).hasOnClickListeners());
        tap(info.findViewById(R.id.useButton));
        tap(mine.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> ApplicationClass.getInstance().isPremium());
        assertEquals(mine.getString(R.string.msg_premium_ok), ShadowToast.getTextOfLatestToast());
        // Premium costs 13900 points here, leaving 30000 - 13900 = 16100 on the server.
        assertEquals(30000 - 13900, serverPoint());
        assertNotNull(phone("getPremiumExpirationInfo.json").optJSONObject("result"));
    }

    @Test
    public void premiumShortOfPointsIsRefused() {
        SubMainActivity home = AccountSteps.signUp("short@example.com", "10");
        // A new account has 0 points, so the same path must end in err_not_enough_point.
        MyMegaphoneActivity mine = openPremiumFromMyMegaphone(home);
        Dialog info = ShadowDialog.getLatestDialog();
        AppTestSupport.idleUntil(() -> info.findViewById(R.id.useButton).hasOnClickListeners());
        tap(info.findViewById(R.id.useButton));
        tap(mine.findViewById(R.id.hk_dialog_btn_positive));
        assertEquals(mine.getString(R.string.err_not_enough_point), ShadowToast.getTextOfLatestToast());
        // The charging screen is brought up and settled, then neither the app nor the server may
        // show premium.
        AccountSteps.start(ChargingActivity.class);
        AppTestSupport.settle();
        assertFalse(ApplicationClass.getInstance().isPremium());
        assertNull(phone("getPremiumExpirationInfo.json").optJSONObject("result"));
    }

    // ---- goods ----

    @Test
    public void goodsListOpensPageAndApplyOpensMail() {
        SubMainActivity home = AccountSteps.signUp("goods@example.com", "10");
        // The goods list must show 3 rows; the second row's title must reappear on the page it
        // opens, which loads a URL ending in "/goods/megaphone".
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_goods));
        GoodsActivity goods = AccountSteps.start(GoodsActivity.class);
        RecyclerView list = goods.findViewById(R.id.goods_list);
        AppTestSupport.idleUntil(() -> list.getChildCount() == 3);
        String title = ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString();
        tap(list.getChildAt(1));
        WebViewForGoodsActivity page = AccountSteps.start(WebViewForGoodsActivity.class);
        assertEquals(title, ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/goods/megaphone"));

        // The apply button and its confirm start a chooser whose mail intent carries a fixed first
        // recipient.
        tap(goods.findViewById(R.id.t_btn_1));
        tap(goods.findViewById(R.id.hk_dialog_btn_positive));
        Intent mail = AppTestSupport.nextStarted(5000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    // ---- steps ----

    /** Menu tab, then the charging row; the screen the app started, once it shows a balance. */
    static ActivityController<ChargingActivity> openCharging(SubMainActivity home) {
        // Waits up to 15000 ms for the started intent and builds the screen from it so its extras
        // arrive; setup runs create through resume, and the wait for a non-empty balance marks the
        // first server reply.
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_charging));
        Intent next = AppTestSupport.nextStarted(15000);
        assertEquals(ChargingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ChargingActivity> controller = Robolectric.buildActivity(ChargingActivity.class, next).setup();
        AppTestSupport.idleUntil(() -> !balance(controller.get()).isEmpty());
        return controller;
    }

    /** A megaphone of this user, then My megaphones, its delete button and the premium offer there. */
    static MyMegaphoneActivity openPremiumFromMyMegaphone(SubMainActivity home) {
        // One megaphone is saved on the server first so My megaphones lists exactly one row, whose
        // delete dialog's neutral button leads to the premium offer.
        phone("saveMegaphoneV3.json", "type", "200", "content", "hello", "country_code", "KR", "local", "Seoul", "age", "25", "gender", "10");
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_my_megaphone));
        MyMegaphoneActivity mine = AccountSteps.start(MyMegaphoneActivity.class);
        ListView list = mine.findViewById(R.id.listView);
        AppTestSupport.idleUntil(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0).findViewById(R.id.iBtnDelete));
        AppTestSupport.idleUntil(() -> mine.findViewById(R.id.hk_dialog_btn_neutral) != null);
        tap(mine.findViewById(R.id.hk_dialog_btn_neutral));
        return mine;
    }

    static void watchAd(ChargingActivity charging) {
        // The dialog's watch_ad button must be shown before tapping; the SDK listener is then
        // called in order opened, rewarded, closed.
        tap(charging.findViewById(R.id.cl_ads_video));
        AppTestSupport.idleUntil(() -> shown(charging, R.id.hk_dialog_btn_positive, charging.getString(R.string.watch_ad)));
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        LevelPlayRewardedVideoListener ad = adListener();
        ad.onAdOpened(new AdInfo());
        ad.onAdRewarded(new Placement(0, "AdRewardVideo", false, "point", 1, null), new AdInfo());
        ad.onAdClosed(new AdInfo());
    }

    static void answerQuiz(ChargingActivity charging, String answer) {
        tap(charging.findViewById(R.id.cl_qna));
        AppTestSupport.idleUntil(() -> charging.findViewById(R.id.hk_dialog_input) != null);
        ((EditText) charging.findViewById(R.id.hk_dialog_input)).setText(answer);
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
    }

    static String balance(Activity charging) {
        // The balance text is empty until the first load, which openCharging waits on.
        return ((TextView) charging.findViewById(R.id.tv_point)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // A missing view gives null, so shown can be polled before a dialog exists without
        // throwing.
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static boolean shown(Activity activity, int id, String text) {
        // The expected text goes first because text may return null.
        return text.equals(text(activity, id));
    }

    /** Whether the billing flow was asked for that product (BillingClientLifecycle logs each launch). */
    static boolean billingFlowFor(String productId) {
        // Matches the exact message BillingClientLifecycle logs; a launch for the same product
        // anywhere earlier in the test also counts.
        return ShadowLog.getLogsForTag("BillingLifecycle").stream().anyMatch(l -> l.msg.equals("launchBillingFlow: productId: " + productId));
    }

    /**
     * Google Play handing a purchase to the PurchasesUpdatedListener the app's billing client was built with
     * (BillingClientLifecycle.create sets itself); state is Play's purchaseState (0 purchased, 4 pending).
     */
    static void play(int responseCode, String productId, String token, int state) {
        try {
            // The purchase JSON takes the current time and uses the token both as purchaseToken
            // and in orderId, so each call is a distinct purchase; the signature is empty.
            Purchase purchase = new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.evvalia.twozerotwo\",\"productId\":\""
                    + productId + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":" + state
                    + ",\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false}", "");
            // Because freshProcess cleared the singleton, this is the listener built for this
            // test's Application.
            PurchasesUpdatedListener listener = ApplicationClass.getInstance().getBillingClientLifecycle();
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            // Each call delivers a single purchase with the given response code.
            listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(), purchases);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The rewarded-video listener the app handed to IronSource (IronSource.setLevelPlayRewardedVideoListener),
     * as the SDK's rewarded-video event dispatcher holds it, to call it as the ad network would.
     */
    static LevelPlayRewardedVideoListener adListener() {
        try {
            // The dispatcher's own static field of its own type gives its instance (the last such
            // field wins); then the first instance field holding a LevelPlayRewardedVideoListener
            // is returned.
            Class<?> dispatcher = Class.forName("com.ironsource.fr");
            Object instance = null;
            for (Field f : dispatcher.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == dispatcher) {
                    f.setAccessible(true);
                    instance = f.get(null);
                }
            }
            for (Field f : dispatcher.getDeclaredFields()) {
                f.setAccessible(true);
                if (!Modifier.isStatic(f.getModifiers()) && f.get(instance) instanceof LevelPlayRewardedVideoListener) {
                    return (LevelPlayRewardedVideoListener) f.get(instance);
                }
            }
            throw new AssertionError("no rewarded video listener set");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A request this phone's app sends with its sign-in; the server's answer. */
    static JSONObject phone(String endpoint, String... params) {
        // params are name/value pairs taken two at a time, so an odd count throws; the call uses
        // the app's SSL factory, a client without interceptors, and the stored sign-in token as
        // Authorization, or an empty one if none is stored.
        Context context = RuntimeEnvironment.getApplication();
        OkHttpClient client = RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(context));
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(context.getString(R.string.server_url) + "/mswaV1/" + endpoint)
                .header("Authorization", PrefToken.readString(context, "opqntyhmtigdahjbqrnrtsadwto", "")).post(form.build()).build();
        // The response is closed by try-with-resources; any network or JSON failure fails the test
        // as an AssertionError.
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int serverPoint() {
        // Returns -1 when "point" is absent; a reply without "result" throws instead.
        return phone("getPointV1.json").optJSONObject("result").optInt("point", -1);
    }

    /** The server's point ledger of the (only) user: "type point info" per entry. */
    @SuppressWarnings("unchecked")
    static String ledger() {
        // Takes the last user in the server's list, the one this test signed up; entries print as
        // "type point info" with a null info as "null", and List.toString gives "[]" for none.
        try {
            Field users = StandInServer.class.getDeclaredField("users");
            users.setAccessible(true);
            List<?> all = (List<?>) users.get(null);
            Object user = all.get(all.size() - 1);
            Field ledger = user.getClass().getDeclaredField("ledger");
            ledger.setAccessible(true);
            List<String> out = new ArrayList<>();
            for (Map<String, Object> e : (List<Map<String, Object>>) ledger.get(user)) {
                out.add(e.get("type") + " " + e.get("point") + " " + e.get("info"));
            }
            return out.toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
