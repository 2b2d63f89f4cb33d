package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.start;
import static com.evvalia.twozerotwo.AccountSteps.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalia.twozerotwo.activity.com.LoginActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterDtActivity;
import com.evvalia.twozerotwo.activity.more.auth.mobileIdentity.MobileIdentityAuthActivity;
import com.evvalia.twozerotwo.activity.read.ReadDetailActivity;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.store.StoreIDS;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Map;

import standin.server.StandInServer;

/**
 * Shared steps of the safety and profile tests: signing in on this phone with an account made elsewhere,
 * opening the app again, verifying the phone by the Korean identity route, opening a conversation, requests
 * of this phone's app, and handing a screen's result back to the screen that started it.
 */
public final class SafetySteps {

    private SafetySteps() {
    }

    /** Signs in by e-mail with an account that already exists, up to the home screen. */
    public static SubMainActivity signIn(String email) {
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = start(LoginActivity.class);
        tap(login.findViewById(R.id.senseMeBtn));
        tap(login.findViewById(R.id.emailLoginBtn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_input)).setText(email);
        ((EditText) dialog.findViewById(R.id.password_input)).setText("pass-" + email);
        tap(dialog.findViewById(R.id.login_button));
        return start(SubMainActivity.class);
    }

    /** Opens the app again from the launcher, up to the home screen. */
    public static SubMainActivity reopen() {
        while (AppTestSupport.nextStarted(0) != null) {
            // screens started before and not followed are left behind
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        return start(SubMainActivity.class);
    }

    /** The screen a result goes back to receives what the screen it started finished with. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppTestSupport.settle();
    }

    /** A request this phone's user's app sends (the app's own client and access token); returns the server's answer. */
    public static JSONObject mine(String endpoint, String... params) {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> map = COMDATA.getComParam(context);
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        try {
            return RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class)
                    .postWithAuth(endpoint, map).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the button of the dialog shown on the screen. */
    public static void tapDialog(Activity activity, int button) {
        AppTestSupport.idleUntil(() -> activity.findViewById(button) != null && activity.findViewById(button).isShown());
        tap(activity.findViewById(button));
    }

    /**
     * From the home screen's menu, the auth centre: agrees to both terms (reading each), then the Korean
     * identity route with the given number and the SMS code the phone receives. Returns the auth centre.
     */
    public static AuthCenterActivity verifyKr(SubMainActivity home, String phone) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_auth));
        AuthCenterActivity auth = start(AuthCenterActivity.class);
        AppTestSupport.idleUntil(() -> ((TextView) auth.findViewById(R.id.tv_auth_state)).getText().length() > 0);
        agreeTerms(auth);
        tapDialog(auth, R.id.hk_dialog_btn_positive);
        MobileIdentityAuthActivity identity = start(MobileIdentityAuthActivity.class);
        ((EditText) identity.findViewById(R.id.et_mobile_identity_name)).setText("Kim");
        ((EditText) identity.findViewById(R.id.et_mobile_identity_phone)).setText(phone);
        tap(identity.findViewById(R.id.btn_mobile_identity_confirm));
        returnResult(auth, identity.getIntent(), identity);
        AuthCenterDtActivity dt = start(AuthCenterDtActivity.class);
        AppTestSupport.idleUntil(() -> StandInServer.SMS.containsKey(phone) && dt.findViewById(R.id.layout_phone_auth).isShown());
        ((EditText) dt.findViewById(R.id.et_auth_code)).setText(StandInServer.SMS.get(phone));
        tap(dt.findViewById(R.id.btn_auth_confirm));
        returnResult(auth, dt.getIntent(), dt);
        AppTestSupport.idleUntil(() -> auth.getString(R.string.auth_state_desc_authenticated)
                .equals(((TextView) auth.findViewById(R.id.tv_auth_state)).getText().toString()));
        return auth;
    }

    /** In the auth centre's terms dialog, ticks both terms, reading each one's details, and confirms. */
    public static void agreeTerms(AuthCenterActivity auth) {
        tap(auth.findViewById(R.id.fl_overwrite));
        for (int box : new int[]{R.id.cb_one_first_checkbox, R.id.cb_one_second_checkbox}) {
            AppTestSupport.idleUntil(() -> auth.findViewById(box) != null);
            tap(auth.findViewById(box));
            tapDialog(auth, R.id.hk_dialog_btn_positive);
        }
        tapDialog(auth, R.id.hk_dialog_btn_positive);
    }

    /**
     * The account otherIds sends this phone's user a message; the user opens the app again and opens the
     * conversation from the message list (allowing background work when asked). Returns the chat screen.
     */
    public static ReadDetailActivity openChat(String otherIds, String text) {
        int me = StoreIDS.get(RuntimeEnvironment.getApplication(), -1);
        AccountSteps.request(otherIds, "sendMsgV2.json", "to_ids", String.valueOf(me), "msg", text, "send_type", "100");
        SubMainActivity home = reopen();
        ListView list = home.findViewById(R.id.listView);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        tapRow(list);
        if (home.findViewById(R.id.hk_dialog_btn_negative) != null) {
            tapDialog(home, R.id.hk_dialog_btn_negative);
            tapRow(list);
        }
        return start(ReadDetailActivity.class);
    }

    /** Taps the first row of a list screen's list. */
    public static void tapRow(ListView list) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        AppTestSupport.settle();
    }
}
