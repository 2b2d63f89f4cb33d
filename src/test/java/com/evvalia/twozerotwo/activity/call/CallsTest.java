/*
 * Exercises the app's voice calls under Robolectric: asking for a call from a chat, starting one
 * from an accepted request, receiving, declining and ending calls, audio routing and mute, and
 * keeping the push token registered. The other party acts only through StandInServer requests
 * (AccountSteps.request, asMe) and through FCM data messages that push hands to
 * UbigFirebaseMessagingService, so every call event reaches the app through that one service entry
 * point. Every screen built by screen and every call id sent by push is recorded, and endCalls
 * walks both lists after each test, ending those calls and deauthenticating, because SendBirdCall
 * state lasts for the whole process. msgNo is set by minaWrote, so minaWrote must run first in any
 * test that uses it.
 */
package com.evvalia.twozerotwo.activity.call;

import static com.evvalia.twozerotwo.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalia.twozerotwo.AccountSteps;
import com.evvalia.twozerotwo.AppTestSupport;
import com.evvalia.twozerotwo.ChatSteps;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.activity.com.RequestPermissionActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.read.ReadDetailActivity;
import com.evvalia.twozerotwo.com.dialog.CallRequestInfoDialog;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.fcm.UbigFirebaseMessagingService;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.BroadcastUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.sendbird.calls.AudioDevice;
import com.sendbird.calls.AuthenticateParams;
import com.sendbird.calls.DirectCall;
import com.sendbird.calls.DirectCallEndResult;
import com.sendbird.calls.DirectCallLog;
import com.sendbird.calls.SendBirdCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * Voice calls. The other side of a call is the Sendbird stand-in, reached through the FCM pushes
 * its servers would send; SendBirdCall lives for the whole process, so every test ends its calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * Application instance, used both as a context and for its Robolectric shadow (started
     * services, broadcasts, permissions).
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every VoiceCallActivity built through screen, so endCalls can end its directCall.
     */
    private final List<CallActivity> screens = new ArrayList<>();
    /**
     * Every call_id sent through push, so endCalls can end calls that no screen held.
     */
    private final List<String> rung = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /**
     * Runs after every test, passed or failed, so no call or Sendbird session carries over into
     * the next test.
     */
    @After
    public void endCalls() {
        for (CallActivity screen : screens) {
            if (screen.directCall != null) {
                screen.directCall.end();
            }
        }
        for (String callId : rung) {
            // getCall returns null once Sendbird no longer knows the call, so only calls it still
            // holds are ended.
            if (SendBirdCall.getCall(callId) != null) {
                SendBirdCall.getCall(callId).end();
            }
        }
        // Deauthenticates with a null handler; settle then runs the resulting end and sign-out
        // work before the next test.
        SendBirdCall.deauthenticate(null);
        AppTestSupport.settle();
    }

    // ---- request a call from a chat ----

    @Test
    public void requestAVoiceCallFromTheChatMenu() {
        // With more = 10 there are 11 messages in all: the first one plus ten replies.
        String mina = minaWrote(signedUp(), 10);
        ReadDetailActivity chat = ChatSteps.openChat(ChatSteps.reopen(), 0);
        // at the 11th message the chat asks whether a call would be free, and tips that it is
        AppTestSupport.idleUntil(() -> chat.findViewById(R.id.third_request_call_tip_iv).getVisibility() == View.VISIBLE);
        // Menu item 100 is the entry these tests use to ask for a call.
        shadowOf(chat).clickMenuItem(100);
        // Permissions are asked in two rounds: the microphone first, then the three Bluetooth
        // permissions; grantThrough checks each list in order.
        grantThrough(chat, Manifest.permission.RECORD_AUDIO);
        grantThrough(chat, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        tap(requestDialog().findViewById(R.id.confirm));
        // Waits until the server's last message in the conversation is the call-request marker
        // that the confirm sent.
        AppTestSupport.idleUntil(() -> lastMessage(mina).optString("msg").equals("@-!#vc_voice_request@-!#"));
        assertEquals(ChatSteps.myIds(), lastMessage(mina).optInt("from_ids"));
        // the request joins the chat's messages
        ListView messages = chat.findViewById(R.id.third_chat_msg_list);
        // The chat's own list must also end with the request, which shows the app added it
        // locally.
        AppTestSupport.idleUntil(() -> String.valueOf(messages.getAdapter().getItem(messages.getAdapter().getCount() - 1))
                .contains("vc_voice_request"));
    }

    @Test
    public void aPaidRequestShortOfPointsOpensCharging() {
        // more = 0 leaves one message, so the request minaRequests makes below is midx 2.
        String mina = minaWrote(signedUp(), 0);
        // a first (free) call in this conversation already took place
        minaRequests(mina);
        // Calling checkCallInfoBeforeCall on midx 2 at 220 points uses up the conversation's free
        // call, so the next request costs points.
        asMe("checkCallInfoBeforeCall.json", "msg_no", msgNo, "midx", "2", "call_type", "20", "point", "220");
        grantCallPermissions();
        ReadDetailActivity chat = ChatSteps.openChat(ChatSteps.reopen(), 0);
        shadowOf(chat).clickMenuItem(100);
        CallRequestInfoDialog dialog = requestDialog();
        tap(dialog.findViewById(R.id.confirm));
        Intent next = AppTestSupport.nextStarted(10000);
        assertEquals(ChargingActivity.class.getName(), next.getComponent().getClassName());
        // The request opens ChargingActivity with the charge toast, and the request dialog stays
        // open with its confirm still visible, so the user can try again after charging.
        assertEquals(chat.getString(R.string.app_toast_charge), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.confirm).getVisibility());
    }

    @Test
    public void aSecondRequestWhileMineStandsIsRefused() {
        minaWrote(signedUp(), 0);
        // The same request call that minaRequests makes, sent with this phone's token, so a
        // request from this side is already pending.
        asMe("sendReplyMsgForCallRequest.json", "msg_no", msgNo, "msg", "", "msg_type", "10202", "call_type", "20");
        grantCallPermissions();
        ReadDetailActivity chat = ChatSteps.openChat(ChatSteps.reopen(), 0);
        shadowOf(chat).clickMenuItem(100);
        CallRequestInfoDialog dialog = requestDialog();
        tap(dialog.findViewById(R.id.confirm));
        // awaitView waits for the alert message view; the second request is refused with
        // dd_vc_fail_1 and the request dialog is closed.
        ChatSteps.awaitView(chat, R.id.hk_dialog_message);
        assertEquals(chat.getString(R.string.dd_vc_fail_1, chat.getString(R.string.text_voice_call)),
                ((TextView) chat.findViewById(R.id.hk_dialog_message)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    // ---- start a call from an accepted request ----

    @Test
    public void startACallFromARequestInTheChat() {
        String mina = minaWrote(signedUp(), 0);
        minaRequests(mina);
        grantCallPermissions();
        // a session that another account left on this phone gives way to this account's
        SendBirdCall.authenticate(new AuthenticateParams("tzt_earlier"), null);
        ReadDetailActivity chat = ChatSteps.openChat(ChatSteps.reopen(), 0);
        // midx 2 is the request that minaRequests added after the single opening message.
        tap(callButton(chat, 2));
        VoiceCallActivity screen = screen(AppTestSupport.nextStarted(10000));
        // Starting the call must also start CallService.
        assertNotNull(nextCallService());
        assertEquals(screen.getString(R.string.call_status_calling), status(screen));
        // The remote user id is "tzt_" followed by the other account's ids, and the call carries
        // msg_no in its custom items.
        assertEquals("tzt_" + mina, screen.directCall.getRemoteUser().getUserId());
        assertEquals(msgNo, screen.directCall.getCustomItems().get("msg_no"));

        push("sendbird_call", "accept", "call_id", screen.directCall.getCallId());
        // The accepted free call shows its limit of 90 seconds.
        assertEquals(screen.getString(R.string.call_free_call_info, 90), status(screen));
        push("sendbird_call", "end", "call_id", screen.directCall.getCallId());
        assertEquals(screen.getString(R.string.call_end_result_title_completed), status(screen));
        assertEquals(DirectCallEndResult.COMPLETED, lastCallLog().getEndResult());
        // Ending the call stops CallService and records a COMPLETED call log.
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // the conversation's free call is used
        assertFalse(AccountSteps.request(mina, "getCallFreeInfo.json", "msg_no", msgNo).optJSONObject("result").optBoolean("APPLY_VC_FREE_S"));
    }

    @Test
    public void aPaidCallTheRequesterCannotPayIsNotStarted() {
        // Two requests make two call buttons: midx 2, whose free call is used up by asMe, and midx
        // 3, which must be paid for.
        String mina = minaWrote(signedUp(), 0);
        minaRequests(mina);
        asMe("checkCallInfoBeforeCall.json", "msg_no", msgNo, "midx", "2", "call_type", "20", "point", "220");
        minaRequests(mina);
        grantCallPermissions();
        ReadDetailActivity chat = ChatSteps.openChat(ChatSteps.reopen(), 0);
        tap(callButton(chat, 3));
        // The error is shown as a toast naming a voice call; nothing is started, neither a call
        // screen nor CallService.
        AppTestSupport.idleUntil(() -> chat.getString(R.string.err_opp_point_call, chat.getString(R.string.MEGAPHONE_CALL_VOICE))
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppTestSupport.nextStarted(1000));
        assertNull(nextCallService());
    }

    // ---- receive a call ----

    @Test
    public void incomingCallRingsAndAcceptConnects() {
        signedUp();
        grantCallPermissions();
        VoiceCallActivity screen = ring("call-1");
        // The caller_info text from the dial's custom items appears on the incoming screen.
        assertTrue(AppTestSupport.texts(screen).contains("Mina, 25, Seoul"));
        assertEquals(screen.getString(R.string.call_status_incoming), status(screen));
        tap(screen.findViewById(R.id.ivCallAccept));
        // Connecting happens after the accept, so the wait is for the connected status text.
        AppTestSupport.idleUntil(() -> screen.getString(R.string.call_status_connected).equals(status(screen)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llCallConnected).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llCallRinging).getVisibility());
        assertEquals(1, SendBirdCall.getOngoingCallCount());
    }

    @Test
    public void declineEndsTheCallWithItsLog() {
        signedUp();
        // No permissions are granted here; declining does not need any.
        VoiceCallActivity screen = ring("call-1");
        tap(screen.findViewById(R.id.ivCallDecline));
        AppTestSupport.idleUntil(() -> screen.getString(R.string.call_end_result_title_declined).equals(status(screen)));
        assertEquals(DirectCallEndResult.DECLINED, lastCallLog().getEndResult());
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The screen closes on a delay after the decline, and one second of looper time is enough
        // for it to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aThirdCallWhileTwoAreGoingIsEndedAndTheServiceStaysForTheLastCall() {
        signedUp();
        VoiceCallActivity first = ring("call-1");
        tap(first.findViewById(R.id.ivCallAccept));
        // The second call goes out while the first is still connected, so two calls are ongoing.
        VoiceCallActivity second = outgoing(false);
        push("sendbird_call", "dial", "call_id", "call-3", "user_id", "tzt_third");
        // A dial with two calls already ongoing is ended at once: Sendbird keeps no call object
        // for it and CallService is not started.
        assertNull(SendBirdCall.getCall("call-3"));
        assertNull(nextCallService());
        assertEquals(2, SendBirdCall.getOngoingCallCount());

        push("sendbird_call", "end", "call_id", second.directCall.getCallId());
        // Ending one of the two calls keeps CallService running for the one that is left.
        assertNull(shadowOf(app).getNextStoppedService());
        push("sendbird_call", "end", "call_id", "call-1");
        // Ending the last call stops CallService.
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    // ---- rules of the call screen and its service ----

    @Test
    public void aCallEndedBeforeItsNotificationIsTappedClosesTheScreen() {
        signedUp();
        Notification notification = ringingNotification("call-1");
        push("sendbird_call", "end", "call_id", "call-1");
        // A caller who hangs up before the notification is tapped gives CANCELED and stops the
        // service.
        assertEquals(DirectCallEndResult.CANCELED, lastCallLog().getEndResult());
        assertNotNull(shadowOf(app).getNextStoppedService());
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class,
                shadowOf(notification.fullScreenIntent).getSavedIntent()).setup().get();
        // A screen opened afterwards from the stale full-screen intent closes at once.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void swipingTheNotificationAwayEndsTheRingingCall() {
        signedUp();
        Notification notification = ringingNotification("call-1");
        DirectCall call = SendBirdCall.getCall("call-1");
        // Sends the delete intent stored in the notification, which is what swiping the
        // notification away does.
        app.sendBroadcast(shadowOf(notification.deleteIntent).getSavedIntent());
        AppTestSupport.settle();
        assertEquals(DirectCallEndResult.DECLINED, call.getEndResult());
    }

    @Test
    public void withoutTheMicrophoneTheCallIsDeclined() {
        signedUp();
        VoiceCallActivity screen = ring("call-1");
        DirectCall call = screen.directCall;
        tap(screen.findViewById(R.id.ivCallAccept));
        Intent asked = AppTestSupport.nextStarted(5000);
        assertEquals(RequestPermissionActivity.class.getName(), asked.getComponent().getClassName());
        // Cancelling the permission screen counts as a refusal, so the ringing call is declined.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null);
        AppTestSupport.settle();
        assertEquals(DirectCallEndResult.DECLINED, call.getEndResult());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFreeCallEndsAfterItsFreeSeconds() {
        signedUp();
        VoiceCallActivity screen = outgoing(true);
        push("sendbird_call", "accept", "call_id", screen.directCall.getCallId());
        assertEquals(screen.getString(R.string.call_free_call_info, 90), status(screen));
        // At 89 of the 90 free seconds the call is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(DirectCallEndResult.NONE, screen.directCall.getEndResult());
        // Two more seconds, 91 in all, pass the limit; settle then lets the end complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.settle();
        assertEquals(DirectCallEndResult.COMPLETED, screen.directCall.getEndResult());
        assertEquals(screen.getString(R.string.call_end_result_title_completed), status(screen));
    }

    @Test
    public void aDialWithoutSendbirdSignInShowsTheErrorAndCloses() {
        signedUp();
        // Deauthenticating before dialling makes the dial itself fail.
        SendBirdCall.deauthenticate(null);
        AppTestSupport.settle();
        VoiceCallActivity screen = outgoing(false);
        AppTestSupport.settle();
        // The failure message is shown as a toast, the call ends with DIAL_FAILED, the service
        // stops and the screen closes.
        assertEquals("Not authenticated", ShadowToast.getTextOfLatestToast());
        assertEquals(DirectCallEndResult.DIAL_FAILED, screen.directCall.getEndResult());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(screen.isFinishing());
    }

    // ---- in a call ----

    @Test
    public void speakerBluetoothAndEarpieceRouting() {
        signedUp();
        VoiceCallActivity screen = connectedIncoming();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        View speaker = screen.findViewById(R.id.ivCallSpeaker);
        View bluetooth = screen.findViewById(R.id.ivCallBluetooth);
        // The four values are speaker enabled, Bluetooth enabled, speaker selected and Bluetooth
        // selected; with no headset the Bluetooth button is disabled.
        assertEquals("speaker enabled, bluetooth disabled, none selected", "true false false false", buttons(speaker, bluetooth));

        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
        // Adding a Bluetooth SCO output enables the Bluetooth button without selecting it.
        shadowOf(audio).addOutputDevice(headset, true);
        AppTestSupport.settle();
        assertEquals("true true false false", buttons(speaker, bluetooth));

        tap(bluetooth);
        AppTestSupport.settle();
        // Selecting Bluetooth turns SCO on and marks only that button.
        assertEquals("true true false true", buttons(speaker, bluetooth));
        assertTrue(audio.isBluetoothScoOn());

        tap(speaker);
        AppTestSupport.settle();
        // The speaker takes over from Bluetooth, so only the speaker is selected.
        assertEquals("true true true false", buttons(speaker, bluetooth));
        assertTrue(audio.isSpeakerphoneOn());

        // speaker off asks for a wired headset, which is absent, so the earpiece takes the call
        tap(speaker);
        AppTestSupport.settle();
        assertEquals("true true false false", buttons(speaker, bluetooth));
        assertEquals(AudioDevice.EARPIECE, screen.directCall.getCurrentAudioDevice());
        assertFalse(audio.isSpeakerphoneOn());

        // Removing the headset disables the Bluetooth button again.
        shadowOf(audio).removeOutputDevice(headset, true);
        AppTestSupport.settle();
        assertEquals("true false false false", buttons(speaker, bluetooth));
    }

    @Test
    public void aSelectedBluetoothButtonStaysWhenItsHeadsetLeaves() {
        signedUp();
        VoiceCallActivity screen = connectedIncoming();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
        shadowOf(audio).addOutputDevice(headset, true);
        AppTestSupport.settle();
        View bluetooth = screen.findViewById(R.id.ivCallBluetooth);
        tap(bluetooth);
        AppTestSupport.settle();
        shadowOf(audio).removeOutputDevice(headset, true);
        AppTestSupport.settle();
        // Audio falls back to the earpiece, but the Bluetooth button stays enabled and selected
        // after its headset has left.
        assertEquals(AudioDevice.EARPIECE, screen.directCall.getCurrentAudioDevice());
        assertEquals("true true false true", buttons(screen.findViewById(R.id.ivCallSpeaker), bluetooth));
    }

    @Test
    public void muteTurnsTheMicrophoneOffAndOn() {
        signedUp();
        VoiceCallActivity screen = connectedIncoming();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        View mute = screen.findViewById(R.id.ivCallMute);
        tap(mute);
        // Each tap flips the button's selection, the call's local audio and the AudioManager
        // microphone mute together.
        assertTrue(mute.isSelected());
        assertFalse(screen.directCall.isLocalAudioEnabled());
        assertTrue(audio.isMicrophoneMute());
        tap(mute);
        assertFalse(mute.isSelected());
        assertTrue(screen.directCall.isLocalAudioEnabled());
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void theOtherSideMutingShowsANotice() {
        signedUp();
        VoiceCallActivity screen = connectedIncoming();
        push("sendbird_call", "mute", "call_id", screen.directCall.getCallId());
        // A mute push from the other side shows the notice with the caller's info text in it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llCallRemoteAudioOff).getVisibility());
        assertEquals(screen.getString(R.string.text_remote_audio_off, "Mina, 25, Seoul"),
                ((TextView) screen.findViewById(R.id.tvCallRemoteAudioOff)).getText().toString());
        push("sendbird_call", "unmute", "call_id", screen.directCall.getCallId());
        assertEquals(View.GONE, screen.findViewById(R.id.llCallRemoteAudioOff).getVisibility());
    }

    // ---- keep the push token registered ----

    @Test
    public void aNewPushTokenReachesTheServerAndSendbird() {
        signedUp();
        String mina = AccountSteps.otherUser("mina@example.com", "20");
        // A fresh service instance gets the new token the way FCM would hand it over.
        Robolectric.buildService(UbigFirebaseMessagingService.class).create().get().onNewToken("token-2");
        // Both stored flags must become true: one once the server has the token, one once Sendbird
        // has it.
        AppTestSupport.idleUntil(() -> StoreM.getBoolean(app, "xjrdgihjtdlgjghvtxdbqpjadbz", false)
                && PrefSendbird.readBoolean(app, "bdvwfzncmcjpascllqbxghvflcq", false));
        // the server now pushes this phone's messages to the new token
        StandInServer.PUSHES.clear();
        // A message from the other account makes the server push to this phone, and the first
        // recorded push must use the new token.
        AccountSteps.request(mina, "sendMsgV2.json", "to_ids", String.valueOf(ChatSteps.myIds()), "msg", "Hi", "send_type", "100");
        assertEquals("token-2", StandInServer.PUSHES.get(0).get("reg_no"));
    }

    @Test
    public void withoutSendbirdSignInOnlyTheServerGetsTheToken() {
        signedUp();
        SendBirdCall.deauthenticate(null);
        AppTestSupport.settle();
        Robolectric.buildService(UbigFirebaseMessagingService.class).create().get().onNewToken("token-3");
        // Waits only for the server flag; the settle that follows lets any Sendbird registration
        // run before its flag is checked.
        AppTestSupport.idleUntil(() -> StoreM.getBoolean(app, "xjrdgihjtdlgjghvtxdbqpjadbz", false));
        AppTestSupport.settle();
        assertFalse(PrefSendbird.readBoolean(app, "bdvwfzncmcjpascllqbxghvflcq", false));
    }

    // ---- steps ----

    private String msgNo;

    /** This phone verifies its number; Mina (another phone) writes first, then as many more; her ids. */
    private String minaWrote(SubMainActivity home, int more) {
        // The phone number is verified first, and only then does the other account write.
        ChatSteps.verifyPhone(home, "01012345678");
        String mina = AccountSteps.otherUser("mina@example.com", "20");
        // msgNo is kept for the later steps; the replies are "Hello 0", "Hello 1" and so on up to
        // more - 1.
        msgNo = AccountSteps.request(mina, "sendMsgV2.json", "to_ids", String.valueOf(ChatSteps.myIds()), "msg", "Hello",
                "send_type", "100").optJSONObject("result").optString("msg_no");
        for (int i = 0; i < more; i++) {
            AccountSteps.request(mina, "sendReplyMsgV2.json", "msg_no", msgNo, "msg", "Hello " + i);
        }
        return mina;
    }

    /** Mina's app asks this phone's user for a voice call. */
    private void minaRequests(String mina) {
        // Asserting SUCCESS here makes a refused request fail at this step, not later.
        assertTrue(AccountSteps.request(mina, "sendReplyMsgForCallRequest.json", "msg_no", msgNo, "msg", "", "msg_type", "10202",
                "call_type", "20").optJSONObject("result").optBoolean("SUCCESS"));
    }

    /** A request this phone's app sends with its own token. */
    private void asMe(String endpoint, String... params) {
        // params holds name and value pairs; an odd count makes params[i + 1] run past the end and
        // throw.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        // The Authorization header carries this phone's stored token, so the server treats the
        // request as coming from this user.
        Request request = new Request.Builder().url(app.getString(R.string.server_url) + "/mswaV1/" + endpoint).post(form.build())
                .header("Authorization", PrefToken.readString(app, "opqntyhmtigdahjbqrnrtsadwto", "")).build();
        try (Response response = RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(app)).newCall(request).execute()) {
            // A failed assertTrue throws AssertionError, which is not an Exception, so it passes
            // through unchanged; I/O and JSON errors are wrapped instead.
            assertTrue(new JSONObject(response.body().string()).optJSONObject("result").optBoolean("SUCCESS"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last message of the conversation as Mina's app reads it. */
    private JSONObject lastMessage(String mina) {
        // Takes the conversation's message list as the other account reads it.
        JSONArray list = AccountSteps.request(mina, "getFirstReadMsgDtInfoV5.json", "msg_no", msgNo).optJSONObject("result").optJSONArray("msg_dt_List");
        // The last element is the newest message; for an empty list the index is -1 and
        // optJSONObject gives null.
        return list.optJSONObject(list.length() - 1);
    }

    /** The app asks for permissions through RequestPermissionActivity; the user allows them. */
    private void grantThrough(Activity parent, String... permissions) {
        // The app asks for permissions by starting RequestPermissionActivity, so the test takes
        // that intent and builds the screen.
        Intent asked = AppTestSupport.nextStarted(5000);
        assertEquals(RequestPermissionActivity.class.getName(), asked.getComponent().getClassName());
        RequestPermissionActivity screen = Robolectric.buildActivity(RequestPermissionActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The requested permissions must match exactly and in the same order.
        assertEquals(Arrays.asList(permissions), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(permissions);
        // new int[length] is all zeros, the value of PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        screen.onRequestPermissionsResult(request.requestCode, permissions, new int[permissions.length]);
        // returnTo carries the outcome back to the screen that asked.
        ChatSteps.returnTo(parent, screen);
    }

    private static CallRequestInfoDialog requestDialog() {
        // Waits until the newest dialog is a CallRequestInfoDialog and is showing.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CallRequestInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CallRequestInfoDialog) ShadowDialog.getLatestDialog();
    }

    /** The user scrolls the chat to the request message midx; its call button. */
    private static View callButton(Activity chat, int midx) {
        ListView list = chat.findViewById(R.id.third_chat_msg_list);
        // A one-element array, so the lambda below can hand the button it finds back out.
        View[] button = new View[1];
        AppTestSupport.idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof JSONObject && ((JSONObject) list.getAdapter().getItem(i)).optInt("midx") == midx) {
                    // Scrolls to every item whose midx matches; if several match, the last one is
                    // the selection kept.
                    list.setSelection(i);
                }
            }
            // 100 ms of looper time lets the list lay out the rows it scrolled to.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<View> found = new ArrayList<>();
            collect(chat.getWindow().getDecorView(), R.id.tbtn_vc, found);
            for (View view : found) {
                // The button's tag under R.id.tborder must be an Integer equal to midx; a tag of
                // another type never matches.
                if (Integer.valueOf(midx).equals(view.getTag(R.id.tborder))) {
                    button[0] = view;
                }
            }
            return button[0] != null;
        });
        return button[0];
    }

    private static void collect(View view, int id, List<View> found) {
        // Views that are not shown are skipped together with all their children, so only visible
        // call buttons are collected.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private SubMainActivity signedUp() {
        SubMainActivity home = AccountSteps.signUp("me@example.com", "10");
        // Waits until the app has signed in to Sendbird, which the call tests depend on.
        AppTestSupport.idleUntil(() -> SendBirdCall.getCurrentUser() != null);
        // Clears the services started so far, so nextCallService only sees starts made after
        // sign-up.
        shadowOf(app).clearStartedServices();
        return home;
    }

    private void grantCallPermissions() {
        // All four call permissions are granted up front, so no permission screen comes up.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The Sendbird servers push what the other side did, as FCM delivers it to the app's service. */
    private void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            // kv holds key and value pairs; a repeated key keeps its last value.
            data.put(kv[i], kv[i + 1]);
        }
        if (data.containsKey("call_id")) {
            // Every call id sent is recorded so that endCalls can end it.
            rung.add(data.get("call_id"));
        }
        // A new service instance gets each message, with the sender set to the address FCM uses
        // for Sendbird.
        UbigFirebaseMessagingService fcm = Robolectric.buildService(UbigFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("sendbird@fcm.googleapis.com").setData(data).build());
        // settle runs the app's handling of the push before the caller checks its effects.
        AppTestSupport.settle();
    }

    /** The next start of CallService, or null. */
    private Intent nextCallService() {
        Intent started;
        // Removes started services from the queue one at a time, skipping any that are not
        // CallService; those are consumed and gone.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (CallService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** Mina calls (with the info text her app sends); the notification CallService then shows in the foreground. */
    private Notification ringingNotification(String callId) {
        // custom_items is a JSON string carrying call_type and the caller_info text that the
        // incoming screen shows.
        push("sendbird_call", "dial", "call_id", callId, "user_id", "tzt_mina", "nickname", "Mina",
                "custom_items", "{\"call_type\":\"20\",\"caller_info\":\"Mina, 25, Seoul\"}");
        Intent started = nextCallService();
        // The service start must carry the call id of the dial.
        assertEquals(callId, started.getStringExtra(CallService.EXTRA_CALL_ID));
        // startCommand(0, 1) runs the start with no flags and start id 1, which puts the service
        // in the foreground with its notification.
        CallService service = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.call_notification_incoming), notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    /** Mina calls; the call screen its notification opens full screen. */
    private VoiceCallActivity ring(String callId) {
        Notification notification = ringingNotification(callId);
        // The notification's full-screen intent is what opens the incoming call screen.
        return screen(shadowOf(notification.fullScreenIntent).getSavedIntent());
    }

    private VoiceCallActivity connectedIncoming() {
        grantCallPermissions();
        VoiceCallActivity screen = ring("call-1");
        tap(screen.findViewById(R.id.ivCallAccept));
        // Waits on the screen's connected field, not on the status text.
        AppTestSupport.idleUntil(() -> screen.connected);
        return screen;
    }

    /** A call to Mina through CallService.dial, as the chat starts one; its call screen. */
    private VoiceCallActivity outgoing(boolean free) {
        grantCallPermissions();
        // Dials through CallService the same way the chat does; the call screen and a CallService
        // start must both follow.
        CallService.dial(app, "tzt_mina", "1", free, false);
        VoiceCallActivity screen = screen(AppTestSupport.nextStarted(5000));
        assertNotNull(nextCallService());
        return screen;
    }

    private VoiceCallActivity screen(Intent intent) {
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();
        // Records the screen so endCalls can end its call.
        screens.add(screen);
        return screen;
    }

    private static String status(CallActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvCallStatus)).getText().toString();
    }

    /** enabled and selected of the speaker and bluetooth buttons. */
    private static String buttons(View speaker, View bluetooth) {
        // The four values are joined with spaces, e.g. "true false false false" means speaker
        // enabled, Bluetooth disabled and neither selected.
        return speaker.isEnabled() + " " + bluetooth.isEnabled() + " " + speaker.isSelected() + " " + bluetooth.isSelected();
    }

    private DirectCallLog lastCallLog() {
        DirectCallLog log = null;
        // Scans every broadcast sent so far and keeps the last add-call-log one; if there is none,
        // it returns null.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (BroadcastUtils.INTENT_ACTION_ADD_CALL_LOG.equals(sent.getAction())) {
                log = (DirectCallLog) sent.getSerializableExtra(BroadcastUtils.INTENT_EXTRA_CALL_LOG);
            }
        }
        return log;
    }
}
