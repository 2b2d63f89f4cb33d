package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalia.twozerotwo.activity.com.WebViewActivity;
import com.evvalia.twozerotwo.activity.megaphone.MegaphoneFilterActivity;
import com.evvalia.twozerotwo.activity.more.BlockUserActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.GoodsActivity;
import com.evvalia.twozerotwo.activity.more.MyMegaphoneActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.dialog.NoticeDialog;
import com.evvalia.twozerotwo.com.dialog.PremiumInfoDialog;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefNotice;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.pref.store.StoreM;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/** Issue 15: the megaphone board. */
@RunWith(RobolectricTestRunner.class)
public class MegaphoneTest {

    private static final String MALE = "10", FEMALE = "20";

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    // ---- jobs ----

    @Test
    public void browseShowsPagesRecommendedBannerAndNotice() {
        String other = AccountSteps.otherUser("poster@example.com", FEMALE);
        AccountSteps.request(other, "rewardPoint.json", "type", "VIEW_ADS_C", "point", "3000");
        AccountSteps.request(other, "saveMegaphoneV3.json", "content", "pick me", "country_code", "KR", "local", "Seoul",
                "age", "25", "gender", FEMALE, "recom", "1", "point_type", "MEGAPHONE_RECOM_P", "point", "3000");
        for (int i = 1; i <= 20; i++) {
            post(other, "post " + i, "Seoul", FEMALE);
        }
        SubMainActivity home = AccountSteps.signUp("browse@example.com", MALE);
        boardFrames();
        tap(home.findViewById(R.id.tv_sub_main_tab_megaphone));

        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        WebView page = notice.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("country=KR"));
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        tap(notice.findViewById(R.id.ivBack));
        assertFalse(notice.isShowing());

        // the first page: the recommended one, tagged, then the newest 20
        until(() -> row(home, "post 20") != null);
        List<String> rows = rows(home);
        assertEquals("#megaphone #Seoul #Female #25 #Not_verified pick me", rows.get(0));
        assertEquals("#Seoul #Female #25 #Not_verified post 20", rows.get(1));
        // the banner turns through the recommended one and an info entry
        List<String> banner = new ArrayList<>();
        for (int i = 0; i < 30 && banner.size() < 2; i++) {
            String shown = ((TextView) home.findViewById(R.id.megaphone_promotion_msg_tv)).getText().toString();
            if (!banner.contains(shown)) banner.add(shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(banner.toString(), banner.contains("pick me"));
        // scrolling to the end brings the next page
        RecyclerView list = home.findViewById(R.id.magaphone_recyclerview);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        until(() -> list.getAdapter().getItemCount() == 24);
        list.scrollToPosition(23);
        frames();
        rows = rows(home);
        assertEquals("#Seoul #Female #25 #Not_verified pick me", rows.get(rows.size() - 1));
    }

    @Test
    public void filterReloadsBoardWithChosenRegion() {
        String other = AccountSteps.otherUser("filtered@example.com", FEMALE);
        post(other, "from busan", "Busan", FEMALE);
        post(other, "from seoul", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("filter@example.com", MALE);
        verify(home);
        openBoard(home);
        assertEquals("#Seoul #Female #25 #Not_verified from seoul", rows(home).get(0));

        menu(home, 202);
        MegaphoneFilterActivity filter = AccountSteps.start(MegaphoneFilterActivity.class);
        until(() -> keyword(filter, "#Busan") != null);
        assertNotNull(keyword(filter, "#60_79"));
        tap(keyword(filter, "#Busan"));
        menu(filter, 100);
        assertTrue(filter.isFinishing());
        shadowOf(home).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        until(() -> rows(home).get(0).startsWith("#filter "));
        assertEquals("#filter #Busan #Female #25 #Not_verified from busan", rows(home).get(0));
        assertEquals(1, rows(home).stream().filter(r -> r.startsWith("#filter")).count());
    }

    @Test
    public void replySendsRequestAndCountsIt() {
        String other = AccountSteps.otherUser("replied@example.com", FEMALE);
        int no = post(other, "talk to me", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("reply@example.com", MALE);
        verify(home);
        openBoard(home);

        tap(row(home, "talk to me"));
        assertTrue(dialog(home).contains("talk to me"));
        assertTrue(dialog(home).contains(home.getString(R.string.hk_dialog_reply_count, 0, 3)));
        ((EditText) home.findViewById(R.id.hk_dialog_input)).setText("hello from me");
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> home.getString(R.string.send_megaphone_reply_complete_msg).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> rows(home).get(0).equals("#Seoul #Female #25 #Not_verified #1 replies talk to me"));
        JSONObject sent = AccountSteps.request(other, "getReadListInfoV3.json").optJSONObject("result").optJSONArray("list").optJSONObject(0);
        assertEquals(210, sent.optInt("send_type"));
        assertEquals(no, sent.optInt("megaphone_no"));
        assertEquals("hello from me", sent.optString("msg"));
    }

    @Test
    public void reportMegaphoneWithReason() {
        String other = AccountSteps.otherUser("rude@example.com", FEMALE);
        post(other, "rude words", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("report@example.com", MALE);
        openBoard(home);

        tap(row(home, "rude words").findViewById(R.id.item_1_2_megaphone_menu_ll));
        System.out.println("DBG0 " + dialog(home));
        AccountSteps.pickRow(home, 0);
        System.out.println("DBG1 " + dialog(home));
        for (int i = 0; i < 5; i++) { frames(); System.out.println("DBG2 " + dialog(home)); }
        assertTrue(dialog(home).contains("rude words"));
        ((EditText) home.findViewById(R.id.hk_dialog_input)).setText("spam");
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> home.getString(R.string.common_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(row(home, home.getString(R.string.report_handle_limit_content)));
        assertNull(row(home, "rude words"));
        JSONObject report = AccountSteps.request(other, "getReportFullInfoV2.json").optJSONObject("result").optJSONArray("dt_list").optJSONObject(0);
        assertEquals(300, report.optInt("report_type"));
        assertEquals("spam", report.optString("admin_reason"));
    }

    @Test
    public void blockAuthor() {
        String other = AccountSteps.otherUser("pest@example.com", FEMALE);
        post(other, "annoying", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("block@example.com", MALE);
        openBoard(home);

        tap(row(home, "annoying").findViewById(R.id.item_1_2_megaphone_menu_ll));
        AccountSteps.pickRow(home, 1);
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> home.getString(R.string.block_user_limit_content).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(home, "annoying"));
        JSONArray blocked = phone("getBlockUserList.json").optJSONArray("resultList");
        assertEquals(1, blocked.length());
        assertEquals(other, String.valueOf(blocked.optJSONObject(0).optInt("blocked_ids")));
    }

    @Test
    public void specialItemsDoWhatTheirTypeSays() {
        post(AccountSteps.otherUser("any@example.com", FEMALE), "plain", "Seoul", FEMALE);
        AccountSteps.signUp("special@example.com", MALE);
        String url = "https://localhost:18443/goods/premium";
        String[][] items = {{"120", url}, {"121", url}, {"130", "021234567"}, {"601", ""}};
        for (String[] item : items) {
            StandInServer.MEGAPHONE_ADS.clear();
            StandInServer.MEGAPHONE_ADS.add(Map.of("type", Integer.parseInt(item[0]), "view_type", 30, "title", "item " + item[0],
                    "content", "tap me", "url", item[1]));
            // each time the user opens the home screen again
            ActivityController<SubMainActivity> again = Robolectric.buildActivity(SubMainActivity.class).setup();
            SubMainActivity board = again.get();
            openBoard(board);
            tap(row(board, "item " + item[0]));
            Intent next = AppTestSupport.nextStarted(5000);
            switch (item[0]) {
                case "120":
                    assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
                    assertEquals(url, next.getStringExtra(WebViewActivity.INTENT_KEY_URL_S));
                    break;
                case "121":
                    assertEquals(Intent.ACTION_VIEW, next.getAction());
                    assertEquals(url, next.getDataString());
                    break;
                case "130":
                    assertEquals(Intent.ACTION_DIAL, next.getAction());
                    assertEquals("tel:021234567", next.getDataString());
                    break;
                default:
                    assertEquals(GoodsActivity.class.getName(), next.getComponent().getClassName());
            }
            again.pause().stop().destroy();
        }
    }

    @Test
    public void registerFromChargingThenOnBoard() {
        SubMainActivity home = AccountSteps.signUp("register@example.com", MALE);
        verify(home);
        ChargingActivity charging = openCharging(home);
        tap(charging.findViewById(R.id.cl_megaphone));
        until(() -> charging.findViewById(R.id.hk_dialog_input) != null);
        ((EditText) charging.findViewById(R.id.hk_dialog_input)).setText("my first megaphone");
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> dialog(charging).contains(charging.getString(R.string.registered_megaphone)));
        assertTrue(SubMainActivity.limitRegMegaphone);
        assertEquals("1,000", ((TextView) charging.findViewById(R.id.tv_point)).getText().toString());
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        charging.finish();

        openBoard(home);
        assertEquals("#Seoul #Male #25 #Verified my first megaphone", rows(home).get(0));
    }

    @Test
    public void myMegaphonesListAndDeleteAfterADay() {
        SubMainActivity home = AccountSteps.signUp("mine@example.com", MALE);
        register("old news");
        StandInServer.elapsed += 25 * 3600_000L;
        MyMegaphoneActivity mine = openMine(home);
        until(() -> AppTestSupport.texts(mine).contains("old news"));

        tap(mine.findViewById(R.id.iBtnDelete));
        until(() -> dialog(mine).contains(mine.getString(R.string.megaphone_delete_question)));
        tap(mine.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> AppTestSupport.texts(mine).contains(mine.getString(R.string.megaphone_status_delete)));
        assertEquals(View.GONE, mine.findViewById(R.id.iBtnDelete).getVisibility());
        assertEquals("U", phone("getMyMegaphoneListV2.json").optJSONObject("result").optJSONArray("list").optJSONObject(0).optString("approval"));
    }

    // ---- steps ----

    /** Lets the app run, its clock moving on, until the condition holds; fails after 15 s. */
    static void until(BooleanSupplier condition) {
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * The board's banner animates for ever; from here on frames come only as the clock moves (until, frames),
     * as on a phone, instead of each frame moving the clock at once.
     */
    static void boardFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the app run for a second of its clock (a few frames of layout and drawing). */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The megaphone tab opened (its notice popup closed with back), once its first page has come. */
    static void openBoard(SubMainActivity home) {
        boardFrames();
        tap(home.findViewById(R.id.tv_sub_main_tab_megaphone));
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice instanceof NoticeDialog && notice.isShowing()) {
            notice.onBackPressed();
        }
        until(() -> home.findViewById(R.id.wait_progressBar).getVisibility() != View.VISIBLE);
        frames();
    }

    /**
     * The user's phone number verified (issue 18's job, here the request its last step sends), then the auth
     * centre opened from the menu, which loads the verified state.
     */
    static void verify(SubMainActivity home) {
        phone("saveMyAuthInfoV3.json", "country_code", "KR", "country_phone_code", "82", "phone_no", "01012345678");
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_auth));
        AuthCenterActivity auth = AccountSteps.start(AuthCenterActivity.class);
        until(() -> StoreM.getInt(auth, "lxlcjppbxrgzjgyouseiuowffey", 0) == 1);
        auth.finish();
    }

    static ChargingActivity openCharging(SubMainActivity home) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_charging));
        ChargingActivity charging = AccountSteps.start(ChargingActivity.class);
        until(() -> ((TextView) charging.findViewById(R.id.tv_point)).getText().length() > 0);
        return charging;
    }

    static MyMegaphoneActivity openMine(SubMainActivity home) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_my_megaphone));
        return AccountSteps.start(MyMegaphoneActivity.class);
    }

    /** A megaphone this phone's app registers (the request of ChargingActivity); its number. */
    static int register(String content) {
        return phone("saveMegaphoneV3.json", "type", "200", "content", content, "country_code", "KR", "local", "Seoul", "age", "25",
                "gender", MALE, "recom", "0", "e_point", "1000").optJSONObject("result").optInt("no");
    }

    /** Another user's megaphone, registered as that user's app does; its number. */
    static int post(String ids, String content, String local, String gender) {
        return AccountSteps.request(ids, "saveMegaphoneV3.json", "type", "200", "content", content, "country_code", "KR", "local", local,
                "age", "25", "gender", gender, "recom", "0").optJSONObject("result").optInt("no");
    }

    /** Selects the toolbar menu item of the screen, as a tap on it does. */
    static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        frames();
    }

    /** The texts of the dialog shown on the screen (the app's HkDialog), joined by new lines; "" when none. */
    static String dialog(Activity activity) {
        View shown = activity.findViewById(R.id.dialogplus_outmost_container);
        List<String> texts = new ArrayList<>();
        if (shown != null) collect(shown, texts);
        return String.join("\n", texts);
    }

    static View keyword(Activity filter, String text) {
        ViewGroup keywords = filter.findViewById(R.id.fl_keyword_list);
        for (int i = 0; i < keywords.getChildCount(); i++) {
            if (((TextView) keywords.getChildAt(i)).getText().toString().equals(text)) return keywords.getChildAt(i);
        }
        return null;
    }

    /** The texts of each shown board row, joined by spaces, top down. */
    static List<String> rows(Activity home) {
        RecyclerView list = home.findViewById(R.id.magaphone_recyclerview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (!texts.isEmpty()) out.add(String.join(" ", texts));
        }
        return out;
    }

    /** The shown board row whose texts contain text, or null. */
    static View row(Activity home, String text) {
        RecyclerView list = home.findViewById(R.id.magaphone_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (String.join(" ", texts).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** A request this phone's app sends with its sign-in; the server's answer. */
    static JSONObject phone(String endpoint, String... params) {
        Context context = RuntimeEnvironment.getApplication();
        OkHttpClient client = RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(context));
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(context.getString(R.string.server_url) + "/mswaV1/" + endpoint)
                .header("Authorization", PrefToken.readString(context, "opqntyhmtigdahjbqrnrtsadwto", "")).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
