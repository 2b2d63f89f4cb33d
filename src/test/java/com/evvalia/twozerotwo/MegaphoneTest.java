/*
 * End-to-end Robolectric tests of the megaphone board, run against a local server: each test
 * creates accounts and megaphones with direct HTTP requests, then taps through SubMainActivity and
 * the screens it opens, and checks both what the views show and what the server stored. The
 * helpers at the end do the shared work. until and frames move the main looper's clock. openBoard,
 * verify, openCharging and openMine navigate. rows, row, dialog and keyword read texts out of the
 * view tree through collect. phone and send post form requests with the app's own OkHttp setup and
 * stored sign-in token. Some tests also change server-side static state
 * (StandInServer.MEGAPHONE_ADS, StandInServer.elapsed) before the app asks for it.
 */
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
import android.widget.CheckBox;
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
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.pref.store.StoreM;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/** The megaphone board. */
@RunWith(RobolectricTestRunner.class)
public class MegaphoneTest {

    /**
     * Gender codes sent as request fields and handed to the account helpers; the board shows them
     * as the #Male and #Female tags, and the female-to-female reply rule depends on them.
     */
    private static final String MALE = "10", FEMALE = "20";

    @Before
    public void setUp() {
        // Every test signs up and posts through the server, so it is started before each test
        // rather than once per class.
        AppTestSupport.startServer();
    }

    // ---- jobs ----

    @Test
    public void theNoticeShowsAgainOnceTwiceItsCountInDaysHavePassed() {
        SubMainActivity home = AccountSteps.signUp("notice@example.com", MALE);
        // Seeds PrefNotice as though the notice had been seen: 1 under the first key, and under
        // the second a time three days back (3 × 24 × 60 × 60 × 1000 = 259,200,000 ms before now),
        // so opening the tab must show the notice again.
        PrefNotice.getPreferences(home).edit().putInt("tzknwyfeqegrmsdwuwwrkesjbej", 1)
                .putLong("ecjzyajroxmtvfejfxeejqvfdtk", TimeUtil.getCurTimeInMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        tap(home.findViewById(R.id.tv_sub_main_tab_megaphone));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof NoticeDialog && notice.isShowing());
        // Closes the notice so that no popup stays open when the test ends.
        notice.onBackPressed();
    }

    @Test
    public void browseShowsPagesRecommendedBannerAndNotice() {
        String other = AccountSteps.otherUser("poster@example.com", FEMALE);
        // Gives the poster exactly the 3000 points that the recommended megaphone on the next line
        // spends (recom 1, point 3000).
        AccountSteps.request(other, "rewardPoint.json", "type", "VIEW_ADS_C", "point", "3000");
        AccountSteps.request(other, "saveMegaphoneV3.json", "content", "pick me", "country_code", "KR", "local", "Seoul",
                "age", "25", "gender", FEMALE, "recom", "1", "point_type", "MEGAPHONE_RECOM_P", "point", "3000");
        // Twenty plain posts after the recommended one, so that the first page is full and
        // scrolling to the end has a further page to fetch.
        for (int i = 1; i <= 20; i++) {
            post(other, "post " + i, "Seoul", FEMALE);
        }
        SubMainActivity home = AccountSteps.signUp("browse@example.com", MALE);
        tap(home.findViewById(R.id.tv_sub_main_tab_megaphone));

        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        WebView page = notice.findViewById(R.id.webView);
        // The notice page is asked for with the user's country, KR here, in its query.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("country=KR"));
        // The shadow WebView loads nothing, so the page-finished callback is fired by hand with
        // the URL that was asked for, as a real load would do.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        tap(notice.findViewById(R.id.ivBack));
        assertFalse(notice.isShowing());
        // Closing the notice stores a count of 1 under the key that the notice test seeds.
        assertEquals(1, PrefNotice.getPreferences(home).getInt("tzknwyfeqegrmsdwuwwrkesjbej", 0));

        // the first page: the recommended one, tagged, then the newest 20
        until(() -> row(home, "post 20") != null);
        // Rows are read only once the newest post is laid out; before that, the first page may not
        // have arrived.
        List<String> rows = rows(home);
        assertEquals("#megaphone #Seoul #Female #25 #Not_verified pick me", rows.get(0));
        assertEquals("#Seoul #Female #25 #Not_verified post 20", rows.get(1));
        // the banner turns through the recommended one and an info entry
        List<String> banner = new ArrayList<>();
        // Samples the banner text once per second of clock, at most 30 times, and stops once two
        // different texts have been seen.
        for (int i = 0; i < 30 && banner.size() < 2; i++) {
            String shown = ((TextView) home.findViewById(R.id.megaphone_promotion_msg_tv)).getText().toString();
            if (!banner.contains(shown)) banner.add(shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(banner.toString(), banner.contains("pick me"));
        // scrolling to the end brings the next page
        RecyclerView list = home.findViewById(R.id.magaphone_recyclerview);
        // Scrolling to the last row makes the board fetch the next page; the test then waits until
        // the adapter holds 24 items.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        until(() -> list.getAdapter().getItemCount() == 24);
        list.scrollToPosition(23);
        frames();
        rows = rows(home);
        // On the next page "pick me" comes back as a plain post among the older ones, without its
        // #megaphone tag.
        assertEquals("#Seoul #Female #25 #Not_verified pick me", rows.get(rows.size() - 1));
    }

    @Test
    public void filterReloadsBoardWithChosenRegion() {
        String other = AccountSteps.otherUser("filtered@example.com", FEMALE);
        post(other, "from busan", "Busan", FEMALE);
        post(other, "from seoul", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("filter@example.com", MALE);
        // The user's phone is verified first, so that the filter action leads to the filter
        // screen.
        verify(home);
        openBoard(home);
        // With no filter, the newest post, from Seoul, is the first row.
        assertEquals("#Seoul #Female #25 #Not_verified from seoul", rows(home).get(0));

        // Menu item 202 is followed by picking up the MegaphoneFilterActivity that the app
        // started.
        menu(home, 202);
        MegaphoneFilterActivity filter = AccountSteps.start(MegaphoneFilterActivity.class);
        until(() -> keyword(filter, "#Busan") != null);
        // The keyword list also holds age ranges, not only regions.
        assertNotNull(keyword(filter, "#60_79"));
        tap(keyword(filter, "#Busan"));
        // Item 100 on the filter screen confirms the choice, and it finishes only because one
        // keyword is chosen.
        menu(filter, 100);
        assertTrue(filter.isFinishing());
        // The filter's result is handed back to the board by hand, since the test's activities
        // don't pass results to each other.
        shadowOf(home).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        until(() -> !rows(home).isEmpty() && rows(home).get(0).startsWith("#filter "));
        assertEquals("#filter #Busan #Female #25 #Not_verified from busan", rows(home).get(0));
        // Only the Busan post is tagged #filter; the Seoul post does not match the chosen region.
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
        // The reply dialog shows the reply count as 0 of 3 before anything is sent.
        assertTrue(dialog(home).contains(home.getString(R.string.hk_dialog_reply_count, 0, 3)));
        ((EditText) home.findViewById(R.id.hk_dialog_input)).setText("hello from me");
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> home.getString(R.string.send_megaphone_reply_complete_msg).equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the row is redrawn with its reply count, "#1 replies".
        until(() -> rows(home).get(0).equals("#Seoul #Female #25 #Not_verified #1 replies talk to me"));
        // The reply is checked on the author's side: the first entry of her read list must carry
        // send type 210, the megaphone's number and the text typed.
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

        // Opens the row's own menu; option 0 of the list that follows is the report.
        tap(row(home, "rude words").findViewById(R.id.item_1_2_megaphone_menu_ll));
        AccountSteps.pickRow(home, 0);
        assertTrue(dialog(home).contains("rude words"));
        ((EditText) home.findViewById(R.id.hk_dialog_input)).setText("spam");
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> home.getString(R.string.common_success).equals(ShadowToast.getTextOfLatestToast()));
        // A reported megaphone disappears from the board and a notice text takes its row.
        assertNotNull(row(home, home.getString(R.string.report_handle_limit_content)));
        assertNull(row(home, "rude words"));
        // The server holds the report with report type 300, and the typed reason as admin_reason.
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
        // Option 1 of the row menu blocks the author; the positive button confirms it.
        AccountSteps.pickRow(home, 1);
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> home.getString(R.string.block_user_limit_content).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(home, "annoying"));
        JSONArray blocked = phone("getBlockUserList.json").optJSONArray("resultList");
        assertEquals(1, blocked.length());
        // The block list holds only the author, whose ids are compared as text.
        assertEquals(other, String.valueOf(blocked.optJSONObject(0).optInt("blocked_ids")));
    }

    @Test
    public void specialItemsDoWhatTheirTypeSays() {
        String other = AccountSteps.otherUser("any@example.com", FEMALE);
        // 61 posts give the board enough pages to load a new one for each of the four items below.
        for (int i = 0; i < 61; i++) {
            post(other, "plain " + i, "Seoul", FEMALE);
        }
        SubMainActivity home = AccountSteps.signUp("special@example.com", MALE);
        String url = "https://localhost:18443/goods/premium";
        // Item type and url: 120 opens the app's WebViewActivity, 121 an ACTION_VIEW intent, 130 a
        // dial intent for the number, and 601 GoodsActivity. The expected outcomes in the switch
        // show this mapping.
        String[][] items = {{"120", url}, {"121", url}, {"130", "021234567"}, {"601", ""}};
        RecyclerView list = null;
        for (String[] item : items) {
            // the operator's item of the next page the board loads heads that page
            StandInServer.MEGAPHONE_ADS.clear();
            StandInServer.MEGAPHONE_ADS.add(Map.of("type", Integer.parseInt(item[0]), "view_type", 30, "title", "item " + item[0],
                    "content", "tap me", "url", item[1]));
            // On the first pass the item is sought from position 1 of the freshly opened board;
            // later passes start at the old item count, where the new page begins.
            int first = 1;
            if (list == null) {
                openBoard(home);
                list = home.findViewById(R.id.magaphone_recyclerview);
            } else {
                first = list.getAdapter().getItemCount();
                // Scrolling to the last row loads the next page, which holds the item just queued.
                list.scrollToPosition(first - 1);
                // Copies into effectively final locals, since the lambda can't capture list or
                // first, which are reassigned.
                RecyclerView shown = list;
                int rows = first;
                until(() -> shown.getAdapter().getItemCount() > rows);
            }
            list.scrollToPosition(first);
            until(() -> row(home, "item " + item[0]) != null);
            tap(row(home, "item " + item[0]));
            // Waits up to 5000 ms for the intent that the tap started.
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
        }
    }

    @Test
    public void registerFromChargingThenOnBoard() {
        SubMainActivity home = AccountSteps.signUp("register@example.com", MALE);
        verify(home);
        ChargingActivity charging = openCharging(home);
        tap(charging.findViewById(R.id.cl_megaphone));
        // The registration dialog appears only after the app's checks finish, so the input field
        // is polled for.
        until(() -> charging.findViewById(R.id.hk_dialog_input) != null);
        ((EditText) charging.findViewById(R.id.hk_dialog_input)).setText("my first megaphone");
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> dialog(charging).contains(charging.getString(R.string.registered_megaphone)));
        // Registering sets SubMainActivity's static limitRegMegaphone flag.
        assertTrue(SubMainActivity.limitRegMegaphone);
        // The user started with no points and gets 1,000 back for the first megaphone, shown with
        // a thousands separator.
        assertEquals("1,000", ((TextView) charging.findViewById(R.id.tv_point)).getText().toString());
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        // The charging screen is closed so that the board opens from the home screen.
        charging.finish();

        openBoard(home);
        // The user's own megaphone carries #Male, from the sign-up, and #Verified, from verify.
        assertEquals("#Seoul #Male #25 #Verified my first megaphone", rows(home).get(0));
    }

    @Test
    public void myMegaphonesListAndDeleteAfterADay() {
        SubMainActivity home = AccountSteps.signUp("mine@example.com", MALE);
        register("old news");
        // Moves the server's clock 25 hours (90,000,000 ms) ahead, past the one day a megaphone
        // must stay before it can be deleted.
        StandInServer.elapsed += 25 * 3600_000L;
        MyMegaphoneActivity mine = openMine(home);
        until(() -> AppTestSupport.texts(mine).contains("old news"));

        tap(mine.findViewById(R.id.iBtnDelete));
        until(() -> dialog(mine).contains(mine.getString(R.string.megaphone_delete_question)));
        tap(mine.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> AppTestSupport.texts(mine).contains(mine.getString(R.string.megaphone_status_delete)));
        // A deleted megaphone shows the delete status and loses its delete button.
        assertEquals(View.GONE, mine.findViewById(R.id.iBtnDelete).getVisibility());
        // The server marks the deleted megaphone with approval "U".
        assertEquals("U", phone("getMyMegaphoneListV2.json").optJSONObject("result").optJSONArray("list").optJSONObject(0).optString("approval"));
    }

    // ---- rules ----

    @Test
    public void replyNeedsVerifiedPhoneRefusesOwnMegaphoneAndEmptyText() {
        String other = AccountSteps.otherUser("hi@example.com", FEMALE);
        post(other, "say hi", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("unverified@example.com", MALE);
        register("my own");
        openBoard(home);

        // in Korea an unverified user is sent to the auth centre first; coming back reloads the board
        tap(row(home, "say hi"));
        // The unverified user gets a message dialog with no text field.
        assertNull(home.findViewById(R.id.hk_dialog_input));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        // The phone is verified on the server before the auth centre opens and loads the new
        // state.
        phone("saveMyAuthInfoV3.json", "country_code", "KR", "country_phone_code", "82", "phone_no", "01012345678");
        AuthCenterActivity auth = AccountSteps.start(AuthCenterActivity.class);
        until(() -> StoreM.getInt(auth, "lxlcjppbxrgzjgyouseiuowffey", 0) == 1);
        auth.finish();
        // Coming back from the auth centre with RESULT_CANCELED still reloads the board, so the
        // rows are awaited again.
        shadowOf(home).receiveResult(auth.getIntent(), Activity.RESULT_CANCELED, null);
        frames();
        until(() -> row(home, "say hi") != null);

        tap(row(home, "my own"));
        // Tapping one's own megaphone gives the megaphone_childme_content message instead of a
        // reply dialog.
        assertTrue(dialog(home).contains(home.getString(R.string.megaphone_childme_content)));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));

        tap(row(home, "say hi"));
        // The reply dialog's positive button is tapped with the field left empty; the dialog stays
        // open with its input.
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        frames();
        assertNotNull(home.findViewById(R.id.hk_dialog_input));
        // Neither refused attempt reached the author.
        assertEquals(0, AccountSteps.request(other, "getReadListInfoV3.json").optJSONObject("result").optJSONArray("list").length());
    }

    @Test
    public void femaleCannotReplyToFemale() {
        post(AccountSteps.otherUser("her@example.com", FEMALE), "ladies", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("she@example.com", FEMALE);
        verify(home);
        openBoard(home);
        tap(row(home, "ladies"));
        // A female user replying to a female author gets the GM0673 message and no input field.
        assertTrue(dialog(home).contains(home.getString(R.string.GM0673)));
        assertNull(home.findViewById(R.id.hk_dialog_input));
    }

    @Test
    public void rejoinedUserCannotReplyYet() {
        // an account this phone had before
        String before = AccountSteps.otherUser("before@example.com", MALE);
        // Ties an earlier account to this device's id through its push registration, so the
        // sign-up below comes from a device that already had an account.
        AccountSteps.request(before, "saveFCM.json", "reg_no", "before-push", "device_id", DeviceInfo.deviceID(RuntimeEnvironment.getApplication()));
        post(AccountSteps.otherUser("there@example.com", FEMALE), "hello all", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("again@example.com", MALE);
        verify(home);
        openBoard(home);
        tap(row(home, "hello all"));
        // The refusal dialog opens with the memu_16 text once the app has looked up the device.
        until(() -> dialog(home).startsWith(home.getString(R.string.memu_16)));
        assertNull(home.findViewById(R.id.hk_dialog_input));
        // The refusal also sets this boolean under that key in StoreM.
        assertTrue(StoreM.getBoolean(home, "ugmzaqnxdogfnxkkibcqdgvpeti", false));
    }

    @Test
    public void replyLimitOffersMoreRepliesForPoints() {
        String other = AccountSteps.otherUser("popular@example.com", FEMALE);
        int no = post(other, "reply to me", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("chatty@example.com", MALE);
        verify(home);
        // Three replies sent directly to the same megaphone, send type 210; this reaches the 3
        // shown as the limit in the reply dialog.
        for (int i = 0; i < 3; i++) {
            phone("sendMsgV2.json", "to_ids", other, "msg", "reply " + i, "send_type", "210", "megaphone_no", String.valueOf(no));
        }
        openBoard(home);
        tap(row(home, "reply to me"));
        // At the limit the app offers more replies for points (CM0318), then asks to confirm
        // (CM0664).
        until(() -> dialog(home).startsWith(home.getString(R.string.CM0318)));
        assertNull(home.findViewById(R.id.hk_dialog_input));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> dialog(home).startsWith(home.getString(R.string.CM0664)));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        assertEquals(home.getString(R.string.GM0711), ShadowToast.getTextOfLatestToast());
        // With no points to spend, confirming shows the GM0711 toast and starts ChargingActivity.
        assertEquals(ChargingActivity.class.getName(), AppTestSupport.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void ownMegaphoneCannotBeReportedOrBlockedAndAReportIsTakenOnce() {
        String other = AccountSteps.otherUser("twice@example.com", FEMALE);
        int no = post(other, "report me", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("strict@example.com", MALE);
        register("mine here");
        // A first report is sent directly, so that the one made through the app is a duplicate.
        phone("reportMegaphoneV2.json", "country_code", "KR", "reason", "first", "no", String.valueOf(no));
        openBoard(home);

        // Actions 0 and 1 of the row menu, report and block, are both refused on one's own
        // megaphone.
        for (int action = 0; action < 2; action++) {
            tap(row(home, "mine here").findViewById(R.id.item_1_2_megaphone_menu_ll));
            AccountSteps.pickRow(home, action);
            assertTrue(dialog(home).contains(home.getString(R.string.block_user_inyourself_reply_content)));
            tap(home.findViewById(R.id.hk_dialog_btn_positive));
        }
        // The refused block left the block list empty.
        assertEquals(0, phone("getBlockUserList.json").optJSONArray("resultList").length());

        tap(row(home, "report me").findViewById(R.id.item_1_2_megaphone_menu_ll));
        AccountSteps.pickRow(home, 0);
        ((EditText) home.findViewById(R.id.hk_dialog_input)).setText("second");
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> home.getString(R.string.megaphone_report_fail_duplication).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(row(home, "report me"));
        // The duplicate report is not stored: the author still has one report, and the row stays
        // on the board.
        assertEquals(1, AccountSteps.request(other, "getReportFullInfoV2.json").optJSONObject("result").optJSONArray("dt_list").length());
    }

    @Test
    public void blockAtTheLimitOffersBlockListOrPremium() {
        String other = AccountSteps.otherUser("last@example.com", FEMALE);
        post(other, "one too many", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("blocker@example.com", MALE);
        // 30 users blocked before, from chats (the requests the app sends for it)
        OkHttpClient client = client();
        for (int i = 0; i < 30; i++) {
            // Sign-in token of three dot-separated parts: a fixed first part, the base64url JSON
            // payload carrying user_id "blocked" plus i, and an empty last part.
            String token = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"user_id\":\"blocked" + i + "\"}").getBytes()) + ".";
            // Creates the account without an Authorization header; its ids come back in the
            // answer.
            JSONObject made = send(client, null, "ms1/createUserV2.json", "oauth_type", "E", "f_id_token", token, "device_id", "phone" + i);
            // Blocks each new account with the home user's stored token, as the chat screen's
            // request does, reaching 30 blocks.
            send(client, PrefToken.readString(home, "opqntyhmtigdahjbqrnrtsadwto", ""), "mswaV1/blockUserByMsg.json",
                    "blocked_ids", String.valueOf(made.optJSONObject("result").optInt("ids")));
        }
        openBoard(home);

        // The limit dialog is reached twice, once for its positive button and once for its neutral
        // one.
        for (int button : new int[]{R.id.hk_dialog_btn_positive, R.id.hk_dialog_btn_neutral}) {
            tap(row(home, "one too many").findViewById(R.id.item_1_2_megaphone_menu_ll));
            AccountSteps.pickRow(home, 1);
            tap(home.findViewById(R.id.hk_dialog_btn_positive));
            until(() -> dialog(home).contains(home.getString(R.string.block_user_limit_notice)));
            tap(home.findViewById(button));
        }
        // Between them the two buttons open BlockUserActivity and show PremiumInfoDialog.
        assertEquals(BlockUserActivity.class.getName(), AppTestSupport.nextStarted(5000).getComponent().getClassName());
        until(() -> ShadowDialog.getLatestDialog() instanceof PremiumInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        // Neither choice blocked a 31st user.
        assertEquals(30, phone("getBlockUserList.json").optJSONArray("resultList").length());
    }

    @Test
    public void filterTakesOneToFiveKeywordsAndSaysWhenNothingMatches() throws Exception {
        post(AccountSteps.otherUser("seoulite@example.com", FEMALE), "only seoul", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("picky@example.com", MALE);
        verify(home);
        openBoard(home);
        menu(home, 202);
        MegaphoneFilterActivity filter = AccountSteps.start(MegaphoneFilterActivity.class);
        until(() -> keyword(filter, "#Ulsan") != null);
        // the keywords' box, given all the height it asks for, ends one row spacing below its last row: it
        // counts no row that isn't laid out
        frames();
        ViewGroup keywords = filter.findViewById(R.id.fl_keyword_list);
        View last = keywords.getChildAt(keywords.getChildCount() - 1);
        // Measured at its laid-out width with unlimited height, so the box reports the height its
        // rows need. With a last row ending at 300 and bottom padding 10, it must be 300 + 20 + 10
        // = 330.
        keywords.measure(View.MeasureSpec.makeMeasureSpec(keywords.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(last.getBottom() + 20 + keywords.getPaddingBottom(), keywords.getMeasuredHeight());

        menu(filter, 100);
        // Confirming with no keyword chosen only shows a toast and keeps the filter screen open.
        assertEquals(filter.getString(R.string.msg_keyword_select_one), ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        // Six cities are tapped; the sixth is refused with the five-keyword dialog.
        for (String city : new String[]{"#Busan", "#Incheon", "#Daegu", "#Daejeon", "#Gwangju", "#Ulsan"}) {
            tap(keyword(filter, city));
        }
        assertTrue(dialog(filter).contains(filter.getString(R.string.msg_keyword_max_5)));
        tap(filter.findViewById(R.id.hk_dialog_btn_positive));
        menu(filter, 100);
        assertTrue(filter.isFinishing());
        // The result intent carries the chosen keywords as a JSON array under "ja_data": exactly
        // 5.
        assertEquals(5, new JSONArray(shadowOf(filter).getResultIntent().getStringExtra("ja_data")).length());

        shadowOf(home).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // No post comes from the five chosen cities, so the board says that nothing matches.
        until(() -> home.getString(R.string.megaphone_filter_none_content).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refreshReloadsTheBoardAtMostEveryTenSeconds() {
        String other = AccountSteps.otherUser("early@example.com", FEMALE);
        post(other, "early", "Seoul", FEMALE);
        SubMainActivity home = AccountSteps.signUp("refresh@example.com", MALE);
        openBoard(home);
        // Posted after the board loaded, so it can't show before a reload.
        post(other, "late", "Seoul", FEMALE);
        assertNull(row(home, "late"));

        // Item 203 reloads the board.
        menu(home, 203);
        until(() -> row(home, "late") != null);
        menu(home, 203);
        String wait = home.getResources().getString(R.string.megaphonefragmentupdatetime);
        // A second reload within ten seconds is refused. The first line of the dialog must match
        // the wait message with %d as 10, 9 or 8, since until and frames have moved the clock on;
        // dots are escaped for the regex.
        assertTrue(dialog(home), dialog(home).split("\n")[0].matches(wait.replace("%d", "(10|9|8)").replace(".", "\\.")));
    }

    @Test
    public void recommendedMegaphoneNeedsPointsAndHeadsTheBoard() {
        SubMainActivity home = AccountSteps.signUp("promoter@example.com", MALE);
        verify(home);
        ChargingActivity charging = openCharging(home);
        tap(charging.findViewById(R.id.cl_megaphone));
        until(() -> charging.findViewById(R.id.hk_dialog_input) != null);
        ((EditText) charging.findViewById(R.id.hk_dialog_input)).setText("look at me");
        tap(charging.findViewById(R.id.hk_dialog_checkbox));
        // Ticking the recommend option asks to confirm the 3,000-point cost.
        until(() -> dialog(charging).contains(charging.getString(R.string.check_required_exp_point_for_megaphone_recom_message, "3,000")));
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        // too few points: the text comes back without the option
        until(() -> charging.findViewById(R.id.hk_dialog_input) != null);
        assertEquals(charging.getString(R.string.add_point_not_enough_message), ShadowToast.getTextOfLatestToast());
        assertEquals("look at me", ((EditText) charging.findViewById(R.id.hk_dialog_input)).getText().toString());
        // With too few points the text is kept but the option is unticked again.
        assertFalse(((CheckBox) charging.findViewById(R.id.hk_dialog_checkbox)).isChecked());

        // after an ad video earned 3,000 points (the request the app sends for it)
        phone("rewardPoint.json", "type", "VIEW_ADS_C", "point", "3000", "limit_type", "VIEW_ADS", "nlc", "1");
        // Item 100 refreshes the charging screen, which then shows the new balance.
        menu(charging, 100);
        until(() -> "3,000".equals(((TextView) charging.findViewById(R.id.tv_point)).getText().toString()));
        tap(charging.findViewById(R.id.hk_dialog_checkbox));
        until(() -> dialog(charging).contains(charging.getString(R.string.check_required_exp_point_for_megaphone_recom_message, "3,000")));
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> charging.findViewById(R.id.hk_dialog_checkbox) != null);
        // This time the option stays ticked.
        assertTrue(((CheckBox) charging.findViewById(R.id.hk_dialog_checkbox)).isChecked());
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> dialog(charging).contains(charging.getString(R.string.registered_megaphone)));
        // 3,000 spent, 1,000 back for the first megaphone
        assertEquals("1,000", ((TextView) charging.findViewById(R.id.tv_point)).getText().toString());
        charging.finish();

        openBoard(home);
        // The recommended megaphone heads the board with the #megaphone tag.
        assertEquals("#megaphone #Seoul #Male #25 #Verified look at me", rows(home).get(0));
    }

    @Test
    public void registeringRefusesEmptyTextAndASecondOneTheSameDay() {
        SubMainActivity home = AccountSteps.signUp("daily@example.com", MALE);
        verify(home);
        ChargingActivity charging = openCharging(home);
        tap(charging.findViewById(R.id.cl_megaphone));
        until(() -> charging.findViewById(R.id.hk_dialog_input) != null);
        ((EditText) charging.findViewById(R.id.hk_dialog_input)).setText("   ");
        // Text of spaces only is refused: the input dialog stays open.
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        assertNotNull(charging.findViewById(R.id.hk_dialog_input));
        tap(charging.findViewById(R.id.hk_dialog_btn_negative));
        // Nothing was registered.
        assertEquals(0, phone("getMyMegaphoneListV2.json").optJSONObject("result").optJSONArray("list").length());

        register("today's one");
        tap(charging.findViewById(R.id.cl_megaphone));
        String later = charging.getResources().getString(R.string.reg_megaphone_later_message);
        // A second megaphone on the same day is refused; only the message text before its %s
        // placeholder is compared.
        until(() -> dialog(charging).contains(later.substring(0, later.indexOf("%s"))));
        assertNull(charging.findViewById(R.id.hk_dialog_input));
    }

    @Test
    public void myMegaphonesEmptyThenWithinADayOffersPremiumInstead() {
        SubMainActivity home = AccountSteps.signUp("recent@example.com", MALE);
        MyMegaphoneActivity none = openMine(home);
        // With no megaphones the screen shows its error view.
        until(() -> none.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        none.finish();

        register("fresh one");
        MyMegaphoneActivity mine = openMine(home);
        until(() -> AppTestSupport.texts(mine).contains("fresh one"));
        tap(mine.findViewById(R.id.iBtnDelete));
        String after = mine.getResources().getString(R.string.megaphone_delete_r_error);
        // Deleting within a day is refused; the neutral button of that message leads to
        // PremiumInfoDialog.
        until(() -> dialog(mine).contains(after.substring(0, after.indexOf("%s"))));
        tap(mine.findViewById(R.id.hk_dialog_btn_neutral));
        until(() -> ShadowDialog.getLatestDialog() instanceof PremiumInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        // The refused delete left the megaphone with approval "A".
        assertEquals("A", phone("getMyMegaphoneListV2.json").optJSONObject("result").optJSONArray("list").optJSONObject(0).optString("approval"));
    }

    // ---- steps ----

    /** Lets the app run, its clock moving on, until the condition holds; fails after 15 s. */
    static void until(BooleanSupplier condition) {
        // Each poll runs 50 ms of the main looper's clock before checking, so delayed work and
        // timers move forward between checks.
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Lets the app run for a second of its clock (a few frames of layout and drawing). */
    static void frames() {
        // Runs every task due within one second of the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The megaphone tab opened (its notice popup closed with back), once its first page has come. One board per
     * test: Robolectric plays view animations by moving the clock, so the endless banners of two boards would
     * drive each other without end.
     */
    static void openBoard(SubMainActivity home) {
        // Reads the latest dialog, if any; a NoticeDialog is closed with back, as the notice test
        // does.
        tap(home.findViewById(R.id.tv_sub_main_tab_megaphone));
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice instanceof NoticeDialog && notice.isShowing()) {
            notice.onBackPressed();
        }
        // The first page has come once the progress bar is no longer visible.
        until(() -> home.findViewById(R.id.wait_progressBar).getVisibility() != View.VISIBLE);
        frames();
        // the rows laid out, a short page asks at once for the next: its answer too
        AppTestSupport.settle();
    }

    /**
     * The user's phone number verified (the profile job's, here the request its last step sends), then the auth
     * centre opened from the menu, which loads the verified state.
     */
    static void verify(SubMainActivity home) {
        // Same request the phone-verification step sends, with a fixed Korean number.
        phone("saveMyAuthInfoV3.json", "country_code", "KR", "country_phone_code", "82", "phone_no", "01012345678");
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_auth));
        AuthCenterActivity auth = AccountSteps.start(AuthCenterActivity.class);
        // The auth centre has loaded the verified state once this StoreM key holds 1.
        until(() -> StoreM.getInt(auth, "lxlcjppbxrgzjgyouseiuowffey", 0) == 1);
        auth.finish();
    }

    static ChargingActivity openCharging(SubMainActivity home) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_charging));
        ChargingActivity charging = AccountSteps.start(ChargingActivity.class);
        // The screen is ready once its point balance has been filled in.
        until(() -> ((TextView) charging.findViewById(R.id.tv_point)).getText().length() > 0);
        return charging;
    }

    static MyMegaphoneActivity openMine(SubMainActivity home) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_my_megaphone));
        // Returns before the list loads; callers wait for the texts they need.
        return AccountSteps.start(MyMegaphoneActivity.class);
    }

    /** A megaphone this phone's app registers (the request of ChargingActivity); its number. */
    static int register(String content) {
        // Sent with this phone's token and the fields ChargingActivity sends, e_point 1000
        // included; gives the new megaphone's number from result.no.
        return phone("saveMegaphoneV3.json", "type", "200", "content", content, "country_code", "KR", "local", "Seoul", "age", "25",
                "gender", MALE, "recom", "0", "e_point", "1000").optJSONObject("result").optInt("no");
    }

    /** Another user's megaphone, registered as that user's app does; its number. */
    static int post(String ids, String content, String local, String gender) {
        // Sent as the user with these ids, always from KR, age 25 and without recommendation, so
        // the board shows the local and gender tags given here.
        return AccountSteps.request(ids, "saveMegaphoneV3.json", "type", "200", "content", content, "country_code", "KR", "local", local,
                "age", "25", "gender", gender, "recom", "0").optJSONObject("result").optInt("no");
    }

    /** Selects the toolbar menu item of the screen, as a tap on it does. */
    static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // The selected item's work runs only when the looper moves, so a second of clock follows.
        frames();
    }

    /** The texts of the dialog shown on the screen (the app's HkDialog), joined by new lines; "" when none. */
    static String dialog(Activity activity) {
        // Only the dialog inside the given activity's views is read; a dialog in another window
        // isn't.
        View shown = activity.findViewById(R.id.dialogplus_outmost_container);
        List<String> texts = new ArrayList<>();
        if (shown != null) collect(shown, texts);
        return String.join("\n", texts);
    }

    /**
     * Exact text match. Every child of the keyword list is cast to TextView, so a child of any
     * other type would throw.
     */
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
        // Only the rows the RecyclerView has laid out are read, not the whole adapter; rows with
        // no visible text are left out.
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
            // Returns the first laid-out row whose joined texts contain the text, even as part of
            // a longer text.
            if (String.join(" ", texts).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree; visible texts are gathered depth first in child
        // order, and EditTexts and Buttons count, being TextViews.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** A request this phone's app sends with its sign-in; the server's answer. */
    static JSONObject phone(String endpoint, String... params) {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the app's stored sign-in token, "" when none, and the mswaV1/ path prefix.
        return send(client(), PrefToken.readString(context, "opqntyhmtigdahjbqrnrtsadwto", ""), "mswaV1/" + endpoint, params);
    }

    static OkHttpClient client() {
        // Uses the app's own SSL socket factory, so these requests reach the server the same way
        // the app does.
        return RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(RuntimeEnvironment.getApplication()));
    }

    static JSONObject send(OkHttpClient client, String auth, String path, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        // Params are name and value pairs; an odd count runs past the array's end.
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request.Builder request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/" + path)
                .post(form.build());
        // A null auth sends no Authorization header at all, as for account creation.
        if (auth != null) request.header("Authorization", auth);
        try (Response response = client.newCall(request.build()).execute()) {
            // The answer must be a JSON object; a network error or a body that won't parse becomes
            // an AssertionError that fails the test.
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
