/*
 * Drives the app's launch path and its account screens (log in, sign up, guest upgrade, log out,
 * PIN lock, system check, update prompt) under Robolectric against StandInServer, asserting which
 * screen each path reaches and what is left in local storage, in Firebase and on the server. setUp
 * runs before every test, so each test begins with the server running and the state
 * AccountSteps.freshProcess puts in place. Tests are built from AccountSteps steps (launch, tap,
 * start) and AppTestSupport waits. The private helpers at the end hold the multi-step user actions
 * that several tests share: logging out, typing a PIN, having an account stopped, and handing back
 * a Google sign-in result.
 */
package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.launch;
import static com.evvalia.twozerotwo.AccountSteps.start;
import static com.evvalia.twozerotwo.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvalia.twozerotwo.activity.com.LoginActivity;
import com.evvalia.twozerotwo.activity.com.PasswordActivity;
import com.evvalia.twozerotwo.activity.com.YakActivity;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import standin.server.StandInServer;

/** The start path and the account jobs (log in, sign up, upgrade, log out), and the checks on resume. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    /**
     * Application context, used to read string resources and preferences the same way the app
     * does.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The server is started before freshProcess in every test, so each test sees the same starting
     * state whatever an earlier test left behind.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AccountSteps.freshProcess();
    }

    /**
     * Casts the view to TextView, so the id must name a TextView on that screen; an id that is
     * missing or of another type throws instead of returning text.
     */
    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---- start ----

    @Test
    public void newInstallStartsAtLogin() {
        // With no account stored, launching the login screen shows the Google button and hides the
        // e-mail button; other tests reach the e-mail button only after tapping senseMeBtn.
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.googleSignInBtn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.emailLoginBtn).getVisibility());
    }

    @Test
    public void loggedInUserStartsAtHomeWithTabs() {
        // signUp leaves the account logged in, so the home screen opens directly; settle lets its
        // tabs finish loading before their titles are read.
        AccountSteps.signUp("start@example.com", "10");
        SubMainActivity home = launch(SubMainActivity.class);
        AppTestSupport.settle();
        assertTrue(AppTestSupport.texts(home).containsAll(java.util.List.of(app.getString(R.string.title_list),
                app.getString(R.string.title_access_user_list), app.getString(R.string.megaphone_maintitle),
                app.getString(R.string.sub_main_tab_function), app.getString(R.string.menu_msg_setting))));
        // The read tab is the one selected by default when home opens.
        assertTrue(home.findViewById(R.id.tv_sub_main_tab_read).isSelected());
    }

    @Test
    public void unreachableServerGivesNetworkModeWhoseRetryWorksOnceBack() {
        // Stopping the server before launch makes the start check fail on the connection itself,
        // which gives the network-failure title rather than the no-network one.
        StandInServer.stop();
        MainMessageActivity message = launch(MainMessageActivity.class);
        assertEquals(app.getString(R.string.main_message_failure_network_title), text(message, R.id.tv_main_message_title));

        // a retry while it is still down stays here, ready for another
        tap(message.findViewById(R.id.btn_main_message));
        // The retry button is re-enabled once the failed attempt ends; waiting on that, and not on
        // a fixed delay, makes sure the retry really ran before checking that no screen was
        // started.
        AppTestSupport.idleUntil(() -> message.findViewById(R.id.btn_main_message).isEnabled());
        assertNull(AppTestSupport.nextStarted(500));

        // The server is restarted on the port taken from the server_url resource, so the URL the
        // app already uses reaches it again.
        StandInServer.start(URI.create(app.getString(R.string.server_url)).getPort());
        tap(message.findViewById(R.id.btn_main_message));
        // Once the server answers, the same retry button carries a fresh install on to the login
        // screen.
        start(LoginActivity.class);
    }

    @Test
    public void noNetworkGivesNoNetworkMode() {
        // A null active network makes the app see no connection at all, which gives the no-network
        // title instead of the server-failure title in the test above.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainMessageActivity message = launch(MainMessageActivity.class);
        assertEquals(app.getString(R.string.main_message_no_network_title), text(message, R.id.tv_main_message_title));
    }

    @Test
    public void permanentlyStoppedAccountGivesForeverStopWithReason() {
        SubMainActivity home = AccountSteps.signUp("stopped@example.com", "10");
        // StoreIDS.get returns -1 when no id is stored; String.valueOf turns the id into the
        // string form that AccountSteps uses, so the two can be compared.
        String me = String.valueOf(StoreIDS.get(app, -1));
        // stopForGood files nine reports, and the reason the server sends back, "Reported 9
        // times", matches that count.
        stopForGood(me);
        logOut(home);

        MainMessageActivity message = launch(MainMessageActivity.class);
        assertEquals(app.getString(R.string.main_message_forever_stop_title), text(message, R.id.tv_main_message_title));
        // The reason line is built from the string resource with the server's reason text put in
        // its placeholder.
        assertEquals(app.getString(R.string.main_message_forever_stop_reason, "Reported 9 times"), text(message, R.id.tv_main_message_reason));
        tap(message.findViewById(R.id.btn_main_message));
        // The button on the forever-stop screen closes the screen; it does not open another one.
        assertTrue(message.isFinishing());
    }

    @Test
    public void newerBuildInTheStoreGivesAppUpdate() {
        // Setting storeBuild to 178 makes the server report a store build that the start check
        // treats as newer, so the update title shows.
        StandInServer.storeBuild = 178;
        MainMessageActivity message = launch(MainMessageActivity.class);
        assertEquals(app.getString(R.string.main_message_app_update_title), text(message, R.id.tv_main_message_title));
        tap(message.findViewById(R.id.btn_main_message));
        Intent store = AppTestSupport.nextStarted(1000);
        // The update button opens the store entry for this exact package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    // ---- log in ----

    @Test
    public void emailLoginReachesHome() {
        // otherUser creates a server account that is not logged in on this phone and returns its
        // ids, so the later check proves that the login, and not signUp, stored them.
        String ids = AccountSteps.otherUser("mail@example.com", "20");
        AccountSteps.emailLogin(launch(LoginActivity.class), "mail@example.com", AccountSteps.password("mail@example.com"));
        start(SubMainActivity.class);
        assertEquals(ids, String.valueOf(StoreIDS.get(app, -1)));
        // The profile is read back from the server with the account now logged in, which confirms
        // the session belongs to that user.
        assertEquals("Seoul", AccountSteps.phoneRequest("getUserFullInfoV1.json").optJSONObject("result")
                .optJSONObject("user_info").optString("local"));
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreenWithTheMessage() {
        AccountSteps.otherUser("mail@example.com", "20");
        LoginActivity login = launch(LoginActivity.class);
        // An empty password gets the check-email toast and keeps the dialog open, so the same
        // dialog can then be reused for the wrong password.
        AccountSteps.emailLogin(login, "mail@example.com", "");
        assertEquals(app.getString(R.string.app_check_email), ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_input)).setText("wrong");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.login_button));
        // Waiting for the dialog's error view ensures the server has answered the wrong password
        // before the toast and the dialog state are checked.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.app_login_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppTestSupport.nextStarted(1000));
        // No Firebase user may remain after a failed password.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void googleLoginFallsBackToClassicSignInAndReachesHome() {
        // googleUid derives the same uid that the Google path yields for sub "g-1", so the server
        // account created here is the one that the sign-in finds.
        String ids = AccountSteps.account(googleUid("g-1"), "g@example.com", "10");
        LoginActivity login = launch(LoginActivity.class);
        // the e-mail dialog, closed with back, doesn't hold the other sign-ins
        tap(login.findViewById(R.id.senseMeBtn));
        tap(login.findViewById(R.id.emailLoginBtn));
        // Closing the e-mail dialog with back must leave the screen in a state where the Google
        // button still starts its sign-in.
        ShadowDialog.getLatestDialog().onBackPressed();
        tap(login.findViewById(R.id.googleSignInBtn));
        // handGoogleAccount consumes the sign-in intent that the Google button started and returns
        // a successful result for it.
        handGoogleAccount(login, "g-1", "g@example.com");
        start(SubMainActivity.class);
        assertEquals(ids, String.valueOf(StoreIDS.get(app, -1)));
    }

    @Test
    public void appleLoginThroughTheOAuthProviderReachesHome() {
        // The server account is keyed on the uid derived from this string; no result is handed
        // back here, so the OAuth provider path reaches home without one.
        String ids = AccountSteps.account(uid("apple.com:apple.com"), "", "10");
        LoginActivity login = launch(LoginActivity.class);
        tap(login.findViewById(R.id.senseMeBtn));
        tap(login.findViewById(R.id.appleSignInBtn));
        start(SubMainActivity.class);
        assertEquals(ids, String.valueOf(StoreIDS.get(app, -1)));
    }

    @Test
    public void aStoppedAccountCannotLogIn() {
        String bad = AccountSteps.otherUser("bad@example.com", "10");
        stopForGood(bad);
        LoginActivity login = launch(LoginActivity.class);
        AccountSteps.emailLogin(login, "bad@example.com", AccountSteps.password("bad@example.com"));
        // The stop message is built from the same server reason that stopForGood produces.
        String stopped = app.getString(R.string.CM0396, "Reported 9 times");
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(login).contains(stopped));
        assertNull(AppTestSupport.nextStarted(500));
        // The negative button dismisses the stop dialog, which lets the second attempt below start
        // from a clean screen.
        tap(login.findViewById(R.id.hk_dialog_btn_negative));

        // the next try asks the server about the stopped account before any sign-in
        tap(login.findViewById(R.id.emailLoginBtn));
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(login).contains(stopped));
        // Checks every dialog shown so far, so the check fails if any EmailLoginDialog is open;
        // the stopped account must be caught before that dialog appears.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof com.evvalia.twozerotwo.com.dialog.EmailLoginDialog && dialog.isShowing());
        }
    }

    @Test
    public void anotherAccountWaitsThreeHoursAfterALogOut() {
        String other = "second@example.com";
        AccountSteps.otherUser(other, "20");
        // logOut returns the login screen it ends on, and the second account logs in on that same
        // screen right after the first one left.
        LoginActivity login = logOut(AccountSteps.signUp("first@example.com", "10"));
        AccountSteps.emailLogin(login, other, AccountSteps.password(other));
        // The block message takes 3 as its argument, the number of hours in the test's name.
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(login).contains(app.getString(R.string.foreverStopBlockLoginMsg, 3)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AppTestSupport.nextStarted(500));
    }

    // ---- sign up ----

    @Test
    public void signUpCreatesTheAccountWithItsProfile() {
        SubMainActivity home = AccountSteps.signUp("new@example.com", "30");
        // signUp ends on home, and that home screen must still be open and not closing.
        assertFalse(home.isFinishing());
        JSONObject user = AccountSteps.phoneRequest("getUserFullInfoV1.json").optJSONObject("result").optJSONObject("user_info");
        // These four values are the profile that AccountSteps.signUp fills in; gender follows its
        // second argument ("30").
        assertEquals("KR", user.optString("country_code"));
        assertEquals(25, user.optInt("age"));
        assertEquals("Seoul", user.optString("local"));
        assertEquals(30, user.optInt("gender"));
    }

    @Test
    public void anUntickedTermIsRefused() {
        // An address with no server account goes on to the terms screen (YakActivity) instead of
        // home.
        AccountSteps.emailLogin(launch(LoginActivity.class), "terms@example.com", "pw");
        YakActivity yak = start(YakActivity.class);
        // Ticks four of the five boxes; the join test below ticks all five, so here one term is
        // still unticked.
        for (int id : new int[]{R.id.cb_item_1, R.id.cb_item_2, R.id.cb_item_3, R.id.cb_item_4}) {
            tap(yak.findViewById(id));
        }
        tap(yak.findViewById(R.id.bt_join));
        assertTrue(AppTestSupport.texts(yak).contains(app.getString(R.string.msg_agree_all_terms)));
        // No screen is started when a term is unticked.
        assertNull(AppTestSupport.nextStarted(1000));
    }

    @Test
    public void policyLinksOpenTheServersPolicyPages() throws Exception {
        AccountSteps.emailLogin(launch(LoginActivity.class), "terms@example.com", "pw");
        YakActivity yak = start(YakActivity.class);
        // pages[i] belongs to links[i], so the two arrays must keep the same order and length as
        // the loop bound of 3.
        String[] pages = {"teamsofservice", "cculbi", "cupi"};
        int[] links = {R.id.rl_agree_1, R.id.rl_agree_3, R.id.rl_agree_4};
        for (int i = 0; i < 3; i++) {
            tap(yak.findViewById(links[i]));
            com.evvalia.twozerotwo.activity.com.WebViewActivity web = start(com.evvalia.twozerotwo.activity.com.WebViewActivity.class);
            // The URL is read from the WebView shadow, which records the last loadUrl call without
            // fetching anything.
            String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals(app.getString(R.string.server_url) + "/policy/" + pages[i] + "?lan=en", url);
            // The client uses the app's own SSL socket factory, so the fetch connects to the
            // server the way the app does and proves that the page exists there.
            okhttp3.OkHttpClient client = RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(app));
            try (okhttp3.Response page = client.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                // try-with-resources closes each response before the next link is tapped.
                assertTrue(page.body().string().contains("<h1>" + pages[i] + "</h1>"));
            }
        }
    }

    @Test
    public void joinProfileNeedsCountryAgeAndRegionAndCannotBeLeft() {
        AccountSteps.emailLogin(launch(LoginActivity.class), "join@example.com", "pw");
        YakActivity yak = start(YakActivity.class);
        // All five ticked lets the join go through, which then opens the profile screen.
        for (int id : new int[]{R.id.cb_item_1, R.id.cb_item_2, R.id.cb_item_3, R.id.cb_item_4, R.id.cb_item_5}) {
            tap(yak.findViewById(id));
        }
        tap(yak.findViewById(R.id.bt_join));
        com.evvalia.twozerotwo.activity.more.ProfileActivity profile = start(com.evvalia.twozerotwo.activity.more.ProfileActivity.class);
        tap(profile.findViewById(R.id.agesRow));
        // Tapping the age row first brings up a dialog (alert_72), which must be dismissed with
        // its positive button before saving.
        assertTrue(AppTestSupport.texts(profile).contains(app.getString(R.string.alert_72)));
        tap(profile.findViewById(R.id.hk_dialog_btn_positive));
        tap(profile.findViewById(R.id.saveBtn));
        // The missing-field message lists the three titles, each in square brackets, in the order
        // country, age, region.
        assertTrue(AppTestSupport.texts(profile).contains(app.getString(R.string.alert_65, "[" + app.getString(R.string.Country) + "]["
                + app.getString(R.string.title_age) + "][" + app.getString(R.string.Local) + "]")));
        profile.finish();
        // finish() has no effect on this screen: isFinishing stays false and no other screen
        // starts, so the profile cannot be left unfinished.
        assertFalse(profile.isFinishing());
        assertNull(AppTestSupport.nextStarted(500));
    }

    @Test
    public void upgradingAnOldGuestAccountEndsAtLoginWithTheOneTimeMessage() {
        // The guest account is keyed on the uid derived from "guest"; saveId and the StoreM flag
        // put this phone into the local state of that account, which the upgrade screen starts
        // from.
        String guest = AccountSteps.account(uid("guest"), "", "10");
        com.evvalia.twozerotwo.util.UserInfoUtils.saveId(app, Integer.parseInt(guest), "o", AccountSteps.token(guest));
        com.evvalia.twozerotwo.pref.store.StoreM.putBoolean(app, "vovrcakbcrnylmdxmqwlakvbjbk", true);
        com.evvalia.twozerotwo.activity.com.LoginForUpgradeActivity upgrade = launch(com.evvalia.twozerotwo.activity.com.LoginForUpgradeActivity.class);
        tap(upgrade.findViewById(R.id.btn_upgrade_google_login));
        // The Google account "g-2" has no server account of its own, so the upgrade attaches it to
        // the guest account.
        handGoogleAccount(upgrade, "g-2", "g2@example.com");
        LoginActivity login = start(LoginActivity.class);
        AppTestSupport.settle();
        assertTrue(AppTestSupport.texts(login).contains(app.getString(R.string.foreverStopWithdrawMsg)));
        // A second launch of the login screen no longer shows the withdraw message, so the message
        // appears only once.
        assertFalse(AppTestSupport.texts(launch(LoginActivity.class)).contains(app.getString(R.string.foreverStopWithdrawMsg)));

        // the old account now belongs to the Google account
        LoginActivity again = launch(LoginActivity.class);
        tap(again.findViewById(R.id.googleSignInBtn));
        handGoogleAccount(again, "g-2", "g2@example.com");
        start(SubMainActivity.class);
        // Signing in again with "g-2" lands on the guest's ids, which proves the account was
        // carried over.
        assertEquals(guest, String.valueOf(StoreIDS.get(app, -1)));
    }

    // ---- log out ----

    @Test
    public void logOutWipesLocalDataAndEndsAtLogin() {
        SubMainActivity home = AccountSteps.signUp("out@example.com", "10");
        // The token is read before the log-out so that the server can be asked about it
        // afterwards.
        String token = PrefToken.readString(app, "opqntyhmtigdahjbqrnrtsadwto", "");
        logOut(home);
        // After the log-out the id, the token, the Firebase UID and another StoreM string must all
        // be back at their defaults.
        assertEquals(-1, StoreIDS.get(app, -1));
        assertEquals("", PrefToken.readString(app, "opqntyhmtigdahjbqrnrtsadwto", ""));
        assertEquals("", com.evvalia.twozerotwo.pref.store.StoreFirebaseUID.get(app, ""));
        assertEquals("", com.evvalia.twozerotwo.pref.store.StoreM.getString(app, "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The server must reject the token saved before the log-out.
        assertTrue(AccountSteps.post(token, "mswaV1/getUserFullInfoV1.json").optJSONObject("result").optBoolean("invalid_f_id_token"));
        // A new login screen can be launched once the log-out is done.
        launch(LoginActivity.class);
    }

    @Test
    public void anotherDeviceTakingTheLoginNodeLogsThisOneOut() {
        AccountSteps.signUp("forced@example.com", "10");
        int ids = StoreIDS.get(app, -1);
        // The node is users/<Firebase UID>/login, the login record this account owns.
        com.google.firebase.database.DatabaseReference node = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("users").child(com.evvalia.twozerotwo.pref.store.StoreFirebaseUID.get(app, "")).child("login");
        // this device writing its own login again changes nothing
        node.setValue(new com.evvalia.twozerotwo.com.models.FbLogin(com.evvalia.twozerotwo.com.DeviceInfo.deviceID(app),
                com.evvalia.twozerotwo.com.DeviceInfo.getAppUUID(app), ids, System.currentTimeMillis()));
        assertNull(AppTestSupport.nextStarted(500));

        // A record naming another device and app UUID for the same ids makes this phone return to
        // login and clear its stored id.
        node.setValue(new com.evvalia.twozerotwo.com.models.FbLogin("other-device", "other-uuid", ids, System.currentTimeMillis()));
        start(LoginActivity.class);
        assertEquals(-1, StoreIDS.get(app, -1));
    }

    // ---- checks on resume ----

    @Test
    public void thePinIsAskedAfterTheAppWasInTheBackground() throws InterruptedException {
        // MainActivity decides the first screen; nextStarted(15000) takes the login intent it
        // started and builds it, so main and login both exist as in a real launch.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, AppTestSupport.nextStarted(15000)).setup();
        ActivityController<PasswordActivity> set = Robolectric.buildActivity(PasswordActivity.class,
                new Intent(app, PasswordActivity.class).putExtra(PasswordActivity.INTENT_KEY_MODE_E, PasswordActivity.Mode.REGISTRATION)).setup();
        // Registration takes the PIN twice, once to set it and once to confirm it; the second
        // matching entry closes the screen.
        pin(set.get(), "1234");
        pin(set.get(), "1234");
        assertTrue(set.get().isFinishing());
        set.pause().stop().destroy();
        // Closing the registration screen must not start another PIN check.
        assertNull(AppTestSupport.nextStarted(500));
        // Pausing and stopping both activities puts the app in the background.
        main.pause().stop();
        login.pause().stop();
        Thread.sleep(2100);   // the lock counts the wall clock's time away, over 2 s
        // Coming back to the foreground after more than 2 s must start the PIN check.
        login.restart().resume();
        PasswordActivity check = start(PasswordActivity.class);
        // A wrong PIN keeps the check open and shows the incorrect-password toast.
        pin(check, "1111");
        assertFalse(check.isFinishing());
        assertEquals(app.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        check.finish();
        // finish() is refused while the PIN is unconfirmed, so the check cannot be closed without
        // the right PIN.
        assertFalse(check.isFinishing());
        pin(check, "1234");
        assertTrue(check.isFinishing());
    }

    @Test
    public void theSystemCheckDialogStaysWhileTheServerChecks() {
        // While checkingSys is true, the server reports that a system check is under way.
        StandInServer.checkingSys = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, AppTestSupport.nextStarted(15000)).setup();
        // Waits until the app has stored the check state in PrefNeverRemove, which the next resume
        // reads to show the dialog.
        AppTestSupport.idleUntil(() -> com.evvalia.twozerotwo.pref.PrefNeverRemove.readBoolean(app, "jcbvmsmtirbkbhlffaqcibswblv", false));
        // The pause and resume triggers the resume check, which shows the system-check dialog.
        login.pause().resume();
        String checking = app.getString(R.string.msg_system_check);
        assertTrue(AppTestSupport.texts(login.get()).contains(checking));
        // asked again within a minute of the last poll: only the message, the dialog stays
        tap(login.get().findViewById(R.id.hk_dialog_btn_positive));
        assertEquals(checking, ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.texts(login.get()).contains(checking));

        // the server's push at the end of the check, as FCM delivers it
        StandInServer.checkingSys = false;
        // A fresh service instance gets the data message, the same way FCM hands one in.
        Robolectric.buildService(com.evvalia.twozerotwo.fcm.UbigFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm").addData("type", "1220").build());
        // After the push, the positive button lets the user past the check and the dialog goes
        // away.
        tap(login.get().findViewById(R.id.hk_dialog_btn_positive));
        assertFalse(AppTestSupport.texts(login.get()).contains(checking));
    }

    @Test
    public void aNewerBuildSeenOnReturnBringsTheUpdateDialog() {
        AccountSteps.signUp("update@example.com", "10");
        // freshProcess restarts the app's process state while the account stays logged in, so
        // MainActivity goes straight to home.
        AccountSteps.freshProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SubMainActivity> home = Robolectric.buildActivity(SubMainActivity.class, AppTestSupport.nextStarted(15000)).setup();
        StandInServer.storeBuild = 178;
        home.pause();
        // TRIM_MEMORY_UI_HIDDEN marks the app as having left the foreground, so the next resume
        // counts as a return.
        RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        home.resume();
        // Waits until the return check has stored that a newer build exists; only a later resume
        // shows the dialog.
        AppTestSupport.idleUntil(() -> com.evvalia.twozerotwo.pref.PrefNeverRemove.readBoolean(app, "mzpclstndbieafdorqrniytnqca", false));
        // The second pause and resume is the one that shows the update dialog, based on the flag
        // stored above.
        home.pause().resume();
        assertTrue(AppTestSupport.texts(home.get()).contains(app.getString(R.string.msg_default_app)));
        tap(home.get().findViewById(R.id.hk_dialog_btn_positive));
        assertEquals("market://details?id=" + app.getPackageName(), AppTestSupport.nextStarted(1000).getDataString());
    }

    // ---- helpers ----

    /** Logs out as a user does: the menu tab, the profile, "log out", confirmed; returns the login screen reached. */
    private LoginActivity logOut(SubMainActivity home) {
        // Goes from the menu tab to the profile row, and then into ProfileActivity.
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_profile));
        com.evvalia.twozerotwo.activity.more.ProfileActivity profile = start(com.evvalia.twozerotwo.activity.more.ProfileActivity.class);
        // The log-out row appears only after the profile has loaded, so the tap waits for it.
        AppTestSupport.idleUntil(() -> profile.findViewById(R.id.logoutRow).getVisibility() == View.VISIBLE);
        tap(profile.findViewById(R.id.logoutText));
        tap(profile.findViewById(R.id.hk_dialog_btn_positive));
        return start(LoginActivity.class);
    }

    /** Presses the digits on the PIN screen's keypad. */
    private static void pin(PasswordActivity screen, String digits) {
        // keys[d] is the button for digit d, so the order of this array must follow the digits 0
        // to 9.
        int[] keys = {R.id.normal_number0, R.id.normal_number1, R.id.normal_number2, R.id.normal_number3, R.id.normal_number4,
                R.id.normal_number5, R.id.normal_number6, R.id.normal_number7, R.id.normal_number8, R.id.normal_number9};
        for (char c : digits.toCharArray()) {
            // c - '0' maps each character to its key, e.g. "1234" presses normal_number1, 2, 3 and
            // 4; any character other than a digit falls outside the array and throws.
            screen.findViewById(keys[c - '0']).performClick();
        }
        // settle lets the screen finish reacting to the last digit before the caller checks it.
        AppTestSupport.settle();
    }

    /** Another account reports the one given nine times over a message, which stops it for good on the server. */
    private static void stopForGood(String ids) {
        // A message is sent first because saveReport needs the msg_no of a conversation between
        // the reporter and the reported user.
        String other = AccountSteps.otherUser("reporter@example.com", "20");
        String msgNo = AccountSteps.request(other, "sendMsgV2.json", "to_ids", ids, "msg", "hello")
                .optJSONObject("result").optString("msg_no");
        // Nine reports make the server stop the account and give "Reported 9 times" as the reason,
        // which the tests assert.
        for (int i = 0; i < 9; i++) {
            AccountSteps.request(other, "saveReport.json", "reported_ids", ids, "msg_no", msgNo, "report_type", "110", "reason", "spam");
        }
    }

    private static String uid(String account) {
        // nameUUIDFromBytes is deterministic, so the same string always gives the same uid; with
        // the hyphens removed it is 32 hex characters, e.g. googleUid("g-1") equals
        // uid("google.com:g-1").
        return UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private static String googleUid(String sub) {
        return uid("google.com:" + sub);
    }

    /** Hands the classic Google sign-in's result to the screen as Play services would, for the account given. */
    private static void handGoogleAccount(Activity screen, String sub, String email) {
        // Takes the sign-in intent that the screen started; its result must be delivered against
        // that same intent.
        Intent signIn = AppTestSupport.nextStarted(5000);
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        // Builds a three-part token (base64url header, base64url payload with sub, email and name,
        // then ".sig") shaped like a JWT, so the app can read sub and email from it.
        String idToken = b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\",\"name\":\"G\"}").getBytes(StandardCharsets.UTF_8)) + ".sig";
        try {
            // The account is built from a JSON string; expirationTime is Long.MAX_VALUE / 2 so
            // that it lies far in the future and the account does not count as expired.
            GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", sub).put("tokenId", idToken).put("email", email)
                    .put("expirationTime", String.valueOf(Long.MAX_VALUE / 2)).put("obfuscatedIdentifier", sub)
                    .put("grantedScopes", new org.json.JSONArray()).toString());
            // The account travels in the "googleSignInAccount" extra with RESULT_OK, as the
            // sign-in would return it.
            shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        } catch (org.json.JSONException e) {
            // The JSONException is rethrown as an AssertionError so that a bad build fails the
            // test without the helper declaring a checked exception.
            throw new AssertionError(e);
        }
        // settle runs the sign-in work that the result sets off before the caller looks for the
        // next screen.
        AppTestSupport.settle();
    }
}
