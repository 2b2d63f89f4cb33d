/*
 * Exercises DirectCall, SendBirdCall, RoomListQuery and RoomInvitation under Robolectric by
 * starting each operation and asserting on what its handler receives, mostly an error code or null
 * for success. Calls are made either by dialing or by feeding a push payload to
 * handleFirebaseMessageData, and each one goes through track so endAll can end it. The helpers
 * results and got run one request that writes its handler's arguments into a list, then idle until
 * that list is non-empty, so asynchronous handlers are awaited without fixed waits. Sign-in state
 * and listeners belong to the whole process, so each test signs in before it starts and signs out
 * again in endAll.
 */
package com.sendbird.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evvalia.twozerotwo.AppTestSupport;
import com.sendbird.calls.handler.DirectCallListener;
import com.sendbird.calls.handler.SendBirdCallListener;
import com.sendbird.calls.internal.client.CommandSender;
import com.sendbird.calls.internal.command.Command;
import com.sendbird.calls.internal.command.directcall.AnswerRequest;
import com.sendbird.calls.internal.command.directcall.OfferRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The call pieces the project holds in com.sendbird.calls: each runs when a caller uses the
 * matching call of the stand-in's DirectCall or SendBirdCall, and its handler gets the piece's result or
 * error. SendBirdCall lives for the whole process, so every test ends its calls and signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class SendbirdPiecesTest {

    /**
     * The Robolectric application; audio is read back to check the audio state that muting, device
     * selection and ending a call leave behind.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * JUnit builds a new instance per test, so each test signs in as a new user and the createdBy
     * query in roomsListAndInvitations sees only that test's rooms.
     */
    private final String me = "me-" + UUID.randomUUID();
    /**
     * Filled only through track; endAll ends every call here, so a test that fails halfway still
     * leaves no call open.
     */
    private final List<DirectCall> calls = new ArrayList<>();

    @Before
    public void signIn() {
        // the app's own ringing listener is tested in CallsTest; here a second call must keep ringing
        SendBirdCall.removeAllListeners();
        // Every test starts signed in as me, and the incoming helper relies on that to receive
        // pushed calls.
        signIn(me);
    }

    @After
    public void endAll() {
        // Signs in again first because several tests end signed out, so the end requests below go
        // out as the same user that owns the calls.
        signIn(me);
        for (DirectCall call : calls) {
            call.end();
        }
        // Signs out with no handler, then settles, as every sign-in and sign-out in this class
        // does.
        SendBirdCall.deauthenticate(null);
        AppTestSupport.settle();
    }

    @Test
    public void holdAndUnhold() {
        // A voice call still ringing: hold and unhold each fail, with different codes.
        DirectCall call = incoming(false);
        assertEquals(1800801, code(got(h -> call.hold(h::add))));
        assertEquals(1800803, code(got(h -> call.unhold(h::add))));
        call.accept(new AcceptParams());
        // Once accepted, hold succeeds, and a second hold also succeeds rather than failing.
        assertNull(got(h -> call.hold(h::add)));
        assertTrue(call.isOnHold());
        assertNull(got(h -> call.hold(h::add)));
        assertNull(got(h -> call.unhold(h::add)));
        assertFalse(call.isOnHold());
        // The first unhold succeeds, but a second one fails with its own code, so hold and unhold
        // do not behave alike on repeats.
        assertEquals(1800802, code(got(h -> call.unhold(h::add))));
    }

    @Test
    public void recording() {
        DirectCall call = incoming(false);
        File dir = new File(app.getCacheDir(), "rec-" + UUID.randomUUID());
        RecordingOptions audioOnly = new RecordingOptions(RecordingType.AUDIO_ONLY, dir.getPath(), "a.m4a");
        // Index 1 of the recording result is the error; a call that is not yet accepted cannot
        // record.
        assertEquals(1800610, code(recording(call, audioOnly).get(1)));
        call.accept(new AcceptParams());
        // Asking for audio and video on a voice call fails once the call is connected.
        assertEquals(1800612, code(recording(call, new RecordingOptions(RecordingType.AUDIO_AND_VIDEO, dir.getPath(), null)).get(1)));
        // The directory does not exist yet, so audio-only recording fails here too, with another
        // code.
        assertEquals(1800614, code(recording(call, audioOnly).get(1)));
        assertTrue(dir.mkdirs());
        // With the directory made, index 0 holds the recording id and the target file is created
        // at once.
        String id = (String) recording(call, audioOnly).get(0);
        assertNotNull(id);
        assertTrue(new File(dir, "a.m4a").exists());
        // A second start while one recording runs is refused.
        assertEquals(1800611, code(recording(call, audioOnly).get(1)));
        // stopRecording returns false for an id it does not know and true for the running
        // recording.
        assertFalse(call.stopRecording("other"));
        assertTrue(call.stopRecording(id));
        // The same options, with a.m4a now on disk, give RECORDING_FILE.
        assertEquals(SendBirdException.RECORDING_FILE, code(recording(call, audioOnly).get(1)));
        call.end();
        AppTestSupport.settle();
        // After the call ends, starting a recording gives yet another code.
        assertEquals(1800616, code(recording(call, audioOnly).get(1)));
    }

    @Test
    public void screenShare() {
        Intent projection = new Intent();
        DirectCall voice = incoming(false);
        // On a voice call, start and stop both fail with the same code.
        assertEquals(1800401, code(got(h -> voice.startScreenShare(projection, h::add))));
        assertEquals(1800401, code(got(h -> voice.stopScreenShare(h::add))));
        DirectCall video = incoming(true);
        // A ringing video call cannot share its screen before it is answered.
        assertEquals(SendBirdException.CALL_NOT_CONNECTED, code(got(h -> video.startScreenShare(projection, h::add))));
        assertEquals(SendBirdException.CALL_NOT_CONNECTED, code(got(h -> video.stopScreenShare(h::add))));
        video.accept(new AcceptParams());
        // Once connected, stopping before starting is a state error, as is starting twice; a start
        // followed by a stop both succeed.
        assertEquals(SendBirdException.SCREEN_SHARE_STATE, code(got(h -> video.stopScreenShare(h::add))));
        assertNull(got(h -> video.startScreenShare(projection, h::add)));
        assertEquals(SendBirdException.SCREEN_SHARE_STATE, code(got(h -> video.startScreenShare(projection, h::add))));
        assertNull(got(h -> video.stopScreenShare(h::add)));
        video.end();
        AppTestSupport.settle();
        // After the end, both requests report CALL_ENDED.
        assertEquals(SendBirdException.CALL_ENDED, code(got(h -> video.startScreenShare(projection, h::add))));
        assertEquals(SendBirdException.CALL_ENDED, code(got(h -> video.stopScreenShare(h::add))));
    }

    @Test
    public void customItems() {
        DirectCall call = incoming(false);
        // The handler gets items, keys and error, stored in that order.
        List<Object> updated = results(h -> call.updateCustomItems(map("a", "1", "b", "2"), (items, keys, e) -> h.addAll(Arrays.asList(items, keys, e))));
        // The key list is compared as a set because its order is not fixed.
        assertEquals(Arrays.asList(map("a", "1", "b", "2"), new HashSet<>(Arrays.asList("a", "b")), null),
                Arrays.asList(updated.get(0), new HashSet<>((List<?>) updated.get(1)), updated.get(2)));
        List<Object> deleted = results(h -> call.deleteCustomItems(new HashSet<>(Arrays.asList("a", "z")), (items, keys, e) -> h.addAll(Arrays.asList(items, keys, e))));
        // Deleting a and z reports only a as deleted; z was never set and is left out without
        // error, leaving just b.
        assertEquals(Arrays.asList(map("b", "2"), Collections.singletonList("a"), null), deleted);
        assertEquals(map("b", "2"), call.getCustomItems());

        SendBirdCall.deauthenticate(null);
        AppTestSupport.settle();
        // Signed out, an update fails with NOT_AUTHENTICATED in the error slot.
        List<Object> notSent = results(h -> call.updateCustomItems(map("c", "3"), (items, keys, e) -> h.addAll(Arrays.asList(items, keys, e))));
        assertEquals(SendBirdException.NOT_AUTHENTICATED, code(notSent.get(2)));
        List<Object> notDeleted = results(h -> call.deleteCustomItems(Collections.singleton("b"), (items, keys, e) -> h.addAll(Arrays.asList(items, keys, e))));
        // A delete while signed out passes null items and keys along with a different code.
        assertEquals(Arrays.asList(null, null), notDeleted.subList(0, 2));
        assertEquals(1800208, code(notDeleted.get(2)));

        // a call that could not be dialed has no id to name
        DirectCall failed = SendBirdCall.dial(new DialParams("you"), null);
        List<Object> noId = results(h -> failed.updateCustomItems(map("c", "3"), (items, keys, e) -> h.addAll(Arrays.asList(items, keys, e))));
        assertEquals("Invalid parameter: callId", ((Exception) noId.get(2)).getMessage());
        List<Object> noIdDelete = results(h -> failed.deleteCustomItems(Collections.singleton("c"), (items, keys, e) -> h.addAll(Arrays.asList(items, keys, e))));
        assertEquals("Invalid parameter: callId", ((Exception) noIdDelete.get(2)).getMessage());
    }

    @Test
    public void cameraCaptureAndDeviceSelection() {
        DirectCall video = incoming(true);
        // A ringing video call rejects camera switching and device selection with the same code.
        assertEquals(1800401, code(got(h -> video.switchCamera(h::add))));
        assertEquals(1800401, code(got(h -> video.selectVideoDevice(new VideoDevice("front"), h::add))));
        // capture turns the error into its code, so the pair is a null bitmap and the code; local
        // and remote capture fail with different codes.
        assertEquals(Arrays.asList(null, 1800600), capture(h -> video.captureLocalVideoView((bitmap, e) -> h.addAll(Arrays.asList(bitmap, e)))));
        assertEquals(Arrays.asList(null, 1800602), capture(h -> video.captureRemoteVideoView((bitmap, e) -> h.addAll(Arrays.asList(bitmap, e)))));
        DirectCall voice = incoming(false);
        // Local capture on a voice call has a code of its own.
        assertEquals(Arrays.asList(null, 1800631), capture(h -> voice.captureLocalVideoView((bitmap, e) -> h.addAll(Arrays.asList(bitmap, e)))));

        voice.accept(new AcceptParams());
        AppTestSupport.settle();
        // A connected voice call starts on the earpiece.
        assertEquals(AudioDevice.EARPIECE, voice.getCurrentAudioDevice());
        assertNull(got(h -> voice.selectAudioDevice(AudioDevice.SPEAKERPHONE, h::add)));
        // Selecting the speakerphone switches it on in AudioManager.
        assertTrue(audio.isSpeakerphoneOn());
        // Bluetooth is unavailable here; the failed choice leaves the speakerphone selected.
        assertEquals(SendBirdException.AUDIO_DEVICE_UNAVAILABLE, code(got(h -> voice.selectAudioDevice(AudioDevice.BLUETOOTH, h::add))));
        assertEquals(AudioDevice.SPEAKERPHONE, voice.getCurrentAudioDevice());
        voice.end();
        AppTestSupport.settle();
        // Ending the call turns the speakerphone off and puts the audio mode back to normal.
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(SendBirdException.CALL_ENDED, code(got(h -> voice.selectAudioDevice(AudioDevice.EARPIECE, h::add))));
    }

    @Test
    public void callOptions() {
        // Dialed with audio off, so the microphone starts muted.
        DirectCall call = track(SendBirdCall.dial(new DialParams("you").setCallOptions(new CallOptions().setAudioEnabled(false)), null));
        assertFalse(call.isLocalAudioEnabled());
        assertTrue(audio.isMicrophoneMute());
        // Unmuting and muting move the call flag and AudioManager's mute state together.
        call.unmuteMicrophone();
        assertTrue(call.isLocalAudioEnabled());
        assertFalse(audio.isMicrophoneMute());
        call.muteMicrophone();
        assertTrue(audio.isMicrophoneMute());
    }

    @Test
    public void roomsListAndInvitations() {
        List<Room> rooms = new ArrayList<>();
        for (String n : new String[]{"1", "2"}) {
            // Each room carries its own n item so the two can be told apart later.
            rooms.add((Room) results(h -> SendBirdCall.createRoom(new RoomParams(RoomType.LARGE_ROOM_FOR_AUDIO_ONLY).setCustomItems(map("n", n)),
                    (room, e) -> h.addAll(Arrays.asList(room, e)))).get(0));
            // A short gap so the two rooms get different creation times, which the newest-first
            // order below depends on.
            sleep(5);
        }
        assertEquals(map("n", "2"), rooms.get(1).getCustomItems());
        assertEquals(me, rooms.get(1).getCreatedBy());

        // Limit 1 makes each next call return one room.
        RoomListQuery query = SendBirdCall.createRoomListQuery(new RoomListQuery.Params().setCreatedByUserIds(Collections.singletonList(me)).setLimit(1));
        SendBirdCall.deauthenticate(null);
        AppTestSupport.settle();
        // The query was built while signed in, but next fails while signed out.
        assertEquals(SendBirdException.NOT_AUTHENTICATED, code(page(query).get(1)));
        signIn(me);
        // The failed call did not use up a page: the first page is still the newer room, then the
        // older one.
        assertEquals(Arrays.asList(rooms.get(1).getRoomId()), ids(page(query)));
        assertTrue(query.hasNext());
        assertEquals(Arrays.asList(rooms.get(0).getRoomId()), ids(page(query)));
        assertFalse(query.hasNext());
        // Once hasNext is false, next returns an empty list with no error.
        assertEquals(Arrays.asList(Collections.emptyList(), null), page(query));

        List<RoomInvitation> invitations = new ArrayList<>();
        SendBirdCall.addListener("test", new SendBirdCallListener() {
            // Rings are ignored; only invitations are collected.
            @Override
            public void onRinging(DirectCall call) {
            }

            @Override
            public void onInvitationReceived(RoomInvitation invitation) {
                invitations.add(invitation);
            }
        });
        try {
            SendBirdCall.handleFirebaseMessageData(map("sendbird_call", "invite", "invitation_id", "i1", "room_id", "r1",
                    "room_type", "other", "user_id", "host"));
            AppTestSupport.idleUntil(() -> !invitations.isEmpty());
        } finally {
            // Removed in finally so a timed-out wait does not leave the listener registered.
            SendBirdCall.removeListener("test");
        }
        RoomInvitation invitation = invitations.get(0);
        // The push's room_type is "other", yet the room comes out as SMALL_ROOM_FOR_VIDEO.
        assertEquals(RoomType.SMALL_ROOM_FOR_VIDEO, invitation.getRoom().getRoomType());
        // The inviter comes from user_id and the invitee is the signed-in user.
        assertEquals(Arrays.asList("host", me), Arrays.asList(invitation.getInviter().getUserId(), invitation.getInvitee().getUserId()));
        // While signed in, accept, decline and cancel all succeed, even in sequence.
        assertNull(got(h -> invitation.accept(h::add)));
        assertNull(got(h -> invitation.decline(h::add)));
        assertNull(got(h -> invitation.cancel(h::add)));
        SendBirdCall.deauthenticate(null);
        AppTestSupport.settle();
        // Signed out, each of the three fails with the same code.
        assertEquals(1800208, code(got(h -> invitation.accept(h::add))));
        assertEquals(1800208, code(got(h -> invitation.decline(h::add))));
        assertEquals(1800208, code(got(h -> invitation.cancel(h::add))));
    }

    @Test
    public void requestRetriesAndEndCallbacks() {
        // an offer or an answer that finds no network is sent again 2.5 s later, until it goes through
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The dial and the accept below run with no active network.
        network.setActiveNetworkInfo(null);
        DirectCall dialed = track(SendBirdCall.dial(new DialParams("you"), null));
        DirectCall answered = incoming(false);
        answered.accept(new AcceptParams());
        sleep(1000);
        network.setActiveNetworkInfo(online);
        // Trace: first sends fail at about 0 s and the network returns at 1 s, so nothing is
        // delivered yet; the retry near 2.5 s falls before the 3.5 s check, giving one each.
        assertEquals(Arrays.asList(0, 0), delivered(dialed, answered));
        sleep(2500);
        assertEquals(Arrays.asList(1, 1), delivered(dialed, answered));
        sleep(2600);
        // At 6.1 s there is still one each, so a request that got through is not sent again.
        assertEquals(Arrays.asList(1, 1), delivered(dialed, answered));

        // an end the server cannot take still ends the call, with the result the request stands for
        DirectCall outgoing = track(SendBirdCall.dial(new DialParams("you"), null));
        List<DirectCall> ended = new ArrayList<>();
        outgoing.setListener(new DirectCallListener() {
            @Override
            public void onConnected(DirectCall c) {
            }

            @Override
            public void onEnded(DirectCall c) {
                ended.add(c);
            }
        });
        // Signed out before ending, so the end request cannot be served.
        SendBirdCall.deauthenticate(null);
        AppTestSupport.settle();
        outgoing.end();
        AppTestSupport.idleUntil(() -> !ended.isEmpty());
        // onEnded still fires, and the unanswered dial ends as CANCELED.
        assertEquals(DirectCallEndResult.CANCELED, outgoing.getEndResult());
    }

    @Test
    public void directCallLog() {
        DirectCall call = track(SendBirdCall.dial(new DialParams("you").setCustomItems(map("k", "v")), null));
        // Pushes that accept and then end the dialed call.
        SendBirdCall.handleFirebaseMessageData(map("sendbird_call", "accept", "call_id", call.getCallId()));
        SendBirdCall.handleFirebaseMessageData(map("sendbird_call", "end", "call_id", call.getCallId()));
        AppTestSupport.settle();
        DirectCallLog log = call.getCallLog();
        assertEquals(DirectCallEndResult.COMPLETED, log.getEndResult());
        assertEquals(DirectCallUserRole.CALLER, log.getMyRole());
        // The caller is me; the callee and the one who ended the call are both "you".
        assertEquals(Arrays.asList(me, "you", "you"),
                Arrays.asList(log.getCaller().getUserId(), log.getCallee().getUserId(), log.getEndedBy().getUserId()));
        // Custom items given at dial time are carried into the log.
        assertEquals(map("k", "v"), log.getCustomItems());
        // A log built empty has no users and the end result NONE.
        DirectCallLog empty = new DirectCallLog();
        assertNull(empty.getCaller());
        assertNull(empty.getEndedBy());
        assertEquals(DirectCallEndResult.NONE, empty.getEndResult());
    }

    // ---- steps ----

    private interface Call<T> {
        /**
         * Starts one request whose handler appends its arguments to into.
         */
        void run(List<T> into);
    }

    private void signIn(String userId) {
        SendBirdCall.authenticate(new AuthenticateParams(userId), null);
        AppTestSupport.settle();
    }

    /**
     * Returns the same call with its own type so it can be used inline.
     */
    private <T extends DirectCall> T track(T call) {
        calls.add(call);
        return call;
    }

    /** A call from "you" rings on this phone, as its push would bring it. */
    private DirectCall incoming(boolean video) {
        String id = UUID.randomUUID().toString();
        // The push payload that rings a call; is_video_call is passed as a string.
        SendBirdCall.handleFirebaseMessageData(map("sendbird_call", "dial", "call_id", id, "user_id", "you", "is_video_call", String.valueOf(video)));
        AppTestSupport.settle();
        // The ringing call is looked up by the id the push carried.
        return track(SendBirdCall.getCall(id));
    }

    /** How many offers of the first call and answers of the second reached the server. */
    private static List<Integer> delivered(DirectCall dialed, DirectCall answered) {
        int offers = 0;
        int answers = 0;
        // CommandSender.delivered is shared by every test, so commands are counted only when their
        // call id matches.
        for (Command command : CommandSender.delivered) {
            offers += command instanceof OfferRequest && dialed.getCallId().equals(((OfferRequest) command).getCallId()) ? 1 : 0;
            answers += command instanceof AnswerRequest && answered.getCallId().equals(((AnswerRequest) command).getCallId()) ? 1 : 0;
        }
        return Arrays.asList(offers, answers);
    }

    /** What the handler of one request got. */
    private static List<Object> results(Call<Object> request) {
        // Handlers use addAll, so one callback fills the whole list and a non-empty list means it
        // has run.
        List<Object> into = new ArrayList<>();
        request.run(into);
        AppTestSupport.idleUntil(() -> !into.isEmpty());
        return into;
    }

    private static SendBirdException got(Call<SendBirdException> request) {
        List<SendBirdException> into = new ArrayList<>();
        request.run(into);
        AppTestSupport.idleUntil(() -> !into.isEmpty());
        // The first element is the handler's exception; null means success.
        return into.get(0);
    }

    private static List<Object> recording(DirectCall call, RecordingOptions options) {
        return results(h -> call.startRecording(options, (id, e) -> h.addAll(Arrays.asList(id, e))));
    }

    private static List<Object> capture(Call<Object> request) {
        List<Object> got = results(request);
        // code casts and dereferences, so capture suits only requests that are expected to fail.
        return Arrays.asList(got.get(0), code(got.get(1)));
    }

    private static List<Object> page(RoomListQuery query) {
        // Each page is rooms then error.
        return results(h -> query.next((rooms, e) -> h.addAll(Arrays.asList(rooms, e))));
    }

    private static List<String> ids(List<Object> page) {
        List<String> ids = new ArrayList<>();
        // Index 0 must be a list, so this is for pages that succeeded.
        for (Object room : (List<?>) page.get(0)) {
            ids.add(((Room) room).getRoomId());
        }
        return ids;
    }

    private static int code(Object e) {
        return ((SendBirdException) e).getCode();
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Arguments alternate key and value; an odd count throws on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than being swallowed.
            throw new AssertionError(e);
        }
        // Then runs what the main looper has due, so work scheduled during the wait happens before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
