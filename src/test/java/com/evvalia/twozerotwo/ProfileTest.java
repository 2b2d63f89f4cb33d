/*
 * Robolectric tests drive the profile screen, the profile photo flow and the auth centre's phone
 * verification through taps, then check what the StandInServer saved with requests sent as this
 * phone's user. setUp starts the server before each test. Accounts are made through AccountSteps,
 * sign-in and the Korean route go through SafetySteps, and each next screen is taken with
 * AccountSteps.start. The helpers chain together: authCentreAbroad reaches the auth centre for a
 * US account made elsewhere, numberScreen passes the terms, and requestCode waits until the
 * server's SMS map holds a code for the typed number, keyed by digits only.
 */
package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.pickRow;
import static com.evvalia.twozerotwo.AccountSteps.request;
import static com.evvalia.twozerotwo.AccountSteps.start;
import static com.evvalia.twozerotwo.AccountSteps.tap;
import static com.evvalia.twozerotwo.SafetySteps.mine;
import static com.evvalia.twozerotwo.SafetySteps.returnResult;
import static com.evvalia.twozerotwo.SafetySteps.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvalia.twozerotwo.activity.com.LoginActivity;
import com.evvalia.twozerotwo.activity.com.PhotoActivity;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterDtActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.StandInServer;

/** Profile and phone verification. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test's requests and SMS lookups go to a running server.
        AppTestSupport.startServer();
    }

    /**
     * Reads a view's text as a plain String, so it can be compared with equals and assertEquals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Goes from the home screen's menu to the profile screen, then waits until the logout row is
     * shown, which the tests take as the sign that the screen has finished loading.
     */
    private static ProfileActivity openProfile(SubMainActivity home) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_profile));
        ProfileActivity profile = start(ProfileActivity.class);
        AppTestSupport.idleUntil(() -> profile.findViewById(R.id.logoutRow).isShown());
        return profile;
    }

    /**
     * Asks the server for the signed-in user's full info and returns its "result" object, so tests
     * check the saved values rather than only what the screen shows.
     */
    private static JSONObject myProfile() {
        return mine("getUserFullInfoV1.json").optJSONObject("result");
    }

    /** A user of another country who made the account on another phone signs in here, up to the auth centre. */
    private static AuthCenterActivity authCentreAbroad() {
        // The account is made by another client, then moved to the US with Texas as its city,
        // before this phone signs in with it.
        String ids = AccountSteps.otherUser("abroad@example.com", "10");
        request(ids, "updateUser.json", "country_code", "US");
        request(ids, "updateLocal.json", "country_code", "US", "local", "Texas");
        SubMainActivity home = SafetySteps.signIn("abroad@example.com");
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_auth));
        AuthCenterActivity auth = start(AuthCenterActivity.class);
        // The state text is empty until the screen has its auth info, so later checks wait for any
        // text first.
        AppTestSupport.idleUntil(() -> text(auth, R.id.tv_auth_state).length() > 0);
        return auth;
    }

    /** From the auth centre, past the terms and the start dialog, to the phone number screen. */
    private static AuthCenterDtActivity numberScreen(AuthCenterActivity auth) {
        // agreeTerms ticks both terms and confirms, then the positive button of the next dialog
        // leads on to the number screen.
        SafetySteps.agreeTerms(auth);
        tapDialog(auth, R.id.hk_dialog_btn_positive);
        return start(AuthCenterDtActivity.class);
    }

    private static void requestCode(AuthCenterDtActivity dt, String number) {
        ((EditText) dt.findViewById(R.id.et_phone_no)).setText(number);
        tap(dt.findViewById(R.id.btn_auth_request));
        // The SMS key drops every non-digit: "010-5555-6666" becomes "01055556666". The wait also
        // needs the code entry layout to be shown, so the screen has handled the server's answer
        // as well.
        AppTestSupport.idleUntil(() -> StandInServer.SMS.containsKey(number.replaceAll("[^0-9]", "")) && dt.findViewById(R.id.layout_phone_auth).isShown());
    }

    @Test
    public void editProfile() {
        // This account is made elsewhere; its starting values are Korea, 25 and Seoul, checked
        // below.
        AccountSteps.otherUser("me@example.com", "30");
        ProfileActivity profile = openProfile(SafetySteps.signIn("me@example.com"));
        assertEquals(profile.getString(R.string.korea), text(profile, R.id.countryValue));
        assertEquals("25", text(profile, R.id.ageValue));
        assertEquals("Seoul", text(profile, R.id.localValue));

        tap(profile.findViewById(R.id.agesRow));
        // The age list is indexed from 18, so row 12 (30 - 18) selects 30.
        pickRow(profile, 30 - 18);
        AppTestSupport.idleUntil(() -> "30".equals(text(profile, R.id.ageValue)));
        tap(profile.findViewById(R.id.localRow));
        // Row 1 of the city list selects Busan, and row 2 of the type list below is saved as "H".
        pickRow(profile, 1);
        AppTestSupport.idleUntil(() -> "Busan".equals(text(profile, R.id.localValue)));
        tap(profile.findViewById(R.id.favTypeRow));
        pickRow(profile, 2);
        AppTestSupport.idleUntil(() -> profile.getString(R.string.fav_type_h).equals(text(profile, R.id.favTypeValue)));
        tap(profile.findViewById(R.id.genderRow));
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the second entry of the gender list; the screen then shows CM0131 and the server
        // saves gender 20.
        genders.getListView().performItemClick(genders.getListView().getChildAt(1), 1, 1);
        AppTestSupport.idleUntil(() -> profile.getString(R.string.CM0131).equals(text(profile, R.id.genderValue)));
        // The up button closes the screen with RESULT_OK, and the server is then expected to hold
        // every change made above.
        shadowOf(profile).clickMenuItem(android.R.id.home);

        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        JSONObject saved = myProfile().optJSONObject("user_info");
        assertEquals("KR", saved.optString("country_code"));
        assertEquals(30, saved.optInt("age"));
        assertEquals("Busan", saved.optString("local"));
        assertEquals("H", saved.optString("fav_type"));
        assertEquals(20, saved.optInt("gender"));
    }

    @Test
    public void modifyKeepsCountryAndASetGender() {
        // Signed up on this phone, so country and gender are already set: tapping either row shows
        // a warning instead of a picker.
        SubMainActivity home = AccountSteps.signUp("me@example.com", "10");
        ProfileActivity profile = openProfile(home);
        tap(profile.findViewById(R.id.countryRow));
        assertTrue(AppTestSupport.texts(profile).contains(profile.getString(R.string.alert_71)));
        // Dismisses the country warning (alert_71) before the gender row is tapped, which shows
        // alert_63.
        tapDialog(profile, R.id.hk_dialog_btn_positive);
        tap(profile.findViewById(R.id.genderRow));
        assertTrue(AppTestSupport.texts(profile).contains(profile.getString(R.string.alert_63)));

        // The saved country and gender are unchanged after both taps.
        JSONObject saved = myProfile().optJSONObject("user_info");
        assertEquals("KR", saved.optString("country_code"));
        assertEquals(10, saved.optInt("gender"));
    }

    @Test
    public void anIncompleteProfileIsRefusedInModify() {
        // the account moved to another country on another phone, which left its city empty
        String ids = AccountSteps.otherUser("moved@example.com", "10");
        // Only the country is changed, which leaves the account without a city.
        request(ids, "updateUser.json", "country_code", "US");
        SubMainActivity home = SafetySteps.signIn("moved@example.com");
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_profile));
        // Once the profile screen opens, the next screen the test takes is the login screen, where
        // the incomplete account is expected to land.
        start(ProfileActivity.class);

        start(LoginActivity.class);
    }

    /**
     * Native graphics mode makes Bitmap drawing and PNG compression real, so the gallery file
     * holds an actual image for the photo screen to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePhotoUploadAndDelete() throws Exception {
        SubMainActivity home = AccountSteps.signUp("me@example.com", "10");
        ProfileActivity profile = openProfile(home);
        tap(profile.findViewById(R.id.photoMenuRow));
        tapDialog(profile, R.id.hk_dialog_btn_positive);
        // Row 1 of the photo source list leads to the gallery, so the photo screen sends an
        // ACTION_PICK intent.
        pickRow(profile, 1);
        PhotoActivity photo = start(PhotoActivity.class);
        Intent pick = AppTestSupport.nextStarted(5000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric shows no gallery, so the test hands the photo screen the pick result itself,
        // with a file Uri from galleryImage.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage(photo)));
        tap(photo.findViewById(R.id.photo_yes));
        // Hands the photo screen's result back to the profile screen, as the system would when it
        // finishes.
        returnResult(profile, photo.getIntent(), photo);
        // The state text is the alert_60 string in brackets after a leading space, which the test
        // takes as the sign the upload was handled.
        AppTestSupport.idleUntil(() -> (" [" + profile.getString(R.string.alert_60) + "]").equals(text(profile, R.id.photoStateText)));
        assertTrue(AppTestSupport.texts(profile).contains(profile.getString(R.string.alert_58)));
        JSONObject photoInfo = myProfile().optJSONObject("profile_photo_info");
        // The server records the uploaded photo with state "A".
        assertEquals("A", photoInfo.optString("photo_state"));
        tapDialog(profile, R.id.hk_dialog_btn_positive);

        // an approved photo is changed or deleted only six hours after its upload
        tap(profile.findViewById(R.id.photoMenuRow));
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(profile).contains(profile.getString(R.string.title_photo)));
        // Before six hours have passed, the menu opens the photo dialog titled title_photo, and
        // alert_50 must not appear in it.
        assertFalse(AppTestSupport.texts(profile).contains(profile.getString(R.string.alert_50)));
        tapDialog(profile, R.id.hk_dialog_btn_positive);
        // Moves the server's clock forward by six hours (21,600,000 ms), past the wait the comment
        // above describes.
        StandInServer.elapsed = Duration.ofHours(6).toMillis();
        tap(profile.findViewById(R.id.photoMenuRow));
        // After the wait, row 1 of the menu deletes the photo: the state text empties and the
        // server's photo field is "".
        pickRow(profile, 1);
        AppTestSupport.idleUntil(() -> text(profile, R.id.photoStateText).isEmpty());
        assertEquals("", myProfile().optJSONObject("profile_photo_info").optString("photo"));
    }

    /** A picture in the phone's gallery. */
    private static Uri galleryImage(Activity activity) throws Exception {
        // A 320 by 240 bitmap filled with one colour is enough for the photo screen to read as an
        // image.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void verifyPhoneInTheAuthCentre() {
        // This US account has not verified a phone yet, so the state shows unauthenticated.
        AuthCenterActivity auth = authCentreAbroad();
        assertEquals(auth.getString(R.string.auth_state_desc_unauthenticated), text(auth, R.id.tv_auth_state));
        AuthCenterDtActivity dt = numberScreen(auth);
        // The number screen offers +82 as its country code.
        assertTrue(AppTestSupport.texts(dt).contains("+82"));
        requestCode(dt, "010-5555-6666");
        assertTrue(dt.findViewById(R.id.layout_phone_auth).isShown());
        // The confirmed number joins "+82" to the typed digits without dashes, keeping the leading
        // zero: "+8201055556666".
        assertEquals("+8201055556666", text(dt, R.id.tv_auth_phone_no));
        // the countdown from 60 has begun (its ticks follow the real clock)
        assertTrue(java.util.Arrays.asList(dt.getString(R.string.auth_waiting, 59L), dt.getString(R.string.auth_waiting, 58L))
                .contains(text(dt, R.id.tv_timer)));
        ((EditText) dt.findViewById(R.id.et_auth_code)).setText(StandInServer.SMS.get("01055556666"));
        // Confirms with the code the server sent, which is read from the SMS map under the
        // digits-only key.
        tap(dt.findViewById(R.id.btn_auth_confirm));
        tapDialog(dt, R.id.hk_dialog_btn_positive);
        // Passes the number screen's result back to the auth centre, which then shows the
        // authenticated state and the thanks text.
        returnResult(auth, dt.getIntent(), dt);

        AppTestSupport.idleUntil(() -> auth.getString(R.string.auth_state_desc_authenticated).equals(text(auth, R.id.tv_auth_state)));
        assertTrue(AppTestSupport.texts(auth).contains(auth.getString(R.string.thanks_for_auth)));
        // The server now records one verification for this user.
        assertEquals(1, mine("getAuthInfoV2.json").optJSONObject("result").optJSONObject("auth_info").optInt("auth_num"));
    }

    @Test
    public void numberAndCodeRules() {
        AuthCenterDtActivity dt = numberScreen(authCentreAbroad());
        ((EditText) dt.findViewById(R.id.et_phone_no)).setText("010-123");
        // A number as short as "010-123" is refused on the screen, with no request reaching the
        // server.
        tap(dt.findViewById(R.id.btn_auth_request));
        assertTrue(AppTestSupport.texts(dt).contains(dt.getString(R.string.auth_invalid_phone_no)));
        // The digits-only key "010123" is never stored in the SMS map.
        assertFalse(StandInServer.SMS.containsKey("010123"));
        tapDialog(dt, R.id.hk_dialog_btn_positive);
        requestCode(dt, "01055556666");
        // Removing the code lets the later containsKey checks tell whether a new code has been
        // sent.
        String code = StandInServer.SMS.remove("01055556666");

        // a wrong code is refused
        ((EditText) dt.findViewById(R.id.et_auth_code)).setText(code.equals("000000") ? "111111" : "000000");
        // The wrong code is "000000", or "111111" when the real code is "000000", so it never
        // matches.
        tap(dt.findViewById(R.id.btn_auth_confirm));
        assertEquals(dt.getString(R.string.auth_incorrect_auth_code), ShadowToast.getTextOfLatestToast());
        assertFalse(dt.isFinishing());
        // no resend while the countdown runs; after it runs out, a new code
        tap(dt.findViewById(R.id.tv_timer));
        // Tapping the timer while the countdown runs sends no new code.
        assertFalse(StandInServer.SMS.containsKey("01055556666"));
        // Sixty seconds of main-looper time let the countdown run out, and the timer then offers a
        // resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(dt.getString(R.string.auth_resend), text(dt, R.id.tv_timer));
        tap(dt.findViewById(R.id.tv_timer));
        // the server holds the code before its answer reaches the screen, which then starts the countdown
        AppTestSupport.idleUntil(() -> StandInServer.SMS.containsKey("01055556666") && AccountSteps.networkIdle());
        shadowOf(Looper.getMainLooper()).idle();
        // The new countdown begins at 59.
        assertEquals(dt.getString(R.string.auth_waiting, 59L), text(dt, R.id.tv_timer));
        // two requests at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // A third request, after the second countdown has run out, is refused with the request
        // limit message.
        tap(dt.findViewById(R.id.tv_timer));
        assertTrue(AppTestSupport.texts(dt).contains(dt.getString(R.string.auth_request_limit_exceeded)));
    }

    @Test
    public void aNumberOfAPermanentlyStoppedAccountIsRefused() {
        String stopped = AccountSteps.otherUser("stopped@example.com", "20");
        // Registers the number 1055556666 with country code 82 to the stopped account before this
        // phone tries to verify the same number.
        request(stopped, "saveMyAuthInfoV3.json", "country_phone_code", "82", "phone_no", "1055556666", "auth_type", "1001", "auth_sms_type", "102");
        String reporter = AccountSteps.otherUser("reporter@example.com", "10");
        // A message is sent first because each report below needs its msg_no.
        String msgNo = request(reporter, "sendMsgV2.json", "to_ids", stopped, "msg", "hello", "send_type", "100").optJSONObject("result").optString("msg_no");
        // Nine reports lead to a permanent stop, as SafetyTest's
        // permanentStopShowsForEverWithoutBail also expects.
        for (int i = 0; i < 9; i++) {
            request(reporter, "saveReport.json", "reported_ids", stopped, "msg_no", msgNo, "report_type", "110", "reason", "spam");
        }
        AuthCenterActivity auth = authCentreAbroad();
        AuthCenterDtActivity dt = numberScreen(auth);
        requestCode(dt, "01055556666");
        ((EditText) dt.findViewById(R.id.et_auth_code)).setText(StandInServer.SMS.get("01055556666"));
        tap(dt.findViewById(R.id.btn_auth_confirm));
        tapDialog(dt, R.id.hk_dialog_btn_positive);
        returnResult(auth, dt.getIntent(), dt);

        // The refusal is shown in a text that starts with the number in brackets,
        // "[+821055556666]".
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(auth).stream().anyMatch(t -> t.startsWith("[+821055556666]")));
        assertEquals(auth.getString(R.string.auth_state_desc_unauthenticated), text(auth, R.id.tv_auth_state));
        // With the verification refused, the server keeps no auth info for this user.
        assertFalse(mine("getAuthInfoV2.json").optJSONObject("result").has("auth_info"));
    }

    @Test
    public void bothTermsMustBeAgreed() {
        AuthCenterActivity auth = authCentreAbroad();
        // Opens the terms dialog and confirms without ticking either term.
        tap(auth.findViewById(R.id.fl_overwrite));
        tapDialog(auth, R.id.hk_dialog_btn_positive);
        assertTrue(AppTestSupport.texts(auth).contains(auth.getString(R.string.please_agree_all_terms)));
        tapDialog(auth, R.id.hk_dialog_btn_positive);
        // The terms dialog stays open after the warning: its first checkbox can still be found.
        AppTestSupport.idleUntil(() -> auth.findViewById(R.id.cb_one_first_checkbox) != null);
        // No screen is started within 500 ms, so the number screen is not reached.
        assertEquals(null, AppTestSupport.nextStarted(500));
    }

    @Test
    public void verifyPhoneInKorea() {
        SubMainActivity home = AccountSteps.signUp("me@example.com", "10");
        // Runs the Korean identity route with this number up to the authenticated state.
        AuthCenterActivity auth = SafetySteps.verifyKr(home, "01077778888");

        assertTrue(AppTestSupport.texts(auth).contains(auth.getString(R.string.thanks_for_auth)));
        JSONObject info = mine("getAuthInfoV2.json").optJSONObject("result");
        // The Korean route records auth type 1002, where the number screen route in the tests
        // above does not set it.
        assertEquals(1002, info.optInt("auth_type"));
        assertEquals(1, info.optJSONObject("auth_info").optInt("auth_num"));
    }
}
