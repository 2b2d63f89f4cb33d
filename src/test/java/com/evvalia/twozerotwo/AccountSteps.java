package com.evvalia.twozerotwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvalia.twozerotwo.activity.com.LoginActivity;
import com.evvalia.twozerotwo.activity.com.YakActivity;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.com.data.StaticData;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.util.AES256Util;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared test steps: a user signing up on this phone through the app's screens, and accounts of other
 * phones made on the stand-in server by the requests their app would send.
 */
public final class AccountSteps {

    private static final Map<String, String> TOKENS = new HashMap<>();

    private AccountSteps() {
    }

    /**
     * A new user signs up by e-mail: launcher, login screen, terms, profile (Korea, 25, the first city, all
     * types, the gender given as GenderUtil's code "10", "20" or "30"), up to the home screen, which is
     * returned set up.
     */
    public static SubMainActivity signUp(String email, String gender) {
        emailLogin(launch(LoginActivity.class), email, password(email));

        YakActivity yak = start(YakActivity.class);
        for (int id : new int[]{R.id.cb_item_1, R.id.cb_item_2, R.id.cb_item_3, R.id.cb_item_4, R.id.cb_item_5}) {
            tap(yak.findViewById(id));
        }
        tap(yak.findViewById(R.id.bt_join));

        ProfileActivity profile = start(ProfileActivity.class);
        tap(profile.findViewById(R.id.countryRow));
        pickRow(profile, 0);
        tap(profile.findViewById(R.id.hk_dialog_btn_positive));
        AppTestSupport.idleUntil(() -> profile.<android.widget.TextView>findViewById(R.id.countryValue).getText().toString()
                .equals(profile.getString(R.string.korea)));
        tap(profile.findViewById(R.id.agesRow));
        pickRow(profile, 25 - 18);
        AppTestSupport.idleUntil(() -> "25".equals(profile.<android.widget.TextView>findViewById(R.id.ageValue).getText().toString()));
        tap(profile.findViewById(R.id.localRow));
        pickRow(profile, 0);
        tap(profile.findViewById(R.id.favTypeRow));
        pickRow(profile, 0);
        tap(profile.findViewById(R.id.genderRow));
        androidx.appcompat.app.AlertDialog genders = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        int row = Integer.parseInt(gender) / 10 - 1;
        genders.getListView().performItemClick(genders.getListView().getChildAt(row), row, row);
        AppTestSupport.idleUntil(() -> StoreM.getInt(profile, "xnzdxkdzvmccrlphzyzlssynqzg", -1) == Integer.parseInt(gender));
        tap(profile.findViewById(R.id.saveBtn));
        return start(SubMainActivity.class);
    }

    /** The e-mail password of the accounts these steps make. */
    public static String password(String email) {
        return "pass-" + email;
    }

    /** Starts the app from its launcher and returns the first screen it reaches, of the type expected. */
    public static <T extends Activity> T launch(Class<T> first) {
        freshProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        return start(first);
    }

    /**
     * What a started process has: the app's cached clients and key made anew for this test's application, and
     * no tap seen yet. Robolectric gives each test a new application in the same JVM, while RetrofitUtil keeps
     * the client (and with it the context whose login token it sends) and AES256Util the key of the first one.
     * Requests the ended process still had in flight end with it: their answers never reach this one.
     */
    static void freshProcess() {
        try {
            for (String name : new String[]{"retrofit", "sysCheckRetrofit"}) {
                java.lang.reflect.Field field = RetrofitUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                retrofit2.Retrofit old = (retrofit2.Retrofit) field.get(null);
                if (old != null) {
                    okhttp3.Dispatcher calls = ((OkHttpClient) old.callFactory()).dispatcher();
                    calls.cancelAll();
                    long end = System.currentTimeMillis() + 5000;
                    while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                        Thread.sleep(10);
                    }
                }
                field.set(null, null);
            }
            java.lang.reflect.Field platform = Class.forName("retrofit2.Platform").getDeclaredField("callbackExecutor");
            platform.setAccessible(true);
            Object executor = platform.get(null);
            if (executor != null && executor.getClass().getName().equals("retrofit2.AndroidMainExecutor")) {
                java.lang.reflect.Field handler = executor.getClass().getDeclaredField("handler");
                handler.setAccessible(true);
                ((android.os.Handler) handler.get(executor)).removeCallbacksAndMessages(null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        AES256Util.removekeySpec();
        StaticData.mLastClickTime = 0;
    }

    /** True when none of the app's requests is queued or running (answers may still wait on the main looper). */
    static boolean networkIdle() {
        try {
            for (String name : new String[]{"retrofit", "sysCheckRetrofit"}) {
                java.lang.reflect.Field field = RetrofitUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                retrofit2.Retrofit client = (retrofit2.Retrofit) field.get(null);
                if (client != null && ((OkHttpClient) client.callFactory()).dispatcher().runningCallsCount()
                        + ((OkHttpClient) client.callFactory()).dispatcher().queuedCallsCount() > 0) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** On the login screen: "More", the e-mail button, then the id and password in the dialog, and log in. */
    public static void emailLogin(LoginActivity login, String email, String password) {
        tap(login.findViewById(R.id.senseMeBtn));
        tap(login.findViewById(R.id.emailLoginBtn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_input)).setText(email);
        ((EditText) dialog.findViewById(R.id.password_input)).setText(password);
        tap(dialog.findViewById(R.id.login_button));
    }

    /**
     * Another phone's account, made on the stand-in server as its app would (createUserV2, a Korean profile
     * of age 25 in Seoul with the gender code given, saveUserActivityV3). Its e-mail signs in on this phone
     * too. Returns its ids.
     */
    public static String otherUser(String email, String gender) {
        String uid = UUID.nameUUIDFromBytes(("password:" + email.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        post(null, "ms1/checkEmailLogin.json", "id", email, "pass", password(email));
        return account(uid, email, gender);
    }

    /** An active account with a profile for the Firebase uid given, made as another phone's app would; returns its ids. */
    static String account(String uid, String email, String gender) {
        String token = jwt("{\"alg\":\"none\"}") + "." + jwt("{\"user_id\":\"" + uid + "\",\"email\":\"" + email + "\"}") + ".";
        JSONObject created = post(null, "ms1/createUserV2.json", "oauth_type", "E", "f_id_token", token, "f_name", "",
                "f_email", email, "app_uuid", "uuid-" + uid, "market", "google", "device_id", "device-" + uid, "rjlh", "12",
                "device_info", "other/phone/13/177").optJSONObject("result");
        String ids = String.valueOf(created.optInt("ids"));
        TOKENS.put(ids, created.optString("access_token"));
        request(ids, "updateUser.json", "country_code", "KR", "age", "25", "fav_type", "ALL", "gender", gender);
        request(ids, "updateLocal.json", "country_code", "KR", "local", "Seoul");
        request(ids, "saveUserActivityV3.json", "activity", "true");
        return ids;
    }

    /** The access token of an account made by these steps. */
    static String token(String ids) {
        return TOKENS.get(ids);
    }

    /** An mswaV1 request sent by this phone's app with its stored login; returns the server's answer. */
    public static JSONObject phoneRequest(String endpoint, String... params) {
        Context context = RuntimeEnvironment.getApplication();
        String[] all = new String[params.length + 2];
        all[0] = "ids";
        all[1] = String.valueOf(StoreIDS.get(context, -1));
        System.arraycopy(params, 0, all, 2, params.length);
        return post(PrefToken.readString(context, "opqntyhmtigdahjbqrnrtsadwto", ""), "mswaV1/" + endpoint, all);
    }

    /** An mswaV1 request sent by the phone of an account made by otherUser; returns the server's answer. */
    public static JSONObject request(String ids, String endpoint, String... params) {
        String[] all = new String[params.length + 2];
        all[0] = "ids";
        all[1] = ids;
        System.arraycopy(params, 0, all, 2, params.length);
        return post(TOKENS.get(ids), "mswaV1/" + endpoint, all);
    }

    /** Taps a view as a user does, some time after the last tap, and lets the app handle it. */
    public static void tap(View view) {
        long wait = Math.max(700, StaticData.mLastClickTime + 700 - SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a row of the list dialog shown on the screen (the app's HkDialog lists). */
    public static void pickRow(Activity activity, int row) {
        AppTestSupport.idleUntil(() -> activity.findViewById(R.id.dialogplus_list) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ListView list = activity.findViewById(R.id.dialogplus_list);
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Builds the next screen the app started, of the type expected, with the app's Intent. */
    public static <T extends Activity> T start(Class<T> type) {
        Intent next = AppTestSupport.nextStarted(15000);
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the app started " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String jwt(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject post(String auth, String path, String... params) {
        Context context = RuntimeEnvironment.getApplication();
        OkHttpClient client = RetrofitUtil.getOkHttpClientNonInterceptor(RetrofitUtil.getSSLSocketFactory(context));
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(context.getString(R.string.server_url) + "/" + path).post(form.build());
        if (auth != null) {
            request.header("Authorization", auth);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
