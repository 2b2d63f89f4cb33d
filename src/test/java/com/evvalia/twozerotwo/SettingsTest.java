/*
 * Robolectric tests that drive the app's settings and related screens through their views, then
 * check the outcome in preferences, toasts, started intents and the answers of the local server
 * that AppTestSupport.startServer brings up. Most tests sign up through AccountSteps, which
 * returns the home screen, and then use open() to tap the menu tab and a row and pick up the
 * activity the app started. The helpers at the bottom share the application context field: some
 * read the PrefSetting, PrefTheme and PrefEvent stores, and others ask the server through
 * AccountSteps.request or phoneRequest. setUp runs before every test, so each one starts with the
 * server running and the process state reset.
 */
package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.start;
import static com.evvalia.twozerotwo.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalia.twozerotwo.activity.com.LoginActivity;
import com.evvalia.twozerotwo.activity.com.PasswordActivity;
import com.evvalia.twozerotwo.activity.com.RequestPermissionActivity;
import com.evvalia.twozerotwo.activity.more.AlarmActivity;
import com.evvalia.twozerotwo.activity.more.SetUpActivity;
import com.evvalia.twozerotwo.activity.more.ThemeActivity;
import com.evvalia.twozerotwo.activity.more.ThemeDtActivity;
import com.evvalia.twozerotwo.activity.more.manual.ManualActivity;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.pref.PrefEvent;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.util.PermissionUtil;
import com.telvilia.ads.interstitial.RdsFixDialogFragment;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** Settings and the rest (app lock, paper stop, notifications, theme, manual, invite, permissions, mail, RdsFixDialogFragment). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Keys in the PrefSetting store: PIN_ON is read as the lock's boolean flag and PIN as the
     * stored digits string.
     */
    private static final String PIN_ON = "btbijzabhymaqorlxyshhkhvkuh", PIN = "tkjldcubzvxnutzjnbqxzmeopsg";
    /**
     * Shared by every helper for strings, system services and preference stores.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server is started first, and AccountSteps.freshProcess runs after it, before each
        // test.
        AppTestSupport.startServer();
        AccountSteps.freshProcess();
    }

    // ---- app lock ----

    @Test
    public void appLockTurnsOnWithTheSamePinTwiceAndOff() {
        // Sign-up leaves the user on the home screen, and open() moves on to the setup screen,
        // where the lock starts off.
        SetUpActivity setup = open(AccountSteps.signUp("lock@example.com", "10"), R.id.ll_menu_setup, SetUpActivity.class);
        assertEquals("OFF", text(setup, R.id.password_status_textview));
        // With the lock off, tapping the row starts the PIN screen directly, and start() picks
        // that screen up.
        tap(setup.findViewById(R.id.password_status_layout));
        PasswordActivity pin = start(PasswordActivity.class);
        // The first four digits are taken as a candidate, and the title switches to asking for
        // them again.
        pin(pin, "1234");
        assertEquals(app.getString(R.string.re_input_message), text(pin, R.id.title));
        // A different second entry only shows a toast: the screen stays open and the flag is still
        // unset.
        pin(pin, "4321");
        assertEquals(app.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        assertFalse(settings().getBoolean(PIN_ON, false));
        // Entering the candidate again confirms it, and returnTo hands the finished PIN screen
        // back to setup, which then reads ON and stores the digits.
        pin(pin, "1234");
        ChatSteps.returnTo(setup, pin);
        assertEquals("ON", text(setup, R.id.password_status_textview));
        assertEquals(app.getString(R.string.password_set), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", settings().getString(PIN, ""));

        // With the lock on, the same row opens a dialog whose positive button turns the lock off.
        // The defaults used below (true and "x") show that false and an empty string are actually
        // written, not that the keys were removed.
        tap(setup.findViewById(R.id.password_status_layout));
        tap(setup.findViewById(R.id.hk_dialog_btn_positive));
        assertEquals("OFF", text(setup, R.id.password_status_textview));
        assertFalse(settings().getBoolean(PIN_ON, true));
        assertEquals("", settings().getString(PIN, "x"));
    }

    @Test
    public void aRegistrationLeftUnconfirmedChangesNothingAndTheDeleteKeyTakesADigitBack() {
        // Two digits followed by the toolbar home item leave before any confirmation, so no PIN
        // key is ever written, as contains() shows.
        SetUpActivity setup = open(AccountSteps.signUp("lock2@example.com", "10"), R.id.ll_menu_setup, SetUpActivity.class);
        tap(setup.findViewById(R.id.password_status_layout));
        PasswordActivity first = start(PasswordActivity.class);
        pin(first, "12");
        first.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        ChatSteps.returnTo(setup, first);
        assertEquals("OFF", text(setup, R.id.password_status_textview));
        assertFalse(settings().contains(PIN));

        // with the lock on, the dialog's second button registers a new PIN
        tap(setup.findViewById(R.id.password_status_layout));
        PasswordActivity second = start(PasswordActivity.class);
        // Worked trace: "123" then the delete key leaves "12", and "45" makes "1245", the first
        // entry. A second "1245" confirms it.
        pin(second, "123");
        second.findViewById(R.id.normal_cancel).performClick();
        pin(second, "45");
        pin(second, "1245");
        ChatSteps.returnTo(setup, second);
        // Once the lock is on, the dialog's negative button starts the PIN screen in REGISTRATION
        // mode. The stored PIN stays "1245" until a new one is confirmed.
        tap(setup.findViewById(R.id.password_status_layout));
        tap(setup.findViewById(R.id.hk_dialog_btn_negative));
        PasswordActivity again = start(PasswordActivity.class);
        assertEquals(PasswordActivity.Mode.REGISTRATION, again.getIntent().getSerializableExtra(PasswordActivity.INTENT_KEY_MODE_E));
        assertEquals("1245", settings().getString(PIN, ""));
    }

    // ---- stop receiving messages ----

    @Test
    public void paperStopIsSavedOnTheServerAndShown() {
        // The sender signs up with gender "20", and this phone's user signs up with "10", the
        // gender that randomMessageReaches targets.
        String sender = AccountSteps.otherUser("sender@example.com", "20");
        SetUpActivity setup = open(AccountSteps.signUp("paper@example.com", "10"), R.id.ll_menu_setup, SetUpActivity.class);
        assertEquals("OFF", text(setup, R.id.paper_stop_status_textview));
        // The row first shows a confirmation dialog carrying paper_stop_message. Here the negative
        // button is the one that turns the stop on.
        tap(setup.findViewById(R.id.paper_stop_status_layout));
        assertTrue(AppTestSupport.texts(setup).contains(app.getString(R.string.paper_stop_message)));
        tap(setup.findViewById(R.id.hk_dialog_btn_negative));
        // The status changes only after the server answers, so the test waits instead of asserting
        // at once.
        AppTestSupport.idleUntil(() -> "ON".equals(text(setup, R.id.paper_stop_status_textview)));
        // With the stop saved, the server finds no recipient, because this user is the only match.
        assertFalse(randomMessageReaches(sender));

        // The positive button clears the stop, and random messages reach the user again.
        tap(setup.findViewById(R.id.paper_stop_status_layout));
        tap(setup.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> "OFF".equals(text(setup, R.id.paper_stop_status_textview)));
        assertTrue(randomMessageReaches(sender));
    }

    @Test
    public void paperStopUnchangedWhenTheServerCannotBeReached() {
        SetUpActivity setup = open(AccountSteps.signUp("paper2@example.com", "10"), R.id.ll_menu_setup, SetUpActivity.class);
        // Stopping the server makes the toggle request fail. The result is a toast, an unchanged
        // status, an unset local flag and a progress bar hidden again.
        StandInServer.stop();
        tap(setup.findViewById(R.id.paper_stop_status_layout));
        tap(setup.findViewById(R.id.hk_dialog_btn_negative));
        AppTestSupport.idleUntil(() -> app.getString(R.string.invalid_server_url).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("OFF", text(setup, R.id.paper_stop_status_textview));
        assertFalse(settings().getBoolean("bplwfntrqfzthexsiycernfslzy", false));
        assertEquals(View.GONE, setup.findViewById(R.id.setup_progress_bar).getVisibility());
    }

    // ---- notification settings ----

    @Test
    public void notificationSwitchesAreStoredAndObeyedByThePushService() {
        // The three statuses read in the order all, sound, vibration, as statuses() builds them,
        // and all start ON.
        AlarmActivity alarm = open(AccountSteps.signUp("alarm@example.com", "10"), R.id.ll_menu_alarm, AlarmActivity.class);
        assertEquals(Arrays.asList("ON", "ON", "ON"), statuses(alarm));
        // Tapping the sound row flips only the middle entry. Reading with a default of true proves
        // that false was stored.
        tap(alarm.findViewById(R.id.alarm_sound_row));
        assertEquals(Arrays.asList("ON", "OFF", "ON"), statuses(alarm));
        assertFalse(settings().getBoolean("fggnzgaurwpeneerqdfbpfteuov", true));
        assertFalse(chatPushRings("1"));

        // all off takes sound and popup with it, and hides their rows; a notice push then posts nothing
        tap(alarm.findViewById(R.id.alarm_all_row));
        assertEquals(Arrays.asList("OFF", "OFF", "OFF"), statuses(alarm));
        assertEquals(View.GONE, alarm.findViewById(R.id.alarm_sound_row).getVisibility());
        assertEquals(View.GONE, alarm.findViewById(R.id.alarm_vibration_row).getVisibility());
        // Type "300" is a notice push. With every switch off it posts no notification.
        MessagesTest.push("type", "300", "msg", "Maintenance");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, manager.getActiveNotifications().length);

        // Turning all back on restores all three switches and shows the sound row again, so a chat
        // push rings once more.
        tap(alarm.findViewById(R.id.alarm_all_row));
        assertEquals(Arrays.asList("ON", "ON", "ON"), statuses(alarm));
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.alarm_sound_row).getVisibility());
        assertTrue(chatPushRings("2"));
        MessagesTest.push("type", "300", "msg", "Maintenance");
        // The notice is then posted under id 300 with the pushed text as its body.
        assertEquals("Maintenance", MessagesTest.notification(300).extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    // ---- change theme ----

    @Test
    public void rentAThemeThenApplyItAndTheHomeScreenIsRecreatedInIt() {
        AccountSteps.signUp("theme@example.com", "10");
        // Adds 500 points to the account, enough for exactly one one-day rental below.
        AccountSteps.phoneRequest("addPointV2.json", "type", "EVENT_SHARE_C", "point", "500");   // the share reward, as the app asks it
        // After the process is reset, MainActivity is built and the home screen is created from
        // the intent it starts. The controller is kept so that a later recreation can be seen
        // through home.get().
        AccountSteps.freshProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SubMainActivity> home = Robolectric.buildActivity(SubMainActivity.class, AppTestSupport.nextStarted(15000)).setup();
        SubMainActivity before = home.get();
        ThemeActivity list = open(before, R.id.ll_menu_theme, ThemeActivity.class);

        // line, not rented yet: the use button offers the rentals; one day for 500 points
        tap(list.findViewById(R.id.theme_crow_colorway_layout));
        ThemeDtActivity line = start(ThemeDtActivity.class);
        // The line row opens detail for theme code 201, the code the rental and preference checks
        // below use.
        assertEquals(201, line.getIntent().getIntExtra("theme_code", 0));
        AppTestSupport.settle();
        tap(line.findViewById(R.id.bt_use_theme));
        // Row 0 is the one-day rental, and the confirm text is formatted with its price of "500".
        AccountSteps.pickRow(line, 0);
        assertTrue(AppTestSupport.texts(line).contains(app.getString(R.string.theme_apply_confirm, "500")));
        tap(line.findViewById(R.id.hk_dialog_btn_positive));

        // the screen shows the days left at once, and Use right away applies it, offering no second sale
        AppTestSupport.idleUntil(() -> line.findViewById(R.id.tv_period_theme).getVisibility() == View.VISIBLE);
        // One day equals 24 remaining hours, and the balance falls from 500 to 0. The screen shows
        // the same day count as "D-" followed by remaining_day(1).
        assertEquals(24, rentalHours(201));
        assertEquals(0, AccountSteps.phoneRequest("getPointV1.json").optJSONObject("result").optInt("point", -1));
        assertEquals("D-" + app.getString(R.string.remaining_day, 1), text(line, R.id.tv_period_theme));
        // Once the theme is rented, Use goes straight to an apply dialog. Confirming it shows
        // theme_success, and the last tap dismisses that message.
        tap(line.findViewById(R.id.bt_use_theme));
        tap(line.findViewById(R.id.hk_dialog_btn_positive));
        assertTrue(AppTestSupport.texts(line).contains(app.getString(R.string.theme_success)));
        tap(line.findViewById(R.id.hk_dialog_btn_positive));
        ChatSteps.returnTo(list, line);
        ChatSteps.returnTo(before, list);
        // Returning through the list to home makes the app recreate the home activity, so the
        // controller ends up holding a new instance while the old one is destroyed.
        AppTestSupport.idleUntil(() -> home.get() != before);
        assertTrue(before.isDestroyed());
        assertEquals(201, PrefTheme.getPreferences(app).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1));
        assertEquals(R.style.TT_Grey_Theme_NoActionBar, home.get().getCurActivityTheme());
    }

    @Test
    public void theOwnedThemeSellsNothingAndARentalShortOfPointsIsRefused() {
        ThemeActivity list = open(AccountSteps.signUp("theme2@example.com", "10"), R.id.ll_menu_theme, ThemeActivity.class);
        // The sky theme is already owned: its purchase controls stay hidden, and Use opens no
        // rental dialog, so the dialog container view is never found.
        tap(list.findViewById(R.id.theme_sky_colorway_layout));
        ThemeDtActivity base = start(ThemeDtActivity.class);
        AppTestSupport.settle();
        assertFalse(base.findViewById(R.id.ll_controller_purchase).getVisibility() == View.VISIBLE);
        tap(base.findViewById(R.id.bt_use_theme));
        assertNull(base.findViewById(R.id.dialogplus_outmost_container));
        base.finish();

        tap(list.findViewById(R.id.theme_crow_colorway_layout));
        ThemeDtActivity line = start(ThemeDtActivity.class);
        AppTestSupport.settle();
        tap(line.findViewById(R.id.bt_use_theme));
        // Row 1 costs "6,000", written with a thousands separator. The fresh account has no
        // points, so the server refuses the rental.
        AccountSteps.pickRow(line, 1);
        assertTrue(AppTestSupport.texts(line).contains(app.getString(R.string.theme_apply_confirm, "6,000")));
        tap(line.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> app.getString(R.string.theme_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, no hours are rented, the theme key still returns its -1 default, and
        // the screen stays open.
        assertEquals(0, rentalHours(201));
        assertEquals(-1, PrefTheme.getPreferences(app).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1));
        assertFalse(line.isFinishing());
    }

    // ---- manual ----

    @Test
    public void manualShowsItsPagesInTheDevicesLanguage() {
        ManualActivity manual = open(AccountSteps.signUp("manual@example.com", "10"), R.id.ll_menu_manual, ManualActivity.class);
        Banner banner = manual.findViewById(R.id.my_banner);
        // In the default locale the manual banner has two pages, each given as an image URL.
        assertEquals(2, banner.getRealCount());
        assertEquals("https://i.imgur.com/GYMOZ2p.png", banner.getAdapter().getRealData(0));
        assertEquals("https://i.imgur.com/vdUD0Dm.png", banner.getAdapter().getRealData(1));

        // setQualifiers changes the locale for activities built afterwards, so each new
        // ManualActivity loads the first image for that language.
        RuntimeEnvironment.setQualifiers("ko");
        Banner korean = Robolectric.buildActivity(ManualActivity.class).setup().get().findViewById(R.id.my_banner);
        assertEquals("https://i.imgur.com/44FAPUx.png", korean.getAdapter().getRealData(0));
        RuntimeEnvironment.setQualifiers("ja");
        Banner japanese = Robolectric.buildActivity(ManualActivity.class).setup().get().findViewById(R.id.my_banner);
        assertEquals("https://i.imgur.com/XdmuA4A.png", japanese.getAdapter().getRealData(0));
    }

    // ---- invite friends ----

    @Test
    public void theBoardsTenthPageLoadOffersToShareTheApp() {
        // The page-load counter is preset to 10. Loading the next page raises it to 11 and starts
        // a share chooser.
        SubMainActivity home = boardWithPosts("invite@example.com", 10);
        scrollToEnd(home);
        Intent chooser = AppTestSupport.nextStarted(5000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is a string resource fetched by its numeric id, followed by the app
        // link.
        assertEquals(app.getString(2131886330) + " - https://share.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(11, pageLoads());
    }

    @Test
    public void otherPageCountsOfferNothingAndTheCountStartsOverAfter600() {
        // With the counter at 601, the next load sets it back to 0, and nothing is started within
        // the wait.
        SubMainActivity home = boardWithPosts("invite2@example.com", 601);
        scrollToEnd(home);
        AppTestSupport.idleUntil(() -> pageLoads() == 0);
        assertNull(AppTestSupport.nextStarted(1000));
    }

    // ---- grant a permission ----

    @Test
    public void aDeniedPermissionLeadsToTheAppSettingsAndAGrantThereReturnsToTheAsker() {
        // ThemeActivity serves only as a host that can register a result launcher. The one-element
        // array lets the callback store the result it receives.
        ActivityController<ThemeActivity> asker = Robolectric.buildActivity(ThemeActivity.class).setup();
        ActivityResult[] got = new ActivityResult[1];
        ActivityResultLauncher<Intent> launcher = asker.get().getActivityResultRegistry()
                .register("camera", new ActivityResultContracts.StartActivityForResult(), result -> got[0] = result);
        Bundle carried = new Bundle();
        carried.putString("midx", "7");
        // The bundle and request code 42 travel with the request. The check returns false because
        // the camera is not yet held, and it starts the permission screen.
        assertFalse(PermissionUtil.checkAndRequestPermissionCamera(asker.get(), launcher, 42, carried));

        // The permission screen is built from the intent the check started, so it receives the
        // request's extras.
        ActivityController<RequestPermissionActivity> prompt = Robolectric.buildActivity(RequestPermissionActivity.class,
                AppTestSupport.nextStarted(5000)).setup();
        RequestPermissionActivity screen = prompt.get();
        assertEquals(app.getString(R.string.PERMISSION_PLEASE_ALLOW_S, app.getString(R.string.CAMERA_S)), text(screen, R.id.textViewPermissionSubject));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // The denial is fed in by hand. The screen stays open and offers a dialog whose positive
        // button opens this package's details page in system settings.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(screen.isFinishing());
        tap(screen.findViewById(R.id.hk_dialog_btn_positive));
        Intent settings = AppTestSupport.nextStarted(1000);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // allowed in the settings, back on the screen
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        // Granting on the shadow application and then pausing and resuming acts like coming back
        // from settings. The screen then finishes with a result that returnTo delivers to the
        // launcher.
        prompt.pause().resume();
        ChatSteps.returnTo(asker.get(), screen);
        assertEquals(Activity.RESULT_OK, got[0].getResultCode());
        Intent data = got[0].getData();
        // The result carries the permission, the original code 42 and the carried bundle, so the
        // asker can resume what it was doing.
        assertEquals(RequestPermissionActivity.PERMISSION.CAMERA, data.getSerializableExtra(RequestPermissionActivity.R_INTENT_KEY_PERMISSION_E));
        assertEquals(42, data.getIntExtra(RequestPermissionActivity.C_INTENT_KEY_PERMISSION_RETURN_CODE_I, -1));
        assertEquals("7", data.getBundleExtra(RequestPermissionActivity.C_INTENT_KEY_EXTRA_BUNDLE).getString("midx"));
        // once held, nothing is asked
        assertTrue(PermissionUtil.checkAndRequestPermissionCamera(asker.get(), launcher, 42, carried));
    }

    // ---- contact support by mail ----

    @Test
    public void aStoppedUserMailsSupportWithTheirInfo() {
        // Nine reports from another user against one of the first user's messages get that account
        // stopped.
        String bad = AccountSteps.otherUser("stopped@example.com", "10");
        String reporter = AccountSteps.otherUser("reporter@example.com", "20");
        String msgNo = AccountSteps.request(reporter, "sendMsgV2.json", "to_ids", bad, "msg", "hello").optJSONObject("result").optString("msg_no");
        for (int i = 0; i < 9; i++) {
            AccountSteps.request(reporter, "saveReport.json", "reported_ids", bad, "msg_no", msgNo, "report_type", "110", "reason", "spam");
        }
        LoginActivity login = AccountSteps.launch(LoginActivity.class);
        AccountSteps.emailLogin(login, "stopped@example.com", AccountSteps.password("stopped@example.com"));
        // Logging in shows the stop reason with the report count, then a second dialog. Confirming
        // that one starts a chooser that wraps the mail intent.
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(login).contains(app.getString(R.string.CM0396, "Reported 9 times")));
        tap(login.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(login).contains(app.getString(2131886629)));
        tap(login.findViewById(R.id.hk_dialog_btn_positive));

        Intent mail = AppTestSupport.nextStarted(5000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("info@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.CM0332), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with two resource strings separated by a blank line. It then has an info
        // block holding the app name and the device id joined to the app UUID, and it ends with
        // the closing marker.
        assertTrue(body, body.startsWith(app.getString(2131886628) + "\n\n" + app.getString(R.string.CM0092)));
        assertTrue(body, body.contains("*---INFO---*\nAPP:" + app.getString(2131886330) + "\n"));
        assertTrue(body, body.contains(DeviceInfo.encryptDeviceID(app) + "_" + DeviceInfo.getAppUUID(app) + "_"));
        assertTrue(body, body.endsWith("*----------*"));
    }

    // ---- RdsFixDialogFragment ----

    @Test
    public void rdsFixDialogFragmentShowsOnAScreenKeepsItsCancelableAndDismisses() throws Exception {
        // The first fragment is made non-cancelable and shown through the fragment's own
        // show(activity) call, so a back press leaves its dialog up and only dismiss() removes it.
        ActivityController<ThemeActivity> screen = Robolectric.buildActivity(ThemeActivity.class).setup();
        RdsFixDialogFragment fixed = new RdsFixDialogFragment();
        fixed.setCancelable(false);
        fixed.show(screen.get());
        AppTestSupport.settle();
        Dialog dialog = fixed.getDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        fixed.dismiss();
        AppTestSupport.settle();
        assertFalse(dialog.isShowing());
        assertFalse(fixed.isAdded());

        // Shown through the fragment manager with a tag and left cancelable by default, the second
        // fragment closes on back and is removed from the manager.
        RdsFixDialogFragment loose = new RdsFixDialogFragment();
        loose.show(screen.get().getSupportFragmentManager(), "loose");
        AppTestSupport.settle();
        Dialog second = loose.getDialog();
        assertTrue(second.isShowing());
        second.onBackPressed();
        AppTestSupport.settle();
        assertFalse(second.isShowing());
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("loose"));
    }

    // ---- steps ----

    private SharedPreferences settings() {
        // The same store that holds the lock keys and the message-stop flag.
        return PrefSetting.getPreferences(app);
    }

    private static String text(Activity screen, int id) {
        // Assumes the id belongs to a TextView, since any other view fails the cast.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The menu tab, then the row given; the screen the app started. */
    private static <T extends Activity> T open(SubMainActivity home, int row, Class<T> type) {
        // The row has to exist once the menu tab is showing. start() returns the activity whose
        // intent the tap launched.
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(row));
        return start(type);
    }

    /** Presses the digits on the PIN screen's keypad. */
    private static void pin(PasswordActivity screen, String digits) {
        // Indexed by digit: for example, '7' minus '0' gives 7, the id of the seven key. Any
        // non-digit character would fall outside the array.
        int[] keys = {R.id.normal_number0, R.id.normal_number1, R.id.normal_number2, R.id.normal_number3, R.id.normal_number4,
                R.id.normal_number5, R.id.normal_number6, R.id.normal_number7, R.id.normal_number8, R.id.normal_number9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
        // Settling after all the presses lets the screen process them before the caller asserts.
        AppTestSupport.settle();
    }

    /** Whether a random message that another Korean user sends to men finds someone (this phone's man is the only one). */
    private static boolean randomMessageReaches(String sender) {
        // Sent as the other user. If the result carries no SUCCESS flag, optBoolean yields false.
        return AccountSteps.request(sender, "sendRandomMsg.json", "to_gender", "10", "country_code", "KR", "msg", "hi")
                .optJSONObject("result").optBoolean("SUCCESS");
    }

    private static int rentalHours(int code) {
        // optInt yields 0 when no remaining_hour is present, which is what a refused rental shows.
        return AccountSteps.phoneRequest("getThemeRentalInfoV1.json", "theme_code", String.valueOf(code)).optJSONObject("result").optInt("remaining_hour");
    }

    /** Whether a chat message pushed while the app is in front starts the phone's notification sound. */
    private boolean chatPushRings(String msgNo) {
        // The notification sound setting points to a file that the media shadow is told about (500
        // duration, 0 delay) so that a player can start on it.
        Uri tone = Uri.parse("file:///system/media/audio/notifications/tick.ogg");
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, tone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the push creates is collected. A ring means exactly one player exists and
        // it is in the STARTED state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Type "100" is a chat message push, and msg_no identifies the message.
        MessagesTest.push("type", "100", "msg_no", msgNo, "midx", "1", "msg_dt", "Hi", "sd_age", "30", "sd_local", "Seoul",
                "sd_fav_type", "1", "sd_gender", "20", "sd_mn", "false");
        return players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private static List<String> statuses(AlarmActivity alarm) {
        // Fixed order of all, sound, vibration, which the expected lists in the notification test
        // follow.
        return Arrays.asList(text(alarm, R.id.tv_alarm_status), text(alarm, R.id.tv_sound_status), text(alarm, R.id.tv_vibration_status));
    }

    /** The board open on a phone whose board page loads are counted at the number given, with two pages of posts. */
    private SubMainActivity boardWithPosts(String email, int loads) {
        String other = AccountSteps.otherUser("poster-" + email, "20");
        // Twenty-five posts from another user fill more than the first page, so scrolling down
        // triggers one more load.
        for (int i = 1; i <= 25; i++) {
            MegaphoneTest.post(other, "post " + i, "Seoul", "20");
        }
        SubMainActivity home = AccountSteps.signUp(email, "10");
        // The counter is written before the board opens, so the first load after it counts from
        // the given number.
        PrefEvent.getEditor(home).putInt("zshwluvpmtczomsaybxfrguyfbh", loads).commit();
        MegaphoneTest.openBoard(home);
        return home;
    }

    private static void scrollToEnd(SubMainActivity home) {
        RecyclerView list = home.findViewById(R.id.magaphone_recyclerview);
        // Waits for more than 20 items to be in place before scrolling to the last one, which
        // triggers the next page load. MegaphoneTest.frames then advances the frames.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 20);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        MegaphoneTest.frames();
    }

    private int pageLoads() {
        // Returns -1 when the counter has never been written.
        return PrefEvent.getPreferences(app).getInt("zshwluvpmtczomsaybxfrguyfbh", -1);
    }
}
