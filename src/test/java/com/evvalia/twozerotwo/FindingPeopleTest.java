package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.otherUser;
import static com.evvalia.twozerotwo.AccountSteps.phoneRequest;
import static com.evvalia.twozerotwo.AccountSteps.request;
import static com.evvalia.twozerotwo.AccountSteps.signUp;
import static com.evvalia.twozerotwo.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalia.twozerotwo.activity.com.RequestPermissionActivity;
import com.evvalia.twozerotwo.activity.more.BlindDateActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Finding people (user lists, a message to a listed user, the functions list, today's top). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindingPeopleTest.PlayServicesFusedLocation.class)
public class FindingPeopleTest {

    /** Where this phone is: Seoul city hall. 0.09 degrees further north is 10 km away. */
    static final double LAT = 37.5665, LON = 126.9780;

    /**
     * Runs before every test, so each test starts with no accounts, messages or photos left over
     * from an earlier one.
     */
    @Before
    public void setUp() {
        // This must come before any otherUser or signUp call, because both send requests to this
        // server.
        AppTestSupport.startServer();
    }

    // ---- users by last access ----

    @Test
    public void browseUsersByLastAccess() {
        // otherUser saves every account in Seoul, so this call moves the first account to Daegu
        // and the second one stays in Seoul.
        city(otherUser("daegu@example.com", "20"), "Daegu");
        otherUser("seoul@example.com", "20");
        SubMainActivity home = signUp("me@example.com", "10");
        // openUsers returns once the list has more than one child, so at least one card has been
        // laid out.
        RecyclerView list = openUsers(home);
        assertEquals(home.getString(R.string.title_access_user_list), text(home, R.id.tvTitle));
        // Both other accounts are gender "20" and age 25, so their card texts differ only in the
        // city tag.
        String she = " #25 #" + home.getString(R.string.CM0131);
        // Sorting and deduplicating the texts makes the check independent of card order and of a
        // card seen twice.
        assertEquals(List.of("#Daegu" + she, "#Seoul" + she), sorted(rows(list)));

        // a newcomer is not shown by a refresh within 10 s of the last load: the app asks to wait
        city(otherUser("late@example.com", "20"), "Ulsan");
        // This menu action comes right after the first load, which is inside the 10 s cool-down.
        toolbar(home).getMenu().performIdentifierAction(303, 0);
        until(() -> dialogShown(home));
        String wait = text(home, R.id.hk_dialog_message);
        // The number of seconds left depends on how long the steps since the load took, so a wait
        // of 8, 9 or 10 s passes.
        assertTrue(wait, List.of(8, 9, 10).stream().anyMatch(n -> home.getString(R.string.di_msg_wait_refresh, n).equals(wait)));
        // Dismissing the dialog must not reload the list, so the card for the account made in
        // Ulsan must stay absent.
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.settle();
        assertFalse(rows(list).contains("#Ulsan" + she));
    }

    /**
     * With the permission already granted, the location button reloads at once, and no cool-down
     * dialog blocks the reload.
     */
    @Test
    public void locationRefreshReloadsWithoutCoolDown() {
        otherUser("first@example.com", "20");
        SubMainActivity home = signUp("me@example.com", "10");
        grantLocation();
        RecyclerView list = openUsers(home);
        // This account is created after the first load, so it can only appear through the reload
        // the button triggers.
        city(otherUser("second@example.com", "20"), "Busan");
        tap(home.findViewById(R.id.tBtnLocationRefresh));
        // The assertion polls until a card with the new account's text shows.
        until(() -> rows(list).contains("#Busan #25 #" + home.getString(R.string.CM0131)));
    }

    // ---- nearby users ----

    @Test
    public void browseNearbyUsers() {
        // This account is placed 0.09° north of LAT, about 10 km away; the Busan account is about
        // 325 km away; the third account never reports a location.
        String near = otherUser("near@example.com", "20");
        request(near, "updateLocation.json", "lat", String.valueOf(LAT + 0.09), "lon", String.valueOf(LON));
        request(otherUser("busan@example.com", "20"), "updateLocation.json", "lat", "35.1796", "lon", "129.0756");
        otherUser("nowhere@example.com", "20");
        SubMainActivity home = signUp("me@example.com", "10");
        // The fix is recorded before the permission exists, so the app finds a last location as
        // soon as it is allowed to ask.
        fix(LAT, LON);
        RecyclerView list = openUsers(home);

        // The first switch to nearby mode happens without the permission, which brings up the
        // app's explanation dialog.
        distanceMode(home);
        assertEquals(home.getString(R.string.title_near_user_list), text(home, R.id.tvTitle));
        // no location yet: the app explains, then the system asks for the permission
        until(() -> dialogShown(home));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        // The positive button starts RequestPermissionActivity, and the test then plays the system
        // prompt for it.
        Intent ask = AppTestSupport.nextStarted(5000);
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<RequestPermissionActivity> prompt = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup();
        // The permission is granted before pause and resume, so the prompt sees it as granted when
        // it resumes.
        grantLocation();
        prompt.pause().resume();
        // Robolectric does not hand the prompt's result back by itself, so it is passed to the
        // home screen here.
        shadowOf(home).receiveResult(ask, shadowOf(prompt.get()).getResultCode(), shadowOf(prompt.get()).getResultIntent());
        // The server must hold this phone's exact coordinates, as another account sees them,
        // before the list is refreshed.
        until(() -> seenBy(near).optDouble("lat") == LAT);
        assertEquals(LON, seenBy(near).optDouble("lon"), 0);

        tap(home.findViewById(R.id.tBtnLocationRefresh));
        // The account with no location is left out, so two cards remain: 10 km first, then 325 km.
        until(() -> rows(list).size() == 2);
        assertEquals(List.of("10km", "325km"), distances(list));
        // This phone's user has not bought premium, so the cover stays over the nearby list.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlPremiumCover).getVisibility());
    }

    /**
     * The GPS provider is turned off through the shadow, so the app offers the location settings
     * instead of asking for the permission.
     */
    @Test
    public void nearbyWithGpsOffOffersLocationSettings() {
        otherUser("near@example.com", "20");
        SubMainActivity home = signUp("me@example.com", "10");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openUsers(home);
        distanceMode(home);
        until(() -> dialogShown(home));
        assertEquals(home.getString(R.string.di_msg_top_show_gps_info), text(home, R.id.hk_dialog_message));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlBtnTurnOnGps).getVisibility());
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        // The positive button must start the system's location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppTestSupport.nextStarted(5000).getAction());
    }

    /**
     * This phone's user is gender "20" and the nearby account is gender "10", so femaleBonus can
     * give 13,900 points to spend on premium.
     */
    @Test
    public void premiumCoverOffersPremiumAndLiftsOnceBought() {
        request(otherUser("near@example.com", "10"), "updateLocation.json", "lat", String.valueOf(LAT + 0.09), "lon", String.valueOf(LON));
        SubMainActivity home = signUp("me@example.com", "20");
        femaleBonus(home);
        grantLocation();
        fix(LAT, LON);
        RecyclerView list = openUsers(home);
        distanceMode(home);
        tap(home.findViewById(R.id.tBtnLocationRefresh));
        until(() -> home.findViewById(R.id.rlPremiumCover).getVisibility() == View.VISIBLE);
        // A card tapped under the cover must not open the message dialog.
        tap(list.getChildAt(1));
        assertFalse(dialogShown(home));

        tap(home.findViewById(R.id.rlPremiumCover).findViewById(R.id.tBtnPremium));
        // The dialog's button can exist before its listener is set, so the wait also requires the
        // listener.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.useButton) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.useButton).hasOnClickListeners());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.useButton));
        // The confirmation dialog appears once the purchase has been sent.
        until(() -> home.findViewById(R.id.hk_dialog_btn_positive) != null);
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        // The test waits until the app itself records premium before it refreshes the list.
        until(() -> ApplicationClass.getInstance().isPremium());
        tap(home.findViewById(R.id.tBtnLocationRefresh));
        until(() -> home.findViewById(R.id.rlPremiumCover).getVisibility() == View.GONE);
        // Only one other account exists, so a single card shows once the cover is gone.
        assertEquals(1, rows(list).size());
    }

    // ---- a message to a listed user ----

    @Test
    public void messageListedUser() {
        String bob = otherUser("bob@example.com", "10");
        SubMainActivity home = signUp("me@example.com", "20");
        // The phone is verified first, since Korean users need this before a message can be sent.
        ChatSteps.verifyPhone(home, "01012345678");
        // femaleBonus leaves 13,900 points, more than the 150 a message costs.
        femaleBonus(home);
        RecyclerView list = openUsers(home);
        tap(list.getChildAt(1));
        until(() -> dialogShown(home));
        // bob is gender "10", so his tag ends with CM0130 rather than the CM0131 that the "20"
        // accounts get.
        assertEquals("#Seoul #25 #" + home.getString(R.string.CM0130), text(home, R.id.hk_dialog_user_info));
        // The note shows the cost of 150 in the app's price format.
        assertEquals("*" + home.getString(R.string.di_msg_cost_send_msg, UbigUtil.changePriceType(150)), text(home, R.id.hk_dialog_note));
        ((EditText) home.findViewById(R.id.hk_dialog_input)).setText("Hi there");
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> home.getString(R.string.toast_succ_send_msg).equals(ShadowToast.getTextOfLatestToast()));

        // The message is read back from bob's own read list on the server, not from this phone.
        JSONObject row = request(bob, "getReadListInfoV3.json", "country_code", "KR").optJSONObject("result").optJSONArray("list").optJSONObject(0);
        assertEquals("Hi there", row.optString("msg"));
        // The send type recorded for a message from the user list is 230, while the one from
        // today's top is 220.
        assertEquals(230, row.optInt("send_type"));
        // The server's balance must be 13,900 − 150 = 13,750 after one message.
        assertEquals(13900 - 150, phoneRequest("getPointV1.json").optJSONObject("result").optInt("point"));
    }

    @Test
    public void messageRefusedByServerSyncsPointsAndOffersCharging() {
        String bob = otherUser("bob@example.com", "10");
        SubMainActivity home = signUp("me@example.com", "20");
        ChatSteps.verifyPhone(home, "01012345678");
        femaleBonus(home);
        // the points go elsewhere (premium bought on the server) before this phone learns of it
        phoneRequest("saveAblePremium.json", "point_type", "PREMIUM_P", "point", "13900");
        RecyclerView list = openUsers(home);
        tap(list.getChildAt(1));
        until(() -> home.findViewById(R.id.hk_dialog_input) != null);
        ((EditText) home.findViewById(R.id.hk_dialog_input)).setText("Hi there");
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        // After the refusal the app opens the charging screen.
        Intent next = AppTestSupport.nextStarted(15000);
        assertEquals(ChargingActivity.class.getName(), next.getComponent().getClassName());
        // The default is −1, so reading 0 proves the app wrote the server's balance of 0 into its
        // stored points.
        assertEquals(0, PrefPoint.readInteger(home, "gttokcwahiehyevkwxtaegauifd", -1));
        // bob's read list stays empty because the refused message was never delivered.
        assertEquals(0, request(bob, "getReadListInfoV3.json", "country_code", "KR").optJSONObject("result").optJSONArray("list").length());
    }

    /**
     * ann is a woman in Busan and bob a man in Seoul. This phone's user is a woman with no bonus
     * taken, so she has 0 points.
     */
    @Test
    public void cardTapChecksAuthGenderAndPoints() {
        city(otherUser("ann@example.com", "20"), "Busan");
        String bob = otherUser("bob@example.com", "10");
        SubMainActivity home = signUp("me@example.com", "20");
        // unverified: the card offers the auth centre
        RecyclerView list = openUsers(home);
        // While the phone is still unverified, the positive button of the card dialog leads to the
        // auth centre.
        tap(list.getChildAt(1));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        assertEquals(AuthCenterActivity.class.getName(), AppTestSupport.nextStarted(5000).getComponent().getClassName());

        ChatSteps.verifyPhone(home, "01012345678");
        // verifyPhone ends on the read tab, so the users tab is opened again to get a fresh list.
        list = openUsers(home);
        // a woman cannot write to a woman
        tap(card(list, "#Busan"));
        until(() -> dialogShown(home));
        assertEquals(home.getString(R.string.GM0673), text(home, R.id.hk_dialog_message));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        // short of the 150 points: the dialog stays and the charging screen opens; nothing is sent
        tap(card(list, "#Seoul"));
        until(() -> home.findViewById(R.id.hk_dialog_input) != null);
        ((EditText) home.findViewById(R.id.hk_dialog_input)).setText("Hi there");
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        assertEquals(ChargingActivity.class.getName(), AppTestSupport.nextStarted(5000).getComponent().getClassName());
        assertEquals(home.getString(R.string.toast_err_throw_by_not_enough_point), ShadowToast.getTextOfLatestToast());
        // The input dialog stays open, so the typed text is not lost while the user charges
        // points.
        assertTrue(dialogShown(home));
        assertEquals(0, request(bob, "getReadListInfoV3.json", "country_code", "KR").optJSONObject("result").optJSONArray("list").length());
    }

    // ---- the functions list ----

    @Test
    public void functionsListAndTapChecksPhoneAuth() {
        // Only ann gets an approved photo, so the account without one must be left out and the
        // list holds exactly one row.
        photo(AccountSteps.token(city(otherUser("ann@example.com", "20"), "Busan")));
        otherUser("nophoto@example.com", "20");
        SubMainActivity home = signUp("me@example.com", "10");
        tap(home.findViewById(R.id.tv_sub_main_tab_function));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        until(() -> rows(list).size() == 1);
        // The photo tag is the app's string with its spaces replaced by underscores.
        assertEquals("#Busan #25 #" + home.getString(R.string.CM0131) + " #" + home.getString(R.string.common_functions_real_auth_photo).replace(' ', '_'), rows(list).get(0));
        // Before verification, tapping the card offers the auth centre.
        tap(list.getChildAt(1));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        assertEquals(AuthCenterActivity.class.getName(), AppTestSupport.nextStarted(5000).getComponent().getClassName());
    }

    /**
     * Once the phone is verified, a tap on a card in the functions list shows no dialog and starts
     * no screen.
     */
    @Test
    public void functionsTapOfVerifiedUserDoesNothingMore() {
        photo(AccountSteps.token(otherUser("ann@example.com", "20")));
        SubMainActivity home = signUp("me@example.com", "10");
        ChatSteps.verifyPhone(home, "01012345678");
        tap(home.findViewById(R.id.tv_sub_main_tab_function));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        until(() -> rows(list).size() == 1);
        tap(list.getChildAt(1));
        AppTestSupport.settle();
        assertFalse(dialogShown(home));
        // A 500 ms wait is enough to see that no screen was started.
        assertNull(AppTestSupport.nextStarted(500));
    }

    // ---- today's top ----

    @Test
    public void todaysTopNeedsApprovedPhotoThenListsWithCountdown() {
        // ann and bob both have approved photos, but this phone's user is a man, so only ann
        // (gender "20") should appear in today's top.
        photo(AccountSteps.token(city(otherUser("ann@example.com", "20"), "Busan")));
        photo(AccountSteps.token(otherUser("bob@example.com", "10")));
        otherUser("nophoto@example.com", "20");
        SubMainActivity home = signUp("me@example.com", "10");
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_blind_date));
        // This phone's user has no photo yet, so opening today's top is refused with a dialog.
        until(() -> dialogShown(home));
        assertEquals(home.getString(R.string.please_add_your_profile_photo, home.getString(R.string.guide)), text(home, R.id.hk_dialog_message));
        tap(home.findViewById(R.id.hk_dialog_btn_positive));
        Intent profile = AppTestSupport.nextStarted(5000);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The dialog leads to the profile screen in MODIFY mode, so the user can add a photo
        // there.
        assertEquals(ProfileActivity.MODE.MODIFY, profile.getSerializableExtra(ProfileActivity.INTENT_KEY_MODE_E));

        // This is the same stored value that phoneRequest sends as Authorization, so the upload is
        // made for this phone's own account.
        photo(PrefToken.readString(home, "opqntyhmtigdahjbqrnrtsadwto", ""));
        BlindDateActivity top = openTodaysTop(home);
        assertEquals(List.of("[" + home.getString(R.string.CM0131) + "/Busan/25]"), topRows(top));
        // left is the number of seconds until the next UTC midnight, measured against the same
        // clock as the countdown.
        long left = LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond() - System.currentTimeMillis() / 1000;
        String shown = text(top, R.id.txt_time);
        assertTrue(shown, shown.matches("\\d\\d:\\d\\d:\\d\\d"));
        String[] hms = shown.split(":");
        long secs = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        // The shown countdown must not exceed left and may trail it by less than 120 s, allowing
        // for time spent since the screen loaded.
        assertTrue(shown + " vs " + left, secs <= left && secs > left - 120);
        // the countdown runs
        idle(3000);
        assertFalse(shown.equals(text(top, R.id.txt_time)));
    }

    @Test
    public void todaysTopMessageIsSentOnce() {
        String ann = otherUser("ann@example.com", "20");
        photo(AccountSteps.token(ann));
        SubMainActivity home = signUp("me@example.com", "10");
        photo(PrefToken.readString(home, "opqntyhmtigdahjbqrnrtsadwto", ""));
        BlindDateActivity top = openTodaysTop(home);
        ListView list = top.findViewById(R.id.lv);
        // click adds the header count, so row 0 is the first entry.
        ChatSteps.click(list, 0);
        until(() -> dialogShown(top));
        ((EditText) top.findViewById(R.id.hk_dialog_input)).setText("Coffee?");
        tap(top.findViewById(R.id.hk_dialog_btn_positive));
        until(() -> top.getString(R.string.msg_sent_ok).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = request(ann, "getReadListInfoV3.json", "country_code", "KR").optJSONObject("result").optJSONArray("list").optJSONObject(0);
        assertEquals("Coffee?", row.optString("msg"));
        // The send type recorded for a message from today's top is 220.
        assertEquals(220, row.optInt("send_type"));

        // the second tap tells it was sent already
        ChatSteps.click(list, 0);
        until(() -> dialogShown(top));
        // The dialog now has no input field, only the already-sent text.
        assertNull(top.findViewById(R.id.hk_dialog_input));
        assertTrue(AppTestSupport.texts(top).contains(top.getString(R.string.msg_blind_date_already_sent)));
    }

    @Test
    public void todaysTopReportRemovesTheEntry() {
        String ann = otherUser("ann@example.com", "20");
        photo(AccountSteps.token(ann));
        SubMainActivity home = signUp("me@example.com", "10");
        photo(PrefToken.readString(home, "opqntyhmtigdahjbqrnrtsadwto", ""));
        BlindDateActivity top = openTodaysTop(home);
        ListView list = top.findViewById(R.id.lv);
        // openTodaysTop waited for the request to finish, so the child at index 1 is there to tap.
        tap(list.getChildAt(1).findViewById(R.id.ll_report));
        until(() -> dialogShown(top));
        ((EditText) top.findViewById(R.id.hk_dialog_input)).setText("Fake photo");
        tap(top.findViewById(R.id.hk_dialog_btn_positive));
        // After the report, the entry disappears from the list without a reload.
        until(() -> topRows(top).isEmpty());
        assertEquals(top.getString(R.string.msg_report_done), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, top.findViewById(R.id.no_data).getVisibility());
        // The report is counted on ann's account on the server.
        assertEquals(1, request(ann, "getReportFullInfoV2.json").optJSONObject("result").optJSONObject("report_info").optInt("cnt"));
    }

    /**
     * The only other account has no photo, so today's top loads with no entries and shows its
     * empty view.
     */
    @Test
    public void todaysTopWithNobodyShowsEmptyView() {
        otherUser("nophoto@example.com", "20");
        SubMainActivity home = signUp("me@example.com", "10");
        photo(PrefToken.readString(home, "opqntyhmtigdahjbqrnrtsadwto", ""));
        BlindDateActivity top = openTodaysTop(home);
        assertEquals(View.VISIBLE, top.findViewById(R.id.no_data).getVisibility());
        assertTrue(topRows(top).isEmpty());
    }

    // ---- steps ----

    /** The users tab, once its list shows. */
    static RecyclerView openUsers(SubMainActivity home) {
        tap(home.findViewById(R.id.tv_sub_main_tab_user));
        RecyclerView list = home.findViewById(R.id.rvUserList);
        // More than one child means cards have been laid out and not just an empty frame.
        until(() -> list.getChildCount() > 1);
        return list;
    }

    /** The mode menu's "nearby" entry. */
    static void distanceMode(SubMainActivity home) {
        // The toolbar menu is built asynchronously, so the item must exist before its submenu is
        // used.
        until(() -> toolbar(home).getMenu().findItem(302) != null);
        toolbar(home).getMenu().findItem(302).getSubMenu().performIdentifierAction(11, 0);
        // This gives the mode switch time to run its own handlers before the network check.
        idle(500);
        // The list's own paging request may still be out; the refresh button ignores taps until it is answered.
        until(AccountSteps::networkIdle);
        idle(50);
    }

    /** Menu tab, today's top, the screen the app started, once its request has been answered. */
    static BlindDateActivity openTodaysTop(SubMainActivity home) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_blind_date));
        BlindDateActivity top = AccountSteps.start(BlindDateActivity.class);
        // The timer text is filled only once the screen's request has been answered.
        until(() -> !text(top, R.id.txt_time).isEmpty());
        return top;
    }

    /** Charging screen from the menu, where a woman takes the first-use bonus; back home after. */
    static void femaleBonus(SubMainActivity home) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_charging));
        ChargingActivity charging = AccountSteps.start(ChargingActivity.class);
        // The screen's own point request may still be out; its later answer would show the points from before.
        until(() -> charging.findViewById(R.id.hk_dialog_btn_positive) != null && AccountSteps.networkIdle());
        idle(50);
        tap(charging.findViewById(R.id.hk_dialog_btn_positive));
        // "13,900" in the app's format confirms the bonus was credited.
        until(() -> "13,900".equals(text(charging, R.id.tv_point)));
        // finish returns to the home screen that is still alive below.
        charging.finish();
    }

    /** Another user's city, as their app saves it. */
    static String city(String ids, String city) {
        // The city is saved through the account's own request, just as its phone would send it.
        request(ids, "updateLocal.json", "country_code", "KR", "local", city);
        return ids;
    }

    /** A profile photo upload by the app signed in with the token (the review approves an image). */
    static void photo(String token) {
        // The image bytes are decoded on every call and sent as a single multipart file part.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        Context context = RuntimeEnvironment.getApplication();
        Request upload = new Request.Builder().url(context.getString(R.string.server_url) + "/mswaV1/updateUserExtendPhoto.json")
                .header("Authorization", token)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", "photo.png", RequestBody.create(png, MediaType.parse("image/png"))).build())
                .build();
        // The client is the app's pinned one without the auth interceptor, so the token given is
        // the only Authorization header sent.
        try (Response response = RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(context))
                .newCall(upload).execute()) {
            // The photo must come back with state "A"; any other state, or a failed request, fails
            // the test.
            assertTrue(new JSONObject(response.body().string()).optJSONObject("result").optString("photo_state").equals("A"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** This phone's user as another user's phone lists it, with the location the server holds. */
    static JSONObject seenBy(String ids) {
        // Passing "-1" as last_time_millis asks for the full list rather than only newer entries.
        JSONArray users = request(ids, "getCurrentAccessUserListInfo.json", "country_code", "KR", "last_time_millis", "-1")
                .optJSONObject("result").optJSONArray("user_info_list");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optInt("ids") == ChatSteps.myIds()) {
                return users.optJSONObject(i);
            }
        }
        // The test fails when this phone's user is missing from the other account's list.
        throw new AssertionError("not listed: " + users);
    }

    static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    /** The user-info texts of the listed cards, top to bottom. */
    static List<String> rows(RecyclerView list) {
        // Idling first lets a pending bind or layout reach the cards before their texts are read.
        idle(100);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView info = list.getChildAt(i).findViewById(R.id.tvUserInfo);
            // Children without tvUserInfo are skipped, so only user cards count.
            if (info != null) {
                out.add(info.getText().toString());
            }
        }
        return out;
    }

    static List<String> sorted(List<String> rows) {
        // distinct drops a text that shows on two children, and sorting makes the order stable.
        return rows.stream().distinct().sorted().collect(java.util.stream.Collectors.toList());
    }

    /** The card whose user info starts with the text. */
    static View card(RecyclerView list, String start) {
        // rows is called only for its idle, so that the children searched below are laid out.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView info = list.getChildAt(i).findViewById(R.id.tvUserInfo);
            if (info != null && info.getText().toString().startsWith(start)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + start + " in " + rows(list));
    }

    /** The distances shown on the cards, top to bottom. */
    static List<String> distances(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView info = list.getChildAt(i).findViewById(R.id.tvInfo);
            // Only distances that are visible are collected, so cards that hide theirs are left
            // out.
            if (info != null && info.getVisibility() == View.VISIBLE) {
                out.add(info.getText().toString());
            }
        }
        return out;
    }

    /** The user-info texts of today's top list. */
    static List<String> topRows(BlindDateActivity top) {
        idle(100);
        ListView list = top.findViewById(R.id.lv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView info = list.getChildAt(i).findViewById(R.id.txt_user_info);
            if (info != null) {
                out.add(info.getText().toString());
            }
        }
        return out;
    }

    static boolean dialogShown(Activity activity) {
        // A dialog counts as shown while its outer container is attached to the activity's views.
        return activity.findViewById(R.id.dialogplus_outmost_container) != null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app run, frames and timers included, until the condition holds. */
    static void until(BooleanSupplier condition) {
        // Each poll also advances the looper clock by 50 ms; idleUntil on its own runs only tasks
        // that are already due, so delayed timers and frames would never fire.
        AppTestSupport.idleUntil(() -> {
            idle(50);
            return condition.getAsBoolean();
        });
    }

    /** The user allows the location permission in the system prompt. */
    static void grantLocation() {
        // Both permissions are granted together, so the app's check passes for either of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The phone's GPS gets a fix, as the platform's location service reports it. */
    static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The time is set so the fused shadow can compare this fix with a network fix.
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /**
     * Google Play services' fused location provider, which the app asks for the last location. Play services
     * is an app of its own that phones carry and this host lacks, so the test plays its part: it answers with
     * the platform's latest fix (none before the first).
     */
    @Implements(className = "com.google.android.gms.internal.location.zzbi", isInAndroidSdk = false)
    public static class PlayServicesFusedLocation {
        @Implementation
        protected Task<Location> getLastLocation() {
            LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // The result is the newer of the GPS and network fixes, and null when neither exists.
            // For example, with no GPS fix it returns the network fix, and when both exist it
            // returns the network fix only if its time is later.
            return Tasks.forResult(gps == null || network != null && network.getTime() > gps.getTime() ? network : gps);
        }
    }
}
