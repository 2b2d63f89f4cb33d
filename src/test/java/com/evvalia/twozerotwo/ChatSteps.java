package com.evvalia.twozerotwo;

import static com.evvalia.twozerotwo.AccountSteps.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterDtActivity;
import com.evvalia.twozerotwo.activity.more.auth.mobileIdentity.MobileIdentityAuthActivity;
import com.evvalia.twozerotwo.activity.read.ReadDetailActivity;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * Shared test steps around messages: verifying this phone's number (which Korean users need before a chat
 * opens), opening the app again, opening a conversation from the list, HkDialog buttons, and handing a
 * finished screen's result back to the screen that started it.
 */
public final class ChatSteps {

    /** The chat screen openChat opened, to end its life when the user leaves it. */
    private static ActivityController<ReadDetailActivity> chatScreen;

    private ChatSteps() {
    }

    /** This phone's user ids. */
    public static int myIds() {
        return StoreIDS.get(RuntimeEnvironment.getApplication(), -1);
    }

    /**
     * Menu tab, auth centre, both terms, the Korean identity step with a name and the number (e.g. "01012345678"),
     * the SMS code the server sent; back on the home screen once the auth centre shows the verified state.
     */
    public static void verifyPhone(SubMainActivity home, String phone) {
        tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        tap(home.findViewById(R.id.ll_menu_auth));
        AuthCenterActivity auth = AccountSteps.start(AuthCenterActivity.class);
        AppTestSupport.idleUntil(() -> auth.getString(R.string.auth_state_desc_unauthenticated)
                .equals(((android.widget.TextView) auth.findViewById(R.id.tv_auth_state)).getText().toString()));
        tap(auth.findViewById(R.id.fl_overwrite));
        for (int box : new int[]{R.id.cb_one_first_checkbox, R.id.cb_one_second_checkbox}) {
            awaitView(auth, box);
            tap(auth.findViewById(box));
            positive(auth);
        }
        positive(auth);
        positive(auth);
        MobileIdentityAuthActivity identity = AccountSteps.start(MobileIdentityAuthActivity.class);
        ((EditText) identity.findViewById(R.id.et_mobile_identity_name)).setText("Kim");
        ((EditText) identity.findViewById(R.id.et_mobile_identity_phone)).setText(phone);
        tap(identity.findViewById(R.id.btn_mobile_identity_confirm));
        returnTo(auth, identity);
        AuthCenterDtActivity dt = AccountSteps.start(AuthCenterDtActivity.class);
        enterSmsCode(dt, phone);
        returnTo(auth, dt);
        AppTestSupport.idleUntil(() -> StoreM.getInt(auth, "lxlcjppbxrgzjgyouseiuowffey", 0) > 0);
        positive(auth);
        auth.onBackPressed();
        returnTo(home, auth);
        tap(home.findViewById(R.id.tv_sub_main_tab_read));
    }

    /** Types the code the server sent by SMS to the number into the auth screen and confirms it. */
    public static void enterSmsCode(AuthCenterDtActivity dt, String phone) {
        // the countdown starts once the server answered the code request
        AppTestSupport.idleUntil(() -> dt.findViewById(R.id.tv_timer).getTag() != null);
        ((EditText) dt.findViewById(R.id.et_auth_code)).setText(StandInServer.SMS.get(phone));
        tap(dt.findViewById(R.id.btn_auth_confirm));
        AppTestSupport.idleUntil(dt::isFinishing);
    }

    /** The user opens the app again: launcher, then the home screen it reaches. */
    public static SubMainActivity reopen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return AccountSteps.start(SubMainActivity.class);
    }

    /**
     * Waits for the home list to show the row, then taps it (allowing background work when the app asks); the
     * chat screen the app started, once its messages show.
     */
    public static ReadDetailActivity openChat(SubMainActivity home, int row) {
        ListView list = home.findViewById(R.id.listView);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row + 2);
        click(list, row);
        if (home.findViewById(R.id.hk_dialog_btn_negative) != null) {
            // the battery-optimisation prompt: "always allow", then the tap again
            tap(home.findViewById(R.id.hk_dialog_btn_negative));
            click(list, row);
        }
        Intent started = AppTestSupport.nextStarted(15000);
        chatScreen = Robolectric.buildActivity(ReadDetailActivity.class, started).setup();
        ReadDetailActivity chat = chatScreen.get();
        ListView messages = chat.findViewById(R.id.third_chat_msg_list);
        AppTestSupport.idleUntil(() -> messages != null && messages.getAdapter() != null && messages.getAdapter().getCount() > 0);
        return chat;
    }

    /** Back from the chat: it finishes, the list gets its result, and the chat screen goes away. */
    public static void back(SubMainActivity home, ReadDetailActivity chat) {
        chat.onBackPressed();
        returnTo(home, chat);
        if (chatScreen != null && chatScreen.get() == chat) {
            chatScreen.pause().stop().destroy();
        }
    }

    /** Taps a row of the home list (header row 0 is skipped). */
    public static void click(ListView list, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Waits for an HkDialog on the screen and taps its positive button. */
    public static void positive(Activity activity) {
        awaitView(activity, R.id.hk_dialog_btn_positive);
        tap(activity.findViewById(R.id.hk_dialog_btn_positive));
    }

    public static void awaitView(Activity activity, int id) {
        AppTestSupport.idleUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
    }

    /** The child screen finished; its result goes to the parent that started it (the last screen it started). */
    public static void returnTo(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        AppTestSupport.idleUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppTestSupport.settle();
    }
}
