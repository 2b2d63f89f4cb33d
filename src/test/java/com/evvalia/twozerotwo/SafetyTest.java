/*
 * Robolectric tests cover reporting and blocking a user from a chat, the block list, this user's
 * own reports and stops, and the bail purchase that lifts a stop. Most tests first call
 * meAndOther, which fills the other and home fields: another user's ids and this phone's home
 * screen after sign-up and Korean verification. Server state is then set up with requests as the
 * other user (request) or as this user (mine). The tests drive screens with taps, read outcomes
 * from toasts, dialog texts and started intents, and check the server's lists again. reportedTimes
 * and openReports prepare the stop state that the reports, bail and chat refusal tests check.
 */
package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.request;
import static com.evvalia.twozerotwo.AccountSteps.tap;
import static com.evvalia.twozerotwo.SafetySteps.mine;
import static com.evvalia.twozerotwo.SafetySteps.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.evvalia.twozerotwo.activity.com.ReportRequestActivity;
import com.evvalia.twozerotwo.activity.more.BlockUserActivity;
import com.evvalia.twozerotwo.activity.more.ReportActivity;
import com.evvalia.twozerotwo.activity.read.ReadDetailActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.pref.store.StoreIDS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Reports, blocks and sanctions. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

    /**
     * Holds the other user's ids as a String, as request and the blocked_ids checks compare it; it
     * is set only by meAndOther.
     */
    private String other;
    /**
     * This phone's home screen, set by meAndOther; openReports and myIds need it, so they must run
     * after it.
     */
    private SubMainActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Another user, and this phone's user signed up and verified (a Korean account must be, to open chats). */
    private void meAndOther() {
        other = AccountSteps.otherUser("other@example.com", "20");
        home = AccountSteps.signUp("me@example.com", "10");
        SafetySteps.verifyKr(home, "01012345678");
    }

    /**
     * This user's ids as text, read from the stored preference through the home screen's context,
     * so it works only after sign-up.
     */
    private String myIds() {
        return String.valueOf(StoreIDS.get(home, -1));
    }

    /**
     * Clicks the chat's options item 200 and lets the main looper settle; returns the same chat so
     * a call can chain from openChat.
     */
    private ReadDetailActivity openProfileCard(ReadDetailActivity chat) {
        shadowOf(chat).clickMenuItem(200);
        AppTestSupport.settle();
        return chat;
    }

    /** The other user has a conversation with this phone's user and reports them the given number of times. */
    private void reportedTimes(int times) {
        // The other user's first message gives the msg_no that each report refers to.
        String msgNo = request(other, "sendMsgV2.json", "to_ids", myIds(), "msg", "hello", "send_type", "100")
                .optJSONObject("result").optString("msg_no");
        // A second message in the same conversation makes the report details list two messages
        // long, as myReportsAndTimedStop expects.
        request(other, "sendReplyMsgV2.json", "msg_no", msgNo, "msg", "are you there", "msg_type", "10000");
        for (int i = 0; i < times; i++) {
            // Each loop files one more report against this user on the same message, so times sets
            // the report count the server holds.
            request(other, "saveReport.json", "reported_ids", myIds(), "msg_no", msgNo, "report_type", "120", "reason", "spam");
        }
    }

    private ReportActivity openReports() {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_report));
        ReportActivity reports = AccountSteps.start(ReportActivity.class);
        // Waits until the progress view is hidden and the report text is filled, so the counts
        // read by the tests have arrived.
        AppTestSupport.idleUntil(() -> !reports.findViewById(R.id.prog).isShown()
                && ((TextView) reports.findViewById(R.id.txtHaveReportText)).getText().length() > 0);
        return reports;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportUserFromChat() {
        meAndOther();
        ReadDetailActivity chat = openProfileCard(SafetySteps.openChat(other, "hello"));
        tap(chat.findViewById(R.id.read_detail_profile_card_report_btn));
        // Robolectric records the report screen's intent without opening it, so the test builds
        // that screen from the intent.
        Intent started = AppTestSupport.nextStarted(5000);
        ReportRequestActivity report = Robolectric.buildActivity(ReportRequestActivity.class, started).setup().get();
        tap(report.findViewById(R.id.report_obscenity));
        // Confirming with an empty reason keeps the input on screen, which the next assertion
        // checks.
        tap(report.findViewById(R.id.hk_dialog_btn_positive));
        assertTrue("an empty reason is refused", report.findViewById(R.id.hk_dialog_input).isShown());
        ((EditText) report.findViewById(R.id.hk_dialog_input)).setText("rude\nwords");
        tap(report.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(report::isFinishing);
        // The report screen's result reaches the chat, which then finishes with the act_delete
        // extra set.
        SafetySteps.returnResult(chat, started, report);
        AppTestSupport.idleUntil(chat::isFinishing);

        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("act_delete", false));
        JSONObject reported = request(other, "getReportFullInfoV2.json").optJSONObject("result");
        assertEquals(1, reported.optJSONObject("report_info").optInt("cnt"));
        // The report made from the chat is saved with type 120, the same type that reportedTimes
        // files.
        assertEquals(120, reported.optJSONArray("dt_list").optJSONObject(0).optInt("report_type"));
        // A report also blocks: the other user's next message to this user fails.
        assertFalse("the reported user is blocked", request(other, "sendMsgV2.json", "to_ids", myIds(), "msg", "again", "send_type", "100")
                .optJSONObject("result").optBoolean("SUCCESS"));
    }

    @Test
    public void blockUserFromChat() {
        meAndOther();
        ReadDetailActivity chat = openProfileCard(SafetySteps.openChat(other, "hello"));
        tap(chat.findViewById(R.id.read_detail_profile_card_block_btn));
        // Blocking asks for confirmation with DLG_ATI_011 before any request is sent.
        assertTrue(AppTestSupport.texts(chat).contains(chat.getString(R.string.DLG_ATI_011)));
        tapDialog(chat, R.id.hk_dialog_btn_positive);
        AppTestSupport.idleUntil(chat::isFinishing);

        assertEquals(chat.getString(R.string.success_of_blockuser), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(chat).getResultIntent().getBooleanExtra("act_delete", false));
        JSONArray blocked = mine("getBlockUserList.json").optJSONArray("resultList");
        assertEquals(1, blocked.length());
        // The block list holds only the other user's ids.
        assertEquals(other, String.valueOf(blocked.optJSONObject(0).optInt("blocked_ids")));
    }

    @Test
    public void blockAtTheLimitOffersTheBlockList() {
        meAndOther();
        // Thirty blocks are made with direct requests, so the block from the chat below is the
        // thirty-first.
        for (int i = 0; i < 30; i++) {
            mine("blockUserByMsg.json", "blocked_ids", AccountSteps.otherUser("blocked" + i + "@example.com", "20"));
        }
        ReadDetailActivity chat = openProfileCard(SafetySteps.openChat(other, "hello"));
        tap(chat.findViewById(R.id.read_detail_profile_card_block_btn));
        tapDialog(chat, R.id.hk_dialog_btn_positive);
        // At the limit the block is refused with DLG_ATI_013, and confirming it opens the block
        // list screen.
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(chat).contains(chat.getString(R.string.DLG_ATI_013)));
        tapDialog(chat, R.id.hk_dialog_btn_positive);

        assertEquals(BlockUserActivity.class.getName(), AppTestSupport.nextStarted(5000).getComponent().getClassName());
        assertFalse(chat.isFinishing());
        // The refused block leaves the server's list at 30.
        assertEquals(30, mine("getBlockUserList.json").optJSONArray("resultList").length());
    }

    @Test
    public void manageBlockedUsers() {
        meAndOther();
        String second = AccountSteps.otherUser("second@example.com", "10");
        // Blocks are saved with age, city and gender, which the list row shows.
        mine("blockUserByMsg.json", "blocked_ids", other, "blocked_age", "25", "blocked_local", "Seoul", "blocked_gender", "20");
        mine("blockUserByMsg.json", "blocked_ids", second, "blocked_age", "25", "blocked_local", "Seoul", "blocked_gender", "10");
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_block_user));
        BlockUserActivity blocks = AccountSteps.start(BlockUserActivity.class);
        ListView list = blocks.findViewById(R.id.list);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // The first row is the other user: gender 20 is shown as CM0131 (as in ProfileTest's
        // gender check), then city and age, as "[CM0131/Seoul/25]".
        assertEquals("[" + blocks.getString(R.string.CM0131) + "/Seoul/25]", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserInfo)).getText().toString());

        tap(list.getChildAt(0).findViewById(R.id.btn_unblock));
        tapDialog(blocks, R.id.hk_dialog_btn_positive);
        // After unblocking, the adapter keeps one row, and the server's list holds only the second
        // user.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        JSONArray left = mine("getBlockUserList.json").optJSONArray("resultList");
        assertEquals(1, left.length());
        assertEquals(second, String.valueOf(left.optJSONObject(0).optInt("blocked_ids")));
        assertTrue("the restored user can write again", request(other, "sendMsgV2.json", "to_ids", myIds(), "msg", "hi", "send_type", "100")
                .optJSONObject("result").optBoolean("SUCCESS"));

        // Lets one second of main-looper time pass before row 0, which now holds the second user,
        // is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(list.getChildAt(0).findViewById(R.id.btn_unblock));
        tapDialog(blocks, R.id.hk_dialog_btn_positive);
        // Unblocking the last user shows the empty view.
        AppTestSupport.idleUntil(() -> blocks.findViewById(R.id.list_empty).isShown());
    }

    @Test
    public void myReportsAndTimedStop() {
        meAndOther();
        reportedTimes(3);
        ReportActivity reports = openReports();

        // Three reports give a timed stop: the count, the stop text formatted with 24 and 0, and
        // the bail row all show.
        assertEquals(reports.getString(R.string.report_count, 3), text(reports, R.id.txtReportCount));
        assertTrue(reports.findViewById(R.id.llSomeday).isShown());
        assertEquals(reports.getString(R.string.some_days, 24L, 0L), text(reports, R.id.txtForeverStopText));
        assertTrue(reports.findViewById(R.id.llBail).isShown());
        ListView list = reports.findViewById(R.id.listview);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // Tapping the first report opens a dialog with its conversation, which loads the two
        // messages reportedTimes sent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        ListView messages = details.findViewById(R.id.listView);
        AppTestSupport.idleUntil(() -> messages.getAdapter().getCount() == 2);
        assertEquals("hello", ((JSONObject) messages.getAdapter().getItem(0)).optString("msg"));
        // the user scrolls to the end: the next page is asked for, and there is none
        ShadowToast.reset();
        drag(messages);
        AppTestSupport.idleUntil(() -> reports.getString(R.string.info_no_more_info).equals(ShadowToast.getTextOfLatestToast()));
        // The empty next page adds no rows, so the count stays at 2.
        assertEquals(2, messages.getAdapter().getCount());
    }

    @Test
    public void permanentStopShowsForEverWithoutBail() {
        meAndOther();
        reportedTimes(9);
        ReportActivity reports = openReports();

        // Nine reports make the stop permanent: the forever text shows, and neither the stop time
        // nor the bail row is shown.
        assertEquals(reports.getString(R.string.forever), text(reports, R.id.txtHaveReportText));
        assertFalse(reports.findViewById(R.id.llSomeday).isShown());
        assertFalse(reports.findViewById(R.id.llBail).isShown());
    }

    @Test
    public void bailPurchaseLiftsTheStop() throws Exception {
        meAndOther();
        reportedTimes(3);
        ReportActivity reports = openReports();
        tap(reports.findViewById(R.id.btnBail));
        assertTrue(AppTestSupport.texts(reports).contains(reports.getString(R.string.bail_request_title)));
        // Confirming the bail dialog starts a purchase that cannot complete under the test, so the
        // error toast shows and the stop remains.
        tapDialog(reports, R.id.hk_dialog_btn_positive);
        // no Play here: the billing library answers unpaid and the stop stays
        assertEquals(reports.getString(R.string.warn_negative_nw_errmsg), ShadowToast.getTextOfLatestToast());
        assertTrue(reports.findViewById(R.id.llSomeday).isShown());

        // Play hands the app the purchase it made
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.evvalia.twozerotwo\",\"productId\":\"item_bail_01\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"bail-token-1\",\"quantity\":1,\"acknowledged\":false}", "sig");
        // Response code 0 is the billing library's OK, so the listener treats the purchase as
        // paid.
        ApplicationClass.getInstance().getBillingClientLifecycle()
                .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), List.of(purchase));
        // The ok toast appears once the purchase has been handed to the server.
        AppTestSupport.idleUntil(() -> reports.getString(R.string.bail_request_ok_msg).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(reports.findViewById(R.id.llSomeday).isShown());
        assertEquals(reports.getString(R.string.report_item_doesnt_have), text(reports, R.id.txtHaveReportText));
        // The server now holds no stop time, so its stop_end_minute reads 0.
        assertEquals(0, mine("getReportFullInfoV2.json").optJSONObject("result").optJSONObject("report_info").optInt("stop_end_minute"));
    }

    @Test
    public void aStopRefusesChatsAndLeadsToReports() {
        meAndOther();
        reportedTimes(3);
        // Visiting the reports screen once and closing it comes before reopening the app.
        openReports().finish();
        SubMainActivity again = SafetySteps.reopen();
        ListView list = again.findViewById(R.id.listView);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        SafetySteps.tapRow(list);
        // During a stop, opening a conversation shows GM0901 instead of the chat, and confirming
        // it starts the reports screen.
        assertTrue(AppTestSupport.texts(again).contains(again.getString(R.string.GM0901)));
        tapDialog(again, R.id.hk_dialog_btn_positive);
        assertEquals(ReportActivity.class.getName(), AppTestSupport.nextStarted(5000).getComponent().getClassName());
    }

    /** A finger drags the list up and lets go. */
    private static void drag(View view) {
        // One down time serves as the base for every event of the gesture.
        long t = SystemClock.uptimeMillis();
        // The drag starts at the centre of the view.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 20 ms apart, each 40 px higher than the last, carry the finger 200 px up.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        // Lifting at 500 ms after the touch began and 200 px up ends the gesture where the last
        // move left it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 200, 0));
        // Runs the work the scroll started, such as the request for the next page.
        AppTestSupport.settle();
    }
}
