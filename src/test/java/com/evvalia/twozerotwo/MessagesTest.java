/*
 * Drives the messaging screens end to end under Robolectric. Each test signs this phone's user up,
 * creates the other party with direct server requests, then taps through the conversation list,
 * the chat screen, the random-send screen and the push service, checking both what the views show
 * and what the server holds. The steps at the bottom keep shared state in the fields home and
 * other. meAndOther or openRandomSend must set these before serverMessages, otherList or the reply
 * helpers can be used. Pushes the server queues reach the app only when deliverPushes hands them
 * to the messaging service, so a test calls it before waiting on a push's effect.
 */
package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.tap;
import static com.evvalia.twozerotwo.AppTestSupport.idleUntil;
import static com.evvalia.twozerotwo.AppTestSupport.texts;
import static com.evvalia.twozerotwo.ChatSteps.positive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvalia.twozerotwo.activity.com.ImageZoomActivity;
import com.evvalia.twozerotwo.activity.com.PhotoActivity;
import com.evvalia.twozerotwo.activity.com.RequestPermissionActivity;
import com.evvalia.twozerotwo.activity.more.AlarmActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterDtActivity;
import com.evvalia.twozerotwo.activity.read.ReadDetailActivity;
import com.evvalia.twozerotwo.activity.send.SendActivity;
import com.evvalia.twozerotwo.billing.BillingClientLifecycle;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.data.LanguageCode;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.fcm.UbigFirebaseMessagingService;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.pref.PrefNeverRemove;
import com.evvalia.twozerotwo.util.DBUtil;
import com.evvalia.twozerotwo.util.PhotoUtil;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/** Messages and chat. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * ME signs up on this phone and YOU is the other phone's account. PHONE is the number every
     * test verifies for this phone's user.
     */
    static final String ME = "me@example.com", YOU = "you@example.com", PHONE = "01012345678";

    /**
     * This phone's main screen. It is reassigned whenever the app is reopened, so later taps must
     * go through the latest value.
     */
    SubMainActivity home;
    /**
     * The value AccountSteps.otherUser returns for the second user. It is the first argument of
     * every request made as that user, and the manager test types it into the recipient id field.
     */
    String other;

    /**
     * Runs PointsTest.freshProcess and then starts the server before each test. No user exists
     * yet, so each test builds its own.
     */
    @Before
    public void setUp() {
        PointsTest.freshProcess();
        AppTestSupport.startServer();
    }

    // ---- jobs ----

    @Test
    public void listShowsConversationsOrTheRandomSendLink() {
        // With no conversation yet, the list shows its empty view, and the random-send link
        // appears among the texts wrapped in "> " and " <".
        home = AccountSteps.signUp(ME, "10");
        idleUntil(() -> home.findViewById(R.id.llEmpty).isShown());
        assertTrue(texts(home).contains("> " + home.getString(R.string.msg_random) + " <"));
        // Verifying the phone and registering an FCM token gives the server a place to queue the
        // push that the other user's message produces.
        ChatSteps.verifyPhone(home, PHONE);
        Robolectric.buildService(UbigFirebaseMessagingService.class).create().get().onNewToken("fcm-token-of-this-phone");
        other = AccountSteps.otherUser(YOU, "20");
        otherSends("Hello there");
        // the push is stored on this phone; coming back to the tab reloads the list and merges the stored mark
        deliverPushes();
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.tv_sub_main_tab_read));
        idleUntil(() -> texts(home).contains("Hello there"));
        // The row's profile label comes from the other user created with "20", so it reads
        // differently from this phone's own profile.
        assertTrue(texts(home).contains("[All]Female/Seoul/25"));
        assertTrue(texts(home).contains(home.getString(R.string.message_not_read)));
        assertFalse(home.findViewById(R.id.llEmpty).isShown());
    }

    /**
     * The chat pages older messages in when the user pulls down at the top. Returning to the list
     * after reading clears the unread mark.
     */
    @Test
    public void openConversationPagesBackAndMarksRead() {
        // Thirty-five messages are one first message plus 34 replies. That is five more than the
        // 30 the chat loads on opening, so the pull must fetch exactly five.
        String[] thirtyFive = new String[35];
        for (int i = 0; i < 35; i++) {
            thirtyFive[i] = "m" + (i + 1);
        }
        meAndOther(thirtyFive);
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        ListView messages = chat.findViewById(R.id.third_chat_msg_list);
        // Opening shows only the newest 30, so item 29 is m35 and item 0 is m6.
        assertEquals(30, messages.getAdapter().getCount());
        assertEquals("m35", ((JSONObject) messages.getAdapter().getItem(29)).optString("msg"));
        // the profile card: this phone verified, the other not; no locations
        assertEquals(chat.getString(R.string.reject_opponent_top_msg), this.<TextView>view(chat, R.id.read_detail_top_auth_status_tv).getText().toString());
        assertEquals(chat.getString(R.string.DIS_DISABLED_STR), this.<TextView>view(chat, R.id.read_detail_distance_status_tv).getText().toString());
        // the user drags the list down to its top
        messages.setSelection(0);
        // A down at y=100, moves from 120 to 400 in steps of 20, and an up at 400 all share one
        // down time. Together they form a single 300-pixel drag while the list is at its top.
        long t = android.os.SystemClock.uptimeMillis();
        messages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) {
            messages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        messages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 420, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
        // A second of main-looper time lets the gesture's follow-up work run before the wait on
        // the adapter count starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        idleUntil(() -> messages.getAdapter().getCount() == 35);
        // Older messages are put in front, so after paging the first item is m1 and the newest is
        // still last.
        assertEquals("m1", ((JSONObject) messages.getAdapter().getItem(0)).optString("msg"));
        ChatSteps.back(home, chat);
        // Back on the list, the unread mark is gone once the chat has marked the conversation
        // read, and the row shows the newest text, m35.
        idleUntil(() -> !texts(home).contains(home.getString(R.string.message_not_read)));
        assertTrue(texts(home).contains("m35"));
    }

    /**
     * The reply helper waits until the screen shows the text. Then the other phone's view of the
     * conversation must end with that text and this user's id.
     */
    @Test
    public void replyWithText() {
        String no = meAndOther("Hi, how are you?");
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        reply(chat, "Fine, thanks!");
        assertEquals("Fine, thanks!", last(serverMessages(no)).optString("msg"));
        assertEquals(ChatSteps.myIds(), last(serverMessages(no)).optInt("from_ids"));
        // After sending, the chat shows the sent status text in place of the input row.
        assertTrue(texts(chat).contains(chat.getString(R.string.ubig_send_msg)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void replyWithPhotosUpToTheDailyLimitAndZoomOne() throws Exception {
        String no = meAndOther("Send me a photo");
        // Camera permission is granted up front, so choosing the camera source goes straight to
        // the capture intent without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);

        PhotoActivity camera = choosePhotoSource(chat, 0);
        Intent capture = AppTestSupport.nextStarted(5000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No camera app runs, so the test writes a 1700x900 JPEG to the file PhotoActivity named
        // for the capture. It then reports success with null data, as a capture that writes to a
        // given file does.
        writeJpeg(PhotoUtil.getImgFile(camera), 1700, 900);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        sendPhoto(chat, camera, no);
        String photo = last(serverMessages(no)).optString("msg");
        assertTrue(photo.startsWith("@-!#photo@-!#"));
        // After splitting on the "@-!#" marker, the third field is the attachment file name. The
        // stored copy is 800 pixels wide even though the capture was 1700.
        assertEquals(800, serverImage(photo.split("@-!#")[2]).outWidth);

        // After each send the input row stays hidden until the other side answers. So the other
        // replies and the push is delivered before the next photo.
        otherReplies(no, "Another one?");
        deliverPushes();
        idleUntil(() -> chat.findViewById(R.id.third_input_ly).isShown());
        PhotoActivity gallery = choosePhotoSource(chat, 1);
        Intent pick = AppTestSupport.nextStarted(5000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery path returns a Uri to a file in the cache directory, and PhotoActivity reads
        // the picture from there.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(picked, 400, 300);
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        sendPhoto(chat, gallery, no);
        // Each photo message keeps the photo marker at the start of its text, so two sends mean
        // two marked messages on the server.
        assertEquals(2, countPhotos(serverMessages(no)));

        otherReplies(no, "And a third?");
        deliverPushes();
        idleUntil(() -> chat.findViewById(R.id.third_input_ly).isShown());
        // A third photo on the same day brings up the limit dialog in place of the source menu.
        // Closing it must start no activity, which is checked with a one-second wait.
        touchPhotoButton(chat);
        assertLimitDialog(chat, R.string.ubig_send_photo);
        close(chat);
        assertNull(AppTestSupport.nextStarted(1000));

        ListView messages = chat.findViewById(R.id.third_chat_msg_list);
        View photoRow = null;
        // Scans the laid-out rows for the first shown photo image. The loop condition stops at the
        // first match, and the test fails if none is found.
        for (int i = 0; i < messages.getChildCount() && photoRow == null; i++) {
            View image = messages.getChildAt(i).findViewById(R.id.iv_photo_img);
            photoRow = image != null && image.isShown() ? image : null;
        }
        tap(photoRow);
        ImageZoomActivity zoom = AccountSteps.start(ImageZoomActivity.class);
        // The zoom screen gets the server attachment path as its url extra.
        assertTrue(zoom.getIntent().getStringExtra("url").contains("/img/tzt/attach/"));
        // Picasso hands its results over in batches a few frames later
        idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return !zoom.findViewById(R.id.progressBar).isShown();
        });
        assertNotNull(((PhotoView) zoom.findViewById(R.id.photo_view)).getDrawable());
    }

    /**
     * After replying, the user may ask the other side to answer. The request is confirmed once,
     * and a second request within the limit is refused.
     */
    @Test
    public void askAgainAfterTheLimitCheck() {
        String no = meAndOther("Hello?");
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        reply(chat, "Hi there");
        // Once a reply is sent, the status area in place of the input row offers the request to
        // hear back. Confirming it reopens the input row for one more reply.
        tap(chat.findViewById(R.id.third_request_resend_ly_and_msg_status_3D_1ng));
        assertEquals(chat.getString(R.string.ubig_want_feedback), dialogMessageWhenShown(chat));
        positive(chat);
        idleUntil(() -> chat.findViewById(R.id.third_input_ly).isShown());
        reply(chat, "Are you still there?");
        assertEquals("Are you still there?", last(serverMessages(no)).optString("msg"));

        // asked again within the limit's three days: refused, with the offer to lift the limit for points
        tap(chat.findViewById(R.id.third_request_resend_ly_and_msg_status_3D_1ng));
        assertLimitDialog(chat, R.string.ubig_feedback);
        // Three messages are Hello?, Hi there and Are you still there?. The refused request adds
        // none.
        assertEquals(3, serverMessages(no).length());
    }

    @Test
    public void reconnectAConversationTheOtherDeleted() {
        String no = meAndOther("Bye");
        // The other user deletes the conversation on the server, and reopening the app makes this
        // phone load the deleted state.
        AccountSteps.request(other, "deleteMsg.json", "msg_no", no);
        home = ChatSteps.reopen();
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        assertTrue(texts(chat).contains(chat.getString(R.string.ubig_deleted_msg)));
        // The same status area now offers to reconnect. Confirming it puts the conversation back
        // on the other user's list under the same msg_no.
        tap(chat.findViewById(R.id.third_request_resend_ly_and_msg_status_3D_1ng));
        assertEquals(chat.getString(R.string.dialog_want_reconnect), dialogMessageWhenShown(chat));
        positive(chat);
        idleUntil(() -> otherList().length() == 1);
        assertEquals(no, otherList().optJSONObject(0).optString("msg_no"));
    }

    @Test
    public void exchangePhoneNumbersSafely() {
        String no = meAndOther("Can we talk by phone?");
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        // Tapping this opens the menu of the input row, the same menu touchPhotoButton opens. The
        // phone-number item inside it is then touched.
        tap(chat.findViewById(R.id.third_reply_le_and_wrong_info));
        touch(chat.findViewById(R.id.third_request_send_phone_no_ly_inform_3D_1ng));
        // The request needs this phone's user to be verified, and the dialog sends the user to
        // verification in AuthCenterDtActivity.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.useButton));
        assertEquals(chat.getString(R.string.authcenter_h_employer_making_req_str), dialogMessageWhenShown(chat));
        positive(chat);
        AuthCenterDtActivity dt = AccountSteps.start(AuthCenterDtActivity.class);
        ((EditText) dt.findViewById(R.id.et_phone_no)).setText(PHONE);
        tap(dt.findViewById(R.id.btn_auth_request));
        ChatSteps.enterSmsCode(dt, PHONE);
        // Back in the chat after verifying, the phone-exchange request is sent as a message with
        // the ep_request marker. Both the server and the chat screen must hold it.
        ChatSteps.returnTo(chat, dt);
        idleUntil(() -> last(serverMessages(no)).optString("msg").startsWith("@-!#ep_request@-!#"));
        idleUntil(() -> shown(chat).optString("msg").startsWith("@-!#ep_request@-!#"));
        frames();
        assertTrue(texts(chat).contains(chat.getString(R.string.tv_ask_exchange_telnumber)));
        // The chat shows only the request text, never the digits of this phone's number.
        assertFalse(String.join(" ", texts(chat)).contains("1012345678"));

        String request = last(serverMessages(no)).optString("msg");
        // The other side answers with msg_type 10102. Its fields are 82, its number, and the third
        // field of the request.
        AccountSteps.request(other, "sendReplyMsgForEpResponse.json", "msg_no", no, "msg_type", "10102",
                "msg", "@-!#82@-!#1098765432@-!#" + request.split("@-!#")[2]);
        deliverPushes();
        idleUntil(() -> shown(chat).optString("msg").startsWith("@-!#ep_response@-!#"));
        scrollDown(chat);
        assertTrue(texts(chat).contains(chat.getString(R.string.tv_accepted_request)));
        // The answer is shown as accepted, yet the other's digits do not appear until the user
        // taps its button.
        assertFalse(String.join(" ", texts(chat)).contains("1098765432"));
        // lastVisible takes the last shown exchange button in tree order, which belongs to the
        // newest row.
        tap(lastVisible(chat, R.id.tbtn_ep));
        ChatSteps.awaitView(chat, R.id.hk_dialog_title);
        // The dialog title joins the answer's first two fields as "+82" followed by the number.
        assertEquals("+821098765432", dialogTitle(chat));
    }

    @Test
    @Config(shadows = FindingPeopleTest.PlayServicesFusedLocation.class)
    public void seeTheDistanceOnceThisPhoneSharesItsLocation() {
        meAndOther("I am near the city hall");
        // The other user is 0.09 degrees of latitude north, about 0.09 × 111 km ≈ 10 km. That is
        // why both distance views later read "10km".
        AccountSteps.request(other, "updateLocation.json", "lat", String.valueOf(FindingPeopleTest.LAT + 0.09), "lon", String.valueOf(FindingPeopleTest.LON));
        FindingPeopleTest.fix(FindingPeopleTest.LAT, FindingPeopleTest.LON);
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        // Menu item 200 shows the profile card whose distance and delete buttons the tests tap
        // next.
        shadowOf(chat).clickMenuItem(200);
        tap(chat.findViewById(R.id.read_detail_profile_card_distance_btn));
        // Before this phone shares its location, the distance button explains that sharing is
        // needed. Two confirmations then lead to the permission request activity.
        assertEquals(chat.getString(R.string.DLG_DIS_003), dialogMessageWhenShown(chat));
        assertEquals(chat.getString(R.string.DLG_DIS_006), this.<TextView>view(chat, R.id.hk_dialog_btn_positive).getText().toString());
        positive(chat);
        positive(chat);
        Intent ask = AppTestSupport.nextStarted(5000);
        // The permission screen is built from the intent the chat started. It is paused and
        // resumed after the grant so it sees the new permission, and its result is fed back to the
        // chat.
        org.robolectric.android.controller.ActivityController<RequestPermissionActivity> prompt =
                Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup();
        FindingPeopleTest.grantLocation();
        prompt.pause().resume();
        shadowOf(chat).receiveResult(ask, shadowOf(prompt.get()).getResultCode(), shadowOf(prompt.get()).getResultIntent());
        // The wait asks as the other user until the server knows a positive distance between the
        // two.
        idleUntil(() -> AccountSteps.request(other, "getLocationDistanceInfo.json", "opp_ids", String.valueOf(ChatSteps.myIds()))
                .optJSONObject("result").optDouble("distance_m") > 0);

        tap(chat.findViewById(R.id.read_detail_profile_card_distance_btn));
        // The dialog message must change from the sharing notice to the distance before it is
        // read.
        idleUntil(() -> chat.findViewById(R.id.hk_dialog_message) != null && !chat.getString(R.string.DLG_DIS_003).equals(dialogMessage(chat)));
        assertEquals("10km", dialogMessage(chat));
        assertEquals("10km", this.<TextView>view(chat, R.id.read_detail_distance_status_tv).getText().toString());
    }

    @Test
    public void deleteConversationsFromTheListAndFromTheChat() {
        // Two conversations reach this phone: the first with its message, then a second first
        // message from the same user.
        meAndOther("First");
        otherSends("Second");
        home = ChatSteps.reopen();
        ListView list = home.findViewById(R.id.listView);
        // The list adapter holds four rows for the two conversations. A long press on position 1
        // deletes one, leaving three rows and one conversation on the server.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals(home.getString(R.string.msg_dlt_list_msg), dialogMessageWhenShown(home));
        positive(home);
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(1, myList().length());

        // The remaining conversation is deleted from the chat's profile card. The chat finishes
        // and the list falls back to its empty view.
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        shadowOf(chat).clickMenuItem(200);
        tap(chat.findViewById(R.id.read_detail_profile_card_delete_btn));
        positive(chat);
        idleUntil(chat::isFinishing);
        ChatSteps.back(home, chat);
        idleUntil(() -> home.findViewById(R.id.llEmpty).isShown());
        assertEquals(0, myList().length());
    }

    @Test
    public void randomSendWithARecipientType() {
        SendActivity send = openRandomSend();
        ((androidx.appcompat.widget.Toolbar) send.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.magOptionA));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.magDialogCloser));
        assertTrue(this.<TextView>view(send, R.id.textview_recipient_conditions).getText().toString()
                .contains(send.getString(R.string.label_country_mismatch)));
        // The text is typed one character at a time because the screen refuses larger pastes.
        // Tapping the counter sends it.
        type(send.findViewById(R.id.edittext_input_msg_sendact), "Hello stranger, nice day");
        tap(send.findViewById(R.id.textview_input_counter));
        idleUntil(() -> otherList().length() == 1);
        JSONObject row = otherList().optJSONObject(0);
        assertEquals("Hello stranger, nice day", row.optString("msg"));
        // The recipient type picked in the dialog reaches the server as fav_type "A".
        assertEquals("A", row.optString("fav_type"));
        assertEquals(ChatSteps.myIds(), row.optInt("from_ids"));
        idleUntil(send::isFinishing);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void randomSendWithOnePhoto() throws Exception {
        SendActivity send = openRandomSend();
        // The send-kind setting leads through a confirmation to a source list, where row 1 opens
        // PhotoActivity in gallery mode.
        tap(send.findViewById(R.id.textview_sendkind_setting));
        positive(send);
        AccountSteps.pickRow(send, 1);
        PhotoActivity gallery = AccountSteps.start(PhotoActivity.class);
        Intent pick = AppTestSupport.nextStarted(5000);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(picked, 640, 480);
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        tap(gallery.findViewById(R.id.photo_yes));
        ChatSteps.returnTo(send, gallery);
        assertTrue(send.findViewById(R.id.view_photo_attachment).isShown());
        tap(send.findViewById(R.id.textview_input_counter));
        idleUntil(send::isFinishing);
        // A successful send finishes the screen with RESULT_OK. The main screen's list then shows
        // the photo-message label for the conversation.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertTrue(otherList().optJSONObject(0).optString("msg").startsWith("@-!#photo@-!#"));
        ChatSteps.returnTo(home, send);
        idleUntil(() -> texts(home).contains(home.getString(R.string.submain_photoMsg)));
    }

    @Test
    public void aSecondRandomSendIsRefusedTheSameDayAndWithinAMinuteEvenForPremium() {
        // The first random send of the day succeeds. Then 30,000 points are bought so premium can
        // be turned on.
        SendActivity send = openRandomSend();
        type(send.findViewById(R.id.edittext_input_msg_sendact), "Hello stranger, nice day");
        tap(send.findViewById(R.id.textview_input_counter));
        idleUntil(() -> otherList().length() == 1);
        ChargingActivity charging = PointsTest.openCharging(home).get();
        PointsTest.play(0, BillingClientLifecycle.ITEM_30000P, "tok-30000", 0);
        idleUntil(() -> "30,000".equals(PointsTest.balance(charging)));

        tap(home.findViewById(R.id.tv_sub_main_tab_read));
        tap(home.findViewById(R.id.tvRandomSend));
        SendActivity again = AccountSteps.start(SendActivity.class);
        type(again.findViewById(R.id.edittext_input_msg_sendact), "Anyone out there today?");
        tap(again.findViewById(R.id.textview_input_counter));
        // Formatting the string with "@" as its argument and keeping the part before "@" gives the
        // fixed prefix. The check holds whatever time the message names.
        assertTrue(dialogMessageWhenShown(again).startsWith(again.getString(R.string.message_send_available_at, "@").split("@")[0]));
        positive(again);
        // Confirming the refusal offers premium, and the use button of the newest dialog turns it
        // on.
        android.app.Dialog premium = ShadowDialog.getLatestDialog();
        idleUntil(() -> premium.findViewById(R.id.useButton).isShown());
        tap(premium.findViewById(R.id.useButton));
        positive(again);
        idleUntil(() -> ApplicationClass.getInstance().isPremium());

        tap(again.findViewById(R.id.textview_input_counter));
        // Even for a premium user, a second send within one minute of the first is refused with
        // the interval warning.
        assertEquals(again.getString(R.string.message_send_interval_warning, 1), dialogMessageWhenShown(again));
        AppTestSupport.settle();
        // The refused attempt adds nothing on the other user's list and leaves the screen open.
        assertEquals(1, otherList().length());
        assertFalse(again.isFinishing());
    }

    @Test
    public void managerSendsAFirstMessageToAChosenUser() {
        // Adding the address to the server's manager set lets this user pick a recipient by id on
        // the random-send screen.
        StandInServer.MANAGERS.add("boss@example.com");
        SubMainActivity first = AccountSteps.signUp("boss@example.com", "10");
        ChatSteps.verifyPhone(first, PHONE);
        other = AccountSteps.otherUser(YOU, "20");
        String third = AccountSteps.otherUser("third@example.com", "20");
        home = ChatSteps.reopen();
        // reopen gives a new main screen after the two other users exist, and its list is still
        // empty.
        idleUntil(() -> home.findViewById(R.id.llEmpty).isShown());
        tap(home.findViewById(R.id.tvRandomSend));
        SendActivity send = AccountSteps.start(SendActivity.class);
        tap(send.findViewById(R.id.textview_recipient_targetId));
        AlertDialog ids = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(ids.getWindow().getDecorView());
        // an id of eleven digits is no user's: the dialog asks again
        field.setText("12345678901");
        tap(ids.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ShadowDialog.getLatestDialog() != ids && ShadowDialog.getLatestDialog().isShowing());
        ids = (AlertDialog) ShadowDialog.getLatestDialog();
        field = findEditText(ids.getWindow().getDecorView());
        // an id no one has: the server refuses, and the screen keeps the text to send again
        field.setText("99999");
        tap(ids.getButton(AlertDialog.BUTTON_POSITIVE));
        ((EditText) send.findViewById(R.id.edittext_input_msg_sendact)).setText("Welcome to the service!");
        tap(send.findViewById(R.id.textview_input_counter));
        idleUntil(() -> "No such user.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        tap(send.findViewById(R.id.textview_recipient_targetId));
        ids = (AlertDialog) ShadowDialog.getLatestDialog();
        field = findEditText(ids.getWindow().getDecorView());
        field.setText(other);
        tap(ids.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(other, this.<TextView>view(send, R.id.textview_recipient_targetId).getText().toString());
        tap(send.findViewById(R.id.textview_input_counter));
        idleUntil(() -> otherList().length() == 1);
        JSONObject row = otherList().optJSONObject(0);
        assertEquals("Welcome to the service!", row.optString("msg"));
        // A manager's chosen-user message reaches the server with send_type 501. The third user's
        // list stays empty, so only the chosen user got it.
        assertEquals(501, row.optInt("send_type"));
        assertEquals(0, AccountSteps.request(third, "getReadListInfoV3.json").optJSONObject("result").optJSONArray("list").length());
    }

    @Test
    public void aNoticeToEveryoneOpensReadOnly() {
        StandInServer.MANAGERS.add("notices@example.com");
        String manager = AccountSteps.otherUser("notices@example.com", "10");
        // to_ids "0" sends the manager's notice without naming one recipient. This phone's list
        // then holds it as the row at position 1.
        AccountSteps.request(manager, "sendFirstMsgByManager.json", "is_manager", "true", "to_ids", "0", "msg", "Service notice");
        meAndOther("Hi");
        ReadDetailActivity chat = ChatSteps.openChat(home, 1);
        assertEquals("Service notice", shown(chat).optString("msg"));
        // The notice opens read-only: the input row is hidden and the bottom status shows the
        // read-only text.
        assertFalse(chat.findViewById(R.id.third_input_ly).isShown());
        assertTrue(chat.findViewById(R.id.third_bottom_status_ly).isShown());
        assertEquals(chat.getString(R.string.ubig_only_read), this.<TextView>view(chat, R.id.third_bottom_send_msg_status).getText().toString());
    }

    @Test
    public void newMessagePushRefreshesTheChatOrPostsANotification() throws Exception {
        String no = meAndOther("One");
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        otherReplies(no, "Two");
        deliverPushes();
        // While the chat is open, the pushed reply shows up as its newest message. The service
        // also starts another service whose intent carries the text in msg_dt.
        idleUntil(() -> "Two".equals(shown(chat).optString("msg")));
        Intent toast = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.samplecorp.tzt.service.view.msg", toast.getAction());
        assertEquals("Two", toast.getStringExtra("msg_dt"));

        ChatSteps.back(home, chat);
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_alarm));
        // the alarm settings: pop-ups off
        AlarmActivity alarm = AccountSteps.start(AlarmActivity.class);
        // Tapping the vibration row switches its status to OFF.
        tap(alarm.findViewById(R.id.alarm_vibration_row));
        assertEquals("OFF", this.<TextView>view(alarm, R.id.tv_vibration_status).getText().toString());
        otherReplies(no, "Three");
        deliverPushes();
        // With the chat closed, the third message posts notification 1010. The local push store
        // records message index 3 as unread.
        Notification n = notification(1010);
        assertEquals(home.getString(2131886844), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, DBUtil.getPushMsgInfoForReadDt(home, no).getmIdx());
        assertEquals(0, DBUtil.getPushMsgInfoForReadDt(home, no).getRead());
        // Sending the notification's intent opens SubMainActivity with a push_data bundle naming
        // the conversation.
        n.contentIntent.send();
        Intent tapped = AppTestSupport.nextStarted(5000);
        assertEquals(SubMainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(no, tapped.getBundleExtra("push_data").getString("msg_no"));
    }

    // ---- rules ----

    @Test
    public void anEmptyReplyIsNotSent() {
        String no = meAndOther("Say something");
        ReadDetailActivity chat = ChatSteps.openChat(home, 0);
        // The first tap is made with an empty field. The second sends only spaces and punctuation,
        // which gets the 1-to-200 length dialog.
        tap(chat.findViewById(R.id.third_sending_send_ly_100M));
        ((EditText) chat.findViewById(R.id.third_msg_enter_menu_edit_text)).setText(" .,");
        tap(chat.findViewById(R.id.third_sending_send_ly_100M));
        assertEquals(chat.getString(R.string.ubig_please_input_length, 1, 200), dialogMessageWhenShown(chat));
        AppTestSupport.settle();
        // Neither attempt reaches the server, which still has only the first message.
        assertEquals(1, serverMessages(no).length());
    }

    @Test
    public void noticeReviewAndSystemCheckPushesPostNotificationsAndFlags() {
        home = AccountSteps.signUp(ME, "10");
        Context app = RuntimeEnvironment.getApplication();
        // Text pushes arrive URL-encoded, and the notification shows them decoded, with %20 turned
        // into spaces.
        push("type", "300", "msg", "Server%20maintenance%20tonight");
        assertEquals("Server maintenance tonight", notification(300).extras.getString(Notification.EXTRA_TEXT));
        push("type", "700", "msg", "New%20event");
        assertEquals("New event", notification(700).extras.getString(Notification.EXTRA_TEXT));
        // Type 200 posts notification 2020, and types 1210 and 1220 both post notification 1001.
        push("type", "200", "msg", "130");
        assertEquals(app.getString(2131886846), notification(2020).extras.getString(Notification.EXTRA_TEXT));
        push("type", "1210");
        assertEquals(app.getString(2131886848), notification(1001).extras.getString(Notification.EXTRA_TEXT));
        // The flag is read with default false after 1210 and default true after 1220. Each read
        // therefore proves a stored value, true and then false, and not the default.
        assertTrue(PrefNeverRemove.readBoolean(app, "jcbvmsmtirbkbhlffaqcibswblv", false));
        push("type", "1220");
        assertEquals(app.getString(2131886849), notification(1001).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(PrefNeverRemove.readBoolean(app, "jcbvmsmtirbkbhlffaqcibswblv", true));
    }

    @Test
    public void aMessageTimeFromTheServerShowsAndComparesAsTheSameMomentInTheDevicesZone() throws Exception {
        // The JVM default zone is shared by every test. It is saved and put back in finally even
        // when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // a message's c_dt as the server sends it, in UTC, on a winter day
            HandkCalendar sent = new HandkCalendar(HandkCalendar.HandkTimeZone.UTC, new JSONObject().put("year", 2024)
                    .put("monthValue", 1).put("dayOfMonth", 15).put("hour", 12).put("minute", 0).put("second", 0));
            // Noon UTC in January is 13:00 in Berlin, one hour ahead in winter. It shows in the
            // afternoon form as 1 with the minute unpadded as 0.
            assertEquals("2024년 1월 15일 오후 1:0", sent.getText_yyyyMMddhhmm(LanguageCode.KOREAN));
            // The same instant rebuilt from milliseconds in the device zone is neither before nor
            // after the UTC value. The comparison therefore works on instants, not wall-clock
            // fields.
            HandkCalendar sameMoment = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE,
                    sent.getCalendar(HandkCalendar.HandkTimeZone.UTC).getTimeInMillis());
            assertFalse(sameMoment.before(sent));
            assertFalse(sameMoment.after(sent));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- steps ----

    /**
     * This phone's user (male, verified, its FCM token on the server) and another phone's user (female) who sent
     * a first message and then the rest in the same conversation; the app opened again. Returns the msg_no.
     */
    String meAndOther(String... messages) {
        // Precondition: messages has at least one element, because messages[0] is read unguarded.
        SubMainActivity signedUp = AccountSteps.signUp(ME, "10");
        ChatSteps.verifyPhone(signedUp, PHONE);
        Robolectric.buildService(UbigFirebaseMessagingService.class).create().get().onNewToken("fcm-token-of-this-phone");
        // settle lets the token registration reach the server before the other user sends, so the
        // server can queue pushes for this phone.
        AppTestSupport.settle();
        other = AccountSteps.otherUser(YOU, "20");
        String no = otherSends(messages[0]);
        for (int i = 1; i < messages.length; i++) {
            otherReplies(no, messages[i]);
        }
        // The app is reopened after all messages exist, so its list loads them from the server.
        home = ChatSteps.reopen();
        // Pushes from the setup messages are dropped, so a later deliverPushes hands over only
        // what the test itself causes.
        StandInServer.PUSHES.clear();
        return no;
    }

    /** Signed up and verified, another user to receive; the random-send screen from the empty list's link. */
    SendActivity openRandomSend() {
        // Unlike meAndOther, no token is registered and the app is not reopened. home is the
        // signed-up screen itself.
        SubMainActivity first = AccountSteps.signUp(ME, "10");
        ChatSteps.verifyPhone(first, PHONE);
        other = AccountSteps.otherUser(YOU, "20");
        home = first;
        idleUntil(() -> home.findViewById(R.id.llEmpty).isShown());
        tap(home.findViewById(R.id.tvRandomSend));
        return AccountSteps.start(SendActivity.class);
    }

    String otherSends(String text) {
        // send_type 100 makes a first message to this phone's user id. The new conversation's
        // msg_no is read from the result.
        return AccountSteps.request(other, "sendMsgV2.json", "to_ids", String.valueOf(ChatSteps.myIds()), "msg", text, "send_type", "100")
                .optJSONObject("result").optString("msg_no");
    }

    void otherReplies(String no, String text) {
        // msg_type 10000 is a text reply in an existing conversation. The step fails at once
        // unless the server answers SUCCESS.
        assertTrue(AccountSteps.request(other, "sendReplyMsgV2.json", "msg_no", no, "msg", text, "msg_type", "10000")
                .optJSONObject("result").optBoolean("SUCCESS"));
    }

    /** The messages of a conversation as the other phone reads them. */
    JSONArray serverMessages(String no) {
        // limit_cnt asks for up to 100 messages, more than any test here creates; the largest has
        // 35.
        return AccountSteps.request(other, "getFirstReadMsgDtInfoV5.json", "msg_no", no, "limit_cnt", "100")
                .optJSONObject("result").optJSONArray("msg_dt_List");
    }

    JSONArray otherList() {
        return AccountSteps.request(other, "getReadListInfoV3.json").optJSONObject("result").optJSONArray("list");
    }

    JSONArray myList() {
        // The same list request as otherList, made through PointsTest.phone instead of as the
        // other user.
        return PointsTest.phone("getReadListInfoV3.json").optJSONObject("result").optJSONArray("list");
    }

    /** The newest message the chat screen holds. */
    static JSONObject shown(ReadDetailActivity chat) {
        android.widget.Adapter adapter = ((ListView) chat.findViewById(R.id.third_chat_msg_list)).getAdapter();
        // The adapter's last item is the newest message, as the paging test shows m35 at the end.
        return (JSONObject) adapter.getItem(adapter.getCount() - 1);
    }

    /** The user scrolls the chat down to its newest message. */
    static void scrollDown(ReadDetailActivity chat) {
        ListView list = chat.findViewById(R.id.third_chat_msg_list);
        // Selecting the last row and letting frames pass puts the newest rows on screen, so their
        // texts are laid out for texts() to find.
        list.setSelection(list.getAdapter().getCount() - 1);
        frames();
    }

    /** Lets some frames pass, so that lists lay out their new rows. */
    static void frames() {
        // One second of main-looper time, enough for posted layout passes and short delays.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static JSONObject last(JSONArray messages) {
        // For an empty array the index is -1, and optJSONObject gives null, so a caller's next
        // call fails there.
        return messages.optJSONObject(messages.length() - 1);
    }

    static int countPhotos(JSONArray messages) {
        int n = 0;
        for (int i = 0; i < messages.length(); i++) {
            // Only messages whose text starts with the photo marker count, so text replies are
            // skipped.
            n += messages.optJSONObject(i).optString("msg").startsWith("@-!#photo@-!#") ? 1 : 0;
        }
        return n;
    }

    /** Types the text a key at a time (the random-send screen refuses a paste of more than four characters). */
    static void type(EditText field, String text) {
        // Each append is a separate edit of at most one character, which the screen accepts where
        // a paste of more than four characters would be refused.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    void reply(ReadDetailActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.third_msg_enter_menu_edit_text)).setText(text);
        // The wait holds until the text is the newest message and the input row has hidden. That
        // state is what the following steps expect.
        tap(chat.findViewById(R.id.third_sending_send_ly_100M));
        idleUntil(() -> text.equals(shown(chat).optString("msg")) && !chat.findViewById(R.id.third_input_ly).isShown());
    }

    /** Menu of the input row, the photo button, the limit notice, then camera (0) or gallery (1); PhotoActivity. */
    PhotoActivity choosePhotoSource(ReadDetailActivity chat, int row) {
        // The limit notice is confirmed first, then row 0 picks the camera or row 1 the gallery,
        // and the started PhotoActivity is returned.
        touchPhotoButton(chat);
        positive(chat);
        AccountSteps.pickRow(chat, row);
        return AccountSteps.start(PhotoActivity.class);
    }

    void touchPhotoButton(ReadDetailActivity chat) {
        // The input menu is opened only when its cover view is not already shown, so a menu left
        // open by an earlier step is not tapped again.
        if (!chat.findViewById(R.id.third_keyboard_cover_for_send_ly).isShown()) {
            tap(chat.findViewById(R.id.third_reply_le_and_wrong_info));
        }
        // The photo button is given a raw down and up through touch instead of tap.
        touch(chat.findViewById(R.id.third_send_photo_ly_8M));
    }

    /** The photo is shown; "yes" returns it to the chat, which uploads it; waits for the photo in the chat. */
    void sendPhoto(ReadDetailActivity chat, PhotoActivity photo, String no) {
        // The wait lasts until the preview has a drawable, which means the picture was read,
        // before yes is tapped.
        idleUntil(() -> ((android.widget.ImageView) photo.findViewById(R.id.photo_view)).getDrawable() != null);
        // The count before the send lets the wait expect exactly one more photo message, for
        // example 1 before and 2 after.
        int before = countPhotos(serverMessages(no));
        tap(photo.findViewById(R.id.photo_yes));
        ChatSteps.returnTo(chat, photo);
        idleUntil(() -> countPhotos(serverMessages(no)) == before + 1);
        ListView messages = chat.findViewById(R.id.third_chat_msg_list);
        // After the server has it, the chat's own newest item must also be the photo message.
        idleUntil(() -> ((JSONObject) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1)).optString("msg").startsWith("@-!#photo"));
    }

    static void writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid opaque colour gives a valid image of the requested size. The parent directories
        // are created first because the target folder may not exist yet.
        bitmap.eraseColor(0xff3366cc);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The bounds of an image the server keeps for the chat. */
    static BitmapFactory.Options serverImage(String file) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file name is joined to the app's server_url and the attachment path, and fetched
        // with the app's own OkHttp client outside Retrofit.
        Request request = new Request.Builder().url(context.getString(R.string.server_url) + "/img/tzt/attach/" + file).build();
        try (Response response = RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(context)).newCall(request).execute()) {
            byte[] bytes = response.body().bytes();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Decoding only the bounds fills outWidth and outHeight without allocating the bitmap.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            return bounds;
        }
    }

    /** A finger pressing and lifting on the view. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events sit at (1,1) in the view, 50 ms apart, and settle runs whatever the touch
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.settle();
    }

    /** Hands this phone the FCM data messages the server sent it, as FCM would. */
    static void deliverPushes() {
        // The list is copied and cleared before delivery. Anything the server adds while these are
        // handled waits for the next call, and the loop never walks a list being changed.
        List<Map<String, String>> pushes = new java.util.ArrayList<>(StandInServer.PUSHES);
        StandInServer.PUSHES.clear();
        for (Map<String, String> data : pushes) {
            Map<String, String> copy = new HashMap<>(data);
            // Each copy drops reg_no before the app sees it, and the server's entry itself is left
            // untouched.
            copy.remove("reg_no");
            receive(copy);
        }
        AppTestSupport.settle();
    }

    static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        // Arguments go in key, value pairs, such as "type", "300". An odd count throws on the
        // missing value.
        for (int i = 0; i < kv.length; i += 2) {
            data.put(kv[i], kv[i + 1]);
        }
        receive(data);
    }

    static void receive(Map<String, String> data) {
        // Each message gets a newly created service, and settle runs the work it posted.
        UbigFirebaseMessagingService service = Robolectric.buildService(UbigFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        AppTestSupport.settle();
    }

    static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Group summaries share notification ids, so they are skipped and only the message's own
        // notification is returned. A missing id fails with an AssertionError.
        for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications()) {
            if (n.getId() == id && !n.getNotification().isGroupSummary()) {
                return n.getNotification();
            }
        }
        throw new AssertionError("no notification " + id);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(Activity activity, int id) {
        // The cast is unchecked here. A view of the wrong type fails with ClassCastException where
        // the caller uses the result.
        return (T) activity.findViewById(id);
    }

    /** LimitUtil's dialog: the feature's title, the time it is free again, and the offer to lift it for points. */
    static void assertLimitDialog(Activity activity, int title) {
        // The wait is for the dialog title to appear before any part of it is read.
        ChatSteps.awaitView(activity, R.id.hk_dialog_title);
        assertEquals(activity.getString(title), dialogTitle(activity));
        // The message is checked only up to the "@" placeholder, so the free-again time in it can
        // be any value.
        assertTrue(dialogMessage(activity).startsWith(activity.getString(R.string.CM0314, "@").split("@")[0]));
        assertEquals(activity.getString(R.string.CM0373), ((TextView) activity.findViewById(R.id.hk_dialog_btn_positive)).getText().toString());
    }

    static String dialogTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.hk_dialog_title)).getText().toString();
    }

    static String dialogMessage(Activity activity) {
        return ((TextView) activity.findViewById(R.id.hk_dialog_message)).getText().toString();
    }

    static String dialogMessageWhenShown(Activity activity) {
        // The wait is for the message view to exist first, since the dialog may appear after
        // posted work runs.
        ChatSteps.awaitView(activity, R.id.hk_dialog_message);
        return dialogMessage(activity);
    }

    /** Closes the HkDialog by its second button. */
    static void close(Activity activity) {
        tap(activity.findViewById(R.id.hk_dialog_btn_negative));
    }

    static View lastVisible(Activity activity, int id) {
        List<View> found = new java.util.ArrayList<>();
        // collect walks the whole window tree in order, so the last match is the one furthest down
        // the tree. The list is empty when nothing matches, and get then throws.
        collect(activity.getWindow().getDecorView(), id, found);
        return found.get(found.size() - 1);
    }

    static void collect(View view, int id, List<View> found) {
        // A view counts only if it has the id and is shown, so hidden or recycled rows with the
        // same id are skipped.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static EditText findEditText(View view) {
        // The search is depth-first and returns the first EditText in child order. It gives null
        // when the tree has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
