/*
 * Process-wide application object that runs app startup and holds state shared by the app's
 * screens. onCreate applies the stored theme, makes sure an app UUID exists, registers the
 * activity lifecycle handler and initializes the call SDK. initMainData then runs
 * checkLoginStatus, which chooses one of three paths: confirm the Firebase session with the server
 * and open SubMainActivity, send a local account with no Firebase link to an upgrade screen, or
 * check app info and suspension status before showing the login screen. The nested lifecycle
 * handler counts started activities to track foreground and background, and after a return from
 * background it resyncs device data when more than five minutes have passed. The same object also
 * holds a single progress dialog, cached theme colour ids, feature flags based on country code,
 * location fetching and posting, and a Realtime Database login record that is used to spot a login
 * from another device.
 */
package com.evvalia.twozerotwo.com;

import androidx.multidex.MultiDex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.MainActivity;
import com.evvalia.twozerotwo.MainMessageActivity;
import com.evvalia.twozerotwo.SubMainActivity;
import com.evvalia.twozerotwo.activity.call.CallActivity;
import com.evvalia.twozerotwo.activity.call.CallService;
import com.evvalia.twozerotwo.activity.com.LoginActivity;
import com.evvalia.twozerotwo.activity.com.LoginForUpgradeActivity;
import com.evvalia.twozerotwo.billing.BillingClientLifecycle;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.OnCheckSystemCallBackListener;
import com.evvalia.twozerotwo.com.component.OnCustomDialogListener;
import com.evvalia.twozerotwo.com.component.OnMainMessageCallBackListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.com.models.FbLogin;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigAppCompatActivity;
import com.evvalia.twozerotwo.pref.PrefLocation;
import com.evvalia.twozerotwo.pref.PrefNeverRemove;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.pref.PrefTempApplicationData;
import com.evvalia.twozerotwo.pref.PrefTempData;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.pref.PrefUser;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreFirebaseUID;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.BroadcastUtils;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.CrashlyticsUtil;
import com.evvalia.twozerotwo.util.DBUtil;
import com.evvalia.twozerotwo.util.FcmUtil;
import com.evvalia.twozerotwo.util.FirebaseUtils;
import com.evvalia.twozerotwo.util.LoginUtil;
import com.evvalia.twozerotwo.util.NotificationUtil;
import com.evvalia.twozerotwo.util.PermissionUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.SendbirdAuthenticationUtils;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.sendbird.calls.DirectCall;
import com.sendbird.calls.RoomInvitation;
import com.sendbird.calls.SendBirdCall;
import com.sendbird.calls.handler.DirectCallListener;
import com.sendbird.calls.handler.SendBirdCallListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ApplicationClass extends Application {

    /**
     * Set by the constructor when the platform creates the Application, so getInstance returns
     * null only before that point.
     */
    private static ApplicationClass instance;
    /**
     * Application context assigned first thing in onCreate; almost every method here passes it to
     * prefs, Retrofit and startActivity.
     */
    Context context;
    DatabaseReference firebaseRtDatabase;
    /**
     * At most one login-record listener is held; setFirebaseLoginChangedListener registers a new
     * one only while this is null.
     */
    ValueEventListener loginListener;
    AppCompatDialog progressDialog;
    /**
     * Set to true at the end of initMainData, right after its asynchronous requests are started
     * and not when they finish; onActivityStarted reads it to decide whether to redirect to
     * MainActivity.
     */
    private boolean initMainDataDone = false;
    /**
     * Null means setPremium has not been called in this process; isPremium then falls back to the
     * persisted value.
     */
    private Boolean premium = null;
    private boolean manager = false;
    /**
     * Null means "not yet computed". The matching is* method fills it lazily from the stored
     * country code, and removeApplicationClassData sets it back to null so the next read computes
     * it again.
     */
    private Boolean exceptUserMenu = null;
    private Boolean activeDistanceUser = null;
    private Boolean activePremiumFunction = null;
    private Boolean activeAuthFunction = null;

    /**
     * Log tag shared by the call SDK setup and its listeners in initSendBirdCall.
     */
    public static String SENDBIRDCALL_TAG = "SENDBIRDCALL_TAG";

    public ApplicationClass() {

        instance = this;

    }

    public static ApplicationClass getInstance() {

        return instance;

    }

    /**
     * Posts the given coordinates to the authenticated server endpoint. Only a received response
     * records the current time, which requestCurLocationInfo reads for its 30-minute throttle. A
     * network failure only shows a toast, so the next request is not throttled and tries again.
     */
    private void postUpdateLocation(UbigAppCompatActivity act, double argLat, double argLon) {


        if (!UbigUtil.isConnectedNetwork(act, true)) {

            return;

        }


        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        final Call<JSONObject> call = retrofitService.postWithAuth("updateLocation.json", buildLocationParams(argLat, argLon));

        call.enqueue(new Callback<JSONObject>() {

            @Override

            public void onFailure(Call<JSONObject> call, Throwable t) {


                CLog.d("network error reason:" + t.getMessage());

                SToast.show(context, getString(2131886343), Toast.LENGTH_SHORT);

            }


            @Override

            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {


                // Retrofit calls onResponse for every HTTP status, so this timestamp is written
                // whether or not the server accepted the update.
                PrefLocation.writeLong(context, "ljyktnttcwxvifplxqv", Calendar.getInstance().getTimeInMillis());

            }

        });

    }


    /**
     * Adds country code (empty string when none is stored) and the raw latitude and longitude
     * doubles on top of the common parameters from COMDATA.
     */
    private Map buildLocationParams(double argLat, double argLon) {


        Map<String, Object> params = COMDATA.getComParam(context);

        params.put("country_code", StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", ""));

        params.put("lat", argLat);

        params.put("lon", argLon);


        return params;

    }


    /**
     * Returns true when the caller must stop because an update screen was shown. Missing fields
     * fall back to "-1" and -1, and a changed version string is saved to PrefNeverRemove. Example:
     * build 178 gives true and APP_UPDATE is shown. Build 177, or a missing build (-1), gives
     * false and clears the update flag.
     */
    private boolean checkAppVersion(OnMainMessageCallBackListener argListener, JSONObject resultAppInfo) {


        String new_app_ver = resultAppInfo.optString("app_ver", "-1");

        int new_build = resultAppInfo.optInt("build", -1);
        UbigUtil.getAppVersion(getApplicationContext());
        if (!new_app_ver.equals(PrefNeverRemove.readString(getApplicationContext(), "wpoenppvgkhflabqxijptdqudho", ""))) {
            PrefNeverRemove.writeString(getApplicationContext(), "wpoenppvgkhflabqxijptdqudho", new_app_ver);

        }
        /**업데이트 해야할 빌드를 여기에 기재**/
        int updateNeedBuild = 177;

        // The same 177 threshold is used in syncDeviceFromServer, which sets the flag that the
        // else branch below clears.
        if (new_build > updateNeedBuild) {

            showMainMessage(MainMessageActivity.Mode.APP_UPDATE, null, argListener);

            return true;

        } else {

            // The flag is written only when it is currently set, so the common case costs a single
            // read.
            if (PrefNeverRemove.readBoolean(getApplicationContext(), "mzpclstndbieafdorqrniytnqca", false)) {

                PrefNeverRemove.writeBoolean(getApplicationContext(), "mzpclstndbieafdorqrniytnqca", false);

            }

        }
        return false;

    }

    /**
     * Logged-in startup path. It gets the cached Firebase ID token, posts it with buildLoginParams
     * to the server, then applies the result in a fixed order: rejection checks first, then pref
     * updates, the version check, and finally goSubMain. Every failure before the version check
     * either shows a message screen or logs the user out, so SubMainActivity is opened only when
     * all checks pass.
     */
    private void verifyFirebaseLogin(OnMainMessageCallBackListener argListener) {


        if (!UbigUtil.isConnectedNetwork(context, false)) {

            showMainMessage(MainMessageActivity.Mode.NO_NETWORK, null, argListener);

            return;

        }

        final OnMainMessageCallBackListener mCallback = argListener;


        // checkLoginStatus calls this method only after it has confirmed that FirebaseAuth has a
        // current user.
        FirebaseUser firebaseUser = ApplicationClass.getInstance().getFirebaseUser();


        // Passing false asks Firebase for the cached token and refreshes it only when it has
        // expired.
        Task<GetTokenResult> authTask = firebaseUser.getIdToken(false);


        authTask.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {

            @Override

            public void onComplete(Task<GetTokenResult> task) {


                if (task.isSuccessful()) {


                    String idToken = task.getResult().getToken();


                    /**로그인이 됐다면 app_info 취득**/


                    RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
                    Call<JSONObject> call = retrofitService.postWithAuth("checkFirstInfoV7.json", buildLoginParams(idToken));


                    call.enqueue(new Callback<JSONObject>() {

                        @Override

                        public void onFailure(Call<JSONObject> call, Throwable t) {


                            showMainMessage(MainMessageActivity.Mode.FAILURE_NETWORK, null, mCallback);

                            CLog.d("network error reason:" + t.getMessage());

                        }


                        @Override

                        public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {


                            JSONObject ajaxResult = response.body();


                            // Retrofit leaves body null for non-2xx responses and unparsable
                            // bodies; both are shown as FAILURE_NETWORK through the callback or a
                            // new MainMessageActivity.
                            if (ajaxResult == null) {


                                showMainMessage(MainMessageActivity.Mode.FAILURE_NETWORK, null, mCallback);

                                return;

                            }


                            // 성공 실패 여부
                            JSONObject resultObject = ajaxResult.optJSONObject("result");
                            if (resultObject == null) {
                                showMainMessage(MainMessageActivity.Mode.FAILURE_NETWORK, null, mCallback);
                                return;
                            }

                            // Each rejection below returns at once, so none of the later prefs are
                            // written. Invalid token, not logged in and NON_AUTH use logout;
                            // del_user and the local PrefUser flag use logoutForDevice.
                            if (resultObject.optBoolean(ConnResultKey.INVALID_FIREBASE_ID_TOKEN_B, false)) {
                                LoginUtil.logout(context, false);
                                return;
                            }

                            if (!resultObject.optBoolean("is_login", false)) {

                                LoginUtil.logout(context, false);

                                return;
                            }

                            /*********기기 정보 저장*/
                            if (!("").equals(resultObject.optString("device_info", ""))) {
                                // Saved only when the server sends a non-empty value;
                                // buildLoginParams compares the current device string with this to
                                // decide whether to send device_info again. This write happens
                                // before the NON_AUTH and del_user checks.
                                PrefSetting.writeString(context, "wspyapsbgsdkuqpbavobxhqfipu", resultObject.optString("device_info", ""));
                            }
                            if (resultObject.optBoolean("NON_AUTH", false)) {
                                LoginUtil.logout(context, false);
                                return;

                            }
                            if (resultObject.optBoolean("del_user", false)) {
                                LoginUtil.logoutForDevice(false);
                                return;

                            }

                            // A locally stored flag forces a device logout even though the server
                            // accepted the login.
                            if (PrefUser.readBoolean(context, "agfpbsojruwgqxvqwuxuymonjww", false)) {

                                LoginUtil.logoutForDevice(false);
                                return;

                            }


                            // Clears the flag that buildLoginParams set to true before this
                            // request. While it stays true, the lifecycle handler skips its
                            // resume-time sync. It stays true when a check above returned first.
                            PrefTempData.writeBoolean(context, "qwjdrvyopklbelzkhfrtjuvcawb", false);
                            //광고 업데이트
                            if (resultObject.optInt("new_ad_ver", -1) != -1) {

                                // When the server reports a new ad version, the stored ad version
                                // is reset to -1 and the banner table is rebuilt from ad_list. The
                                // next buildLoginParams therefore sends -1 as ad_ver.
                                PrefSetting.writeInteger(context, "saqrtbnizdzcihxmugzkutrhsjx", -1);

                                DBUtil.deleteBannerAd(context);

                                DBUtil.insertBannerAdList(context, resultObject.optJSONArray("ad_list"));

                            }
                            JSONObject userAuthinfo = resultObject.optJSONObject("user_auth_info");

                            // Same auth-info handling as in syncDeviceFromServer: auth count
                            // defaults to 0 and the overlap flag to false.
                            if (userAuthinfo != null) {


                                int authNum = userAuthinfo.optInt("auth_num", 0);

                                boolean overlapAuth = userAuthinfo.optBoolean("overlap_auth", false);
                                StoreM.putInt(context, "lxlcjppbxrgzjgyouseiuowffey", authNum);
                                StoreM.putBoolean(context, "zczgjsitzkuewxhyzjuiimrasks", overlapAuth);

                            }

                            // Stores the call SDK id and access token. Once an id is stored,
                            // buildLoginParams stops asking for req_sb_info.
                            if (resultObject.optJSONObject("sb_info") != null) {


                                JSONObject userInfo = resultObject.optJSONObject("sb_info");

                                PrefSendbird.writeString(context, "nunsortrnynhsgracssjwvqjuzr", userInfo.optString("sb_id", null));

                                PrefSendbird.writeString(context, "fpqwhasthazzqbiqpielfvppcwb", userInfo.optString("sb_access_token", null));


                            }
                            // Empty o_id values are ignored, so an earlier stored value is kept.
                            if (!("".equals(resultObject.optString("o_id", "")))) {
                                PrefUser.writeString(context, "linuqslojwxsxuyggxhdrkilcfq", resultObject.optString("o_id"));

                            }

                            /**포인트 DB 와 동기화**/

                            int dbPoint = resultObject.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);

                            // The server's point total overwrites the local one; a missing key
                            // writes 0.
                            PrefPoint.writeInteger(context, "gttokcwahiehyevkwxtaegauifd", dbPoint);
                            //manager 유저 확인 체크
                            if (resultObject.optBoolean("is_manager", false)) {
                                // Manager status is kept only in memory, for this process, until
                                // removeApplicationClassData resets it.
                                setManager(true);

                                //매니저 표시
                                SToast.show(context, "Hi! Manager Account!", Toast.LENGTH_SHORT);
                            }

                            /*****앱 버전 체크 후 리턴*****/
                            if (checkAppVersion(mCallback, resultObject.optJSONObject("app_info"))) return;

                            // Runs only after checkAppVersion returned false. rr_push removes two
                            // StoreM entries and registers FCM again. After this, goSubMain(null)
                            // ends the startup path by opening SubMainActivity.
                            if (resultObject.optBoolean("rr_push", false)) {

                                StoreM.remove(context, "xjrdgihjtdlgjghvtxdbqpjadbz");

                                StoreM.remove(context, "xmctehxatnrgsvcsxfusqettton");

                                FcmUtil.regFcm(context, false);

                            }
                            /*****모든 처리 끝남 초기데이터 로딩 완료***/
                            goSubMain(null);
                        }

                    });


                } else {


                    // A failed token task is handled here. The separate failure listener below
                    // only logs, so the message screen is shown once.
                    showMainMessage(MainMessageActivity.Mode.FAILURE_NETWORK, null, mCallback);

                    CLog.d("get Firebase Id Token error:" + task.getException().getLocalizedMessage());

                }

            }

        }).addOnFailureListener(new OnFailureListener() {

            @Override

            public void onFailure(Exception e) {


                CLog.d("get Firebase Id Token failure:" + e.getMessage());

            }

        });

    }

    /**
     * Shared end of every local logout. It starts deauthentication with the call SDK without
     * waiting for it (the result is only logged), deletes user data, detaches the login-record
     * listener, signs out, shows msg and opens the login screen. The Firebase uid for detaching is
     * read before FirebaseUtils.signOut runs.
     */
    private void logoutAndGoLogin(boolean argShowGoLoginReview, String msg) {


        SendbirdAuthenticationUtils.deauthenticate(context, success -> {

            onLogoutComplete(success);

        });
        Context appContext = context;

        UbigUtil.deleteUserAllData(appContext, ApplicationClass.getInstance());

        FirebaseUser firebaseUser = getFirebaseUser();

        if (firebaseUser != null) {

            ApplicationClass.getInstance().removeFirebaseLoginChangedListener(firebaseUser.getUid());

        }

        FirebaseUtils.signOut();

        SToast.show(appContext, msg, Toast.LENGTH_SHORT);

        goLogin(argShowGoLoginReview);


    }

    /**
     * Login request body. save_login is added, and the stored login time refreshed, only when
     * TimeUtil.differenceHour between the stored time and now returns less than -1; when nothing
     * is stored, the default 0 is used as the stored time. This method also sets the temp flag
     * that verifyFirebaseLogin clears after its checks pass.
     */
    private Map buildLoginParams(String idToken) {
        Map<String, Object> params = COMDATA.getComParam(context);
        params.put("f_id_token", idToken);
        params.put("market", "google");
        params.put("app_uuid", DeviceInfo.getAppUUID(context));
        params.put("enDID", DeviceInfo.encryptDeviceID(context));
        long checkLoginTime = StoreM.getLong(context, "xmzvefruoicwbzgqpcsbdsupypo", 0);
        Calendar checkCal = TimeUtil.getCalendarByTimeInMillis(checkLoginTime);
        Calendar curCal = TimeUtil.getCurCalendar();
        double hDiff = TimeUtil.differenceHour(checkCal, curCal);
        //1시간 이상이 지나면 로그인 정보등록을 해준다.
        if (hDiff < -1) {
            params.put("save_login", true);
            StoreM.putLong(context, "xmzvefruoicwbzgqpcsbdsupypo", TimeUtil.getCurTimeInMillis());
        }
        PrefTempData.writeBoolean(context, "qwjdrvyopklbelzkhfrtjuvcawb", true);
        params.put("country_code", StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", ""));

        // Reads the ad version straight from SharedPreferences with default 0; verifyFirebaseLogin
        // resets it to -1 when it replaces the banner list.
        params.put("ad_ver", (PrefSetting.getPreferences(context).getInt("saqrtbnizdzcihxmugzkutrhsjx", 0)));

        // check_pack is sent only when the running package name differs from the expected one.
        if (!(getPackageName().equals("com.evvalia.twozerotwo")))
            params.put("check_pack", getPackageName());

        //로그인시 디바이스 정보 업데이트 해야하는경우
        String deviceInfo = Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + UbigUtil.getAppVersionCode(context);

        // Device string has the form brand/model/release/versionCode and is sent only when it
        // differs from the value verifyFirebaseLogin last saved from the server.
        if (!deviceInfo.equals(PrefSetting.readString(context, "wspyapsbgsdkuqpbavobxhqfipu", ""))) {
            params.put("device_info", deviceInfo);
        }


        // Asks the server for the call SDK credentials only while no id is stored;
        // verifyFirebaseLogin stores them from sb_info.
        if ("".equals(PrefSendbird.readString(context, "nunsortrnynhsgracssjwvqjuzr", ""))) {
            params.put("req_sb_info", true);
        }


        return params;
    }


    /**
     * String-only body without the COMDATA common parameters; checkSysFormServer sends it to the
     * SYS_CHECK server.
     */
    private Map buildAppInfoParams() {


        Map<String, String> params = new HashMap<>();


        params.put("app_name", "202");

        params.put("market", "google");


        return params;

    }


    /**
     * Identifies this installation (app UUID and device id) to the logout endpoint on top of the
     * common parameters.
     */
    private Map buildLogoutParams() {


        Map<String, Object> params = COMDATA.getComParam(context);


        params.put("app_uuid", DeviceInfo.getAppUUID(context));

        params.put("device_id", DeviceInfo.deviceID(context));


        return params;

    }


    /**
     * Sent with post rather than postWithAuth, since this check runs on the not-logged-in path.
     */
    private Map buildReportStopParams() {


        Map<String, String> params = new HashMap<>();


        params.put("market", "google");

        params.put("device_id", DeviceInfo.deviceID(context));


        return params;

    }


    private Map buildSyncDeviceParams() {
        String countryCode = StoreM.getString(this, "tklgssqzddsnrgvmgvqjdsqflbc", "");

        Map<String, Object> params = COMDATA.getComParam(this);
        params.put("country_code", countryCode);
        params.put("market", "google");

        return params;
    }


    /**
     * Not-logged-in startup path. Outcomes: update required shows APP_UPDATE; no report_info, or a
     * temporary suspension, goes to the login screen; a permanent suspension shows FOREVER_STOP
     * with its reason. The boolean passed to goLogin is true only when a listener was supplied.
     */
    private void checkAppInfoAndReportStop(OnMainMessageCallBackListener argListener) {


        if (!UbigUtil.isConnectedNetwork(context, false)) {

            showMainMessage(MainMessageActivity.Mode.NO_NETWORK, null, argListener);

            return;

        }


        final OnMainMessageCallBackListener mCallback = argListener;


        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> call = retrofitService.post("getAppInfoAndReportStop.json", buildReportStopParams());


        call.enqueue(new Callback<JSONObject>() {

            @Override

            public void onFailure(Call<JSONObject> call, Throwable t) {


                showMainMessage(MainMessageActivity.Mode.FAILURE_NETWORK, null, mCallback);

            }


            @Override

            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {


                JSONObject ajaxResult = response.body();


                // A null body only shows a toast here, unlike a missing result object, which shows
                // the FAILURE_NETWORK message screen.
                if (ajaxResult == null) {

                    SToast.show(context, getString(2131886343), Toast.LENGTH_SHORT);

                    return;

                }


                // 성공 실패 여부

                JSONObject resultObject = ajaxResult.optJSONObject("result");


                if (resultObject == null) {

                    showMainMessage(MainMessageActivity.Mode.FAILURE_NETWORK, null, mCallback);

                    return;

                }

                JSONObject appinfo_object = resultObject.optJSONObject("app_info");

                JSONObject reportinfo_object = resultObject.optJSONObject("report_info");


                /*****앱 버전 체크 후 리턴*****/

                if (checkAppVersion(mCallback, appinfo_object)) return;


                if (reportinfo_object == null) {


                    goLogin((mCallback != null));

                } else { // 신고

                    boolean forever_stop = reportinfo_object.optBoolean("forever_stop", false);


                    // Example: report_info {forever_stop: true, forever_reason: "r"} puts "r"
                    // under "reason" in the bundle and shows FOREVER_STOP. With forever_stop
                    // false, the user is sent to login.
                    if (forever_stop) { // 영구 정지


                        String reason = reportinfo_object.optString("forever_reason", "");


                        Bundle bd = new Bundle();

                        bd.putString("reason", reason);


                        showMainMessage(MainMessageActivity.Mode.FOREVER_STOP, bd, mCallback);


                    } else { // 일시 정지


                        goLogin((mCallback != null));

                    }

                }

            }

        });

    }


    /**
     * Routes a status screen. Without a listener it starts MainMessageActivity with the mode and
     * an optional data bundle. With the listener that mainProcessByMainMessageAct passes down, it
     * hands the mode and bundle back to the caller instead of starting another activity.
     */
    private void showMainMessage(MainMessageActivity.Mode argMode, Bundle argData, OnMainMessageCallBackListener argListener) {


        if (argListener == null) {


            Intent i = new Intent(context, MainMessageActivity.class);

            i.putExtra(MainMessageActivity.INTENT_KEY_MODE_E, argMode);


            if (argData != null) {

                i.putExtra(MainMessageActivity.INTENT_KEY_DATA_BD, argData);

            }

            // NEW_TASK is required when starting an activity from a non-Activity context;
            // CLEAR_TASK removes the existing back stack so the message screen stands alone.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(i);


        } else {


            argListener.callBack(argMode, argData);


        }


    }

    /**
     * Initializes the IronSource SDK; the metadata is set only after initialization completes.
     */
    private void initIronSource() {
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                CLog.d("=======IronSource 초기화 됨");
                IronSource.setMetaData("Pangle_COPPA", "0");
            }
        });

    }

    /**
     * Callback for the call SDK deauthentication started in logoutAndGoLogin; it only logs.
     */
    private static void onLogoutComplete(final boolean success) {
        CLog.d("로그아웃 완료");
    }

    /**
     * Callback for the authentication started in goSubMain; the result is only logged and nothing
     * else depends on it.
     */
    private static void onSendbirdAuthenticated(final boolean success) {
        if (success) {
            CLog.d("샌드버드 로그인 성공");
        } else {
            CLog.d("샌드버드 로그인 실패");
        }
    }


    /**
     * Startup decision tree. With a Firebase user and a stored uid, it verifies with the server
     * only when stored ids, app UUID and the creation flag are all present; otherwise it signs out
     * and falls through. Without those, a complete local account with no stored uid goes to
     * LoginForUpgradeActivity. In every remaining case, when the StoreM flag is set, at least one
     * of the five conditions checked below has already failed, so logout runs. When the flag is
     * not set, checkAppInfoAndReportStop runs.
     */
    private void checkLoginStatus(OnMainMessageCallBackListener argListener) {


        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String firebaseUid = StoreFirebaseUID.get(context, "");
        if (firebaseUser != null && !"".equals(firebaseUid)) {
            String firebaseAppUuid = StoreAPPUUID.get(context, "");

            int myids = StoreIDS.get(context, -1);
            boolean isCreateProcessYN = StoreM.getBoolean(context, "vovrcakbcrnylmdxmqwlakvbjbk", false);
            if (myids != -1 && !"".equals(firebaseAppUuid) && isCreateProcessYN == true) {

                verifyFirebaseLogin(argListener);
                return;

            }

            // The local account data is incomplete, so the Firebase session is ended and the flow
            // continues with the checks below.
            FirebaseUtils.signOut();


        } else {


            String guestAppUuid = StoreAPPUUID.get(context, "");

            int myids = StoreIDS.get(context, -1);

            boolean isCreateProcessYN = StoreM.getBoolean(context, "vovrcakbcrnylmdxmqwlakvbjbk", false);

            // Only an existing local account with no stored Firebase uid is sent to the upgrade
            // screen; the intent flags make it the only activity in its task.
            if (myids != -1 && !"".equals(guestAppUuid) && isCreateProcessYN == true && "".equals(firebaseUid)) {

                Intent i = new Intent();
                i.setClass(context, LoginForUpgradeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
                return;

            }


        }

        if (StoreM.getBoolean(context, "frpjspisydkxhuwlorigebscakq", false)) {

            String firebaseAppUuid = StoreAPPUUID.get(context, "");
            int myids = StoreIDS.get(context, -1);
            boolean isCreateProcessYN = StoreM.getBoolean(context, "vovrcakbcrnylmdxmqwlakvbjbk", false);

            if (myids == -1 || "".equals(firebaseUid) || "".equals(firebaseAppUuid) || isCreateProcessYN != true || firebaseUser == null) {

                LoginUtil.logout(context, false);

            }

        } else {

            /*****앱 버전이 업데이트 돼있는지 취득*****/
            checkAppInfoAndReportStop(argListener);

        }


    }


    /**
     * Background resync used by the lifecycle handler. It updates auth info, the stored version
     * string, the update-required flag, points and the FCM registration, but never navigates or
     * shows a message. Network failures and a null body are only logged or ignored.
     */
    private void syncDeviceFromServer() {


        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> call = retrofitService.postWithAuth("syncDeviceFromServerV2.json", buildSyncDeviceParams());


        call.enqueue(new Callback<JSONObject>() {

            @Override

            public void onFailure(Call<JSONObject> call, Throwable t) {


                CLog.d("network error reason:" + t.getMessage());

            }


            @Override

            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {


                JSONObject ajaxResult = response.body();


                if (ajaxResult == null) {


                    return;

                }


                JSONObject resultObject = ajaxResult.optJSONObject("result");
                JSONObject userAuthinfo = resultObject.optJSONObject("user_auth_info");

                if (userAuthinfo != null) {


                    int authNum = userAuthinfo.optInt("auth_num", 0);

                    boolean overlapAuth = userAuthinfo.optBoolean("overlap_auth", false);
                    StoreM.putInt(context, "lxlcjppbxrgzjgyouseiuowffey", authNum);
                    StoreM.putBoolean(context, "zczgjsitzkuewxhyzjuiimrasks", overlapAuth);

                }


                JSONObject resultAppInfo = resultObject.optJSONObject("app_info");


                String new_app_ver = resultAppInfo.optString("app_ver", "-1");

                int new_build = resultAppInfo.optInt("build", -1);


                UbigUtil.getAppVersion(context);


                if (!new_app_ver.equals(PrefNeverRemove.readString(context, "wpoenppvgkhflabqxijptdqudho", ""))) {


                    // 버전이 업데이트 된 것이기 때문에 초기화

                    PrefNeverRemove.writeString(context, "wpoenppvgkhflabqxijptdqudho", new_app_ver);


                }


                // Example: build 178 sets the flag to true. Nothing here clears it; only
                // checkAppVersion does, when it sees build 177 or lower.
                if (new_build > 177) {

                    PrefNeverRemove.writeBoolean(context, "mzpclstndbieafdorqrniytnqca", true);


                }

                /**포인트 DB 와 동기화**/

                int dbPoint = resultObject.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);

                PrefPoint.writeInteger(context, "gttokcwahiehyevkwxtaegauifd", dbPoint);


                if (resultObject.optBoolean("rr_push", false)) {


                    StoreM.remove(context, "xjrdgihjtdlgjghvtxdbqpjadbz");

                    StoreM.remove(context, "xmctehxatnrgsvcsxfusqettton");

                    FcmUtil.regFcm(context, false);


                }


            }

        });

    }

    /**
     * MultiDex must be installed here, before onCreate, so that classes in secondary dex files can
     * be loaded.
     */
    @Override

    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        MultiDex.install(this);

    }

    /**
     * Maintained by ActivityLifecycleHandler; null until the first activity has started.
     */
    public AppStatus getAppStatus() {
        return appStatus;
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    /**
     * Opens LoginActivity as the only activity in a new task, from the application context.
     */
    public void goLogin(boolean argShowGoLoginReview) {
        Intent i = new Intent(context, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    public void goMain() {


        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);


    }

    /**
     * Records crash-report info and starts authentication with the call SDK without waiting for
     * it, then opens SubMainActivity in a cleared task. It uses the given activity to start it
     * when there is one, and the application context otherwise.
     */
    public void goSubMain(Activity fromActivity) {


        CrashlyticsUtil.setInitInfo(context);

        SendbirdAuthenticationUtils.authenticate(context, success -> {

            onSendbirdAuthenticated(success);

        });


        Intent i = new Intent();
        i.setClass(this, SubMainActivity.class);
        if (fromActivity != null) {


            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            fromActivity.startActivity(i);


        } else {


            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(i);


        }


    }

    /**
     * Startup entry: ad SDK init, the login-status decision without a listener (so outcomes start
     * activities directly), and a system-check request that only records its result. The done flag
     * is set right away, before any of the network results arrive.
     */
    public void initMainData() {
        initIronSource();
        checkLoginStatus(null);
        checkSysFormServer(null);

        initMainDataDone = true;

    }

    /**
     * Returns the result of SendBirdCall.init. On success, all existing listeners are removed
     * before one app-level listener is added under a random UUID, so only one such listener stays
     * registered. The four dialing and ringing sounds are registered from resource ids.
     */
    public boolean initSendBirdCall(final String appId) {
        Log.d(SENDBIRDCALL_TAG, "[BaseApplication] initSendBirdCall(appId: " + appId + ")");
        final Context appContext = context;
        boolean shouldInit = SendBirdCall.init(appContext, appId);
        if (shouldInit) {
            SendBirdCall.removeAllListeners();
            final String identifier = UUID.randomUUID().toString();
            SendBirdCall.addListener(identifier, new SendBirdCallListener() {
                @Override
                public void onRinging(@NonNull DirectCall call) {
                    final int ongoingCallCount = SendBirdCall.getOngoingCallCount();
                    Log.d(SENDBIRDCALL_TAG, "[BaseApplication] onRinging() => callId: " + call.getCallId() + ", getOngoingCallCount(): " + ongoingCallCount);
                    // When the SDK reports two or more ongoing calls, the new ringing call is
                    // ended instead of being shown.
                    if (ongoingCallCount >= 2) {
                        call.end();
                    } else {
                        call.setListener(new DirectCallListener() {
                            @Override
                            public void onEnded(@NonNull DirectCall call) {
                                final int ongoingCallCount = SendBirdCall.getOngoingCallCount();
                                Log.d(SENDBIRDCALL_TAG, "[BaseApplication] onEnded() => callId: " + call.getCallId() + ", getOngoingCallCount(): " + ongoingCallCount);
                                BroadcastUtils.sendCallLogBroadcast(appContext, call.getCallLog());
                                // The call log broadcast is sent for every ended call, but the
                                // call service stops only when the ongoing count has dropped to
                                // zero.
                                if (ongoingCallCount == 0) {
                                    CallService.stopService(appContext);
                                }
                            }

                            @Override
                            public void onConnected(@NonNull DirectCall call) {

                            }
                        });
                        // The listener is attached before the call is handed to CallService, so
                        // the end event of this call is always seen here.
                        CallService.onRinging(appContext, call);
                    }
                }

                @Override
                public void onInvitationReceived(@NonNull RoomInvitation roomInvitation) {
                    Log.d(SENDBIRDCALL_TAG, "[BaseApplication] onInvitationReceived() => roomInvitation: " + roomInvitation.getRoomInvitationId());
                }
            });

            SendBirdCall.Options.addDirectCallSound(SendBirdCall.SoundType.DIALING, 2131820546);
            SendBirdCall.Options.addDirectCallSound(SendBirdCall.SoundType.RINGING, 2131820553);
            SendBirdCall.Options.addDirectCallSound(SendBirdCall.SoundType.RECONNECTING, 2131820552);
            SendBirdCall.Options.addDirectCallSound(SendBirdCall.SoundType.RECONNECTED, 2131820551);
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the stored country code equals CountryCode.KOREA. The result is cached on the
     * first call, even when no country code is stored yet (which caches false), until
     * removeApplicationClassData clears it.
     */
    public Boolean isActiveAuthFunction() {
        if (activeAuthFunction == null) {
            String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

            if (countryCode.equals(CountryCode.KOREA)) {
                activeAuthFunction = true;
            } else {
                activeAuthFunction = false;
            }
        }

        return activeAuthFunction;
    }


    /**
     * Same lazy, cached country-code rule as isActiveAuthFunction: true only for KOREA.
     */
    public Boolean isActiveDistanceUser() {
        if (activeDistanceUser == null) {
            String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

            if (countryCode.equals(CountryCode.KOREA)) {
                activeDistanceUser = true;
            } else {
                activeDistanceUser = false;
            }
        }

        return activeDistanceUser;
    }

    /**
     * Same lazy, cached country-code rule: true only for KOREA.
     */
    public Boolean isActivePremiumFunction() {
        if (activePremiumFunction == null) {
            String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

            if (countryCode.equals(CountryCode.KOREA)) {
                activePremiumFunction = true;
            } else {
                activePremiumFunction = false;
            }
        }

        return activePremiumFunction;
    }

    /**
     * True before any activity has started (status null). RETURNED_TO_FOREGROUND counts as neither
     * background here nor foreground in isForeground.
     */
    public boolean isBackground() {
        if (appStatus == null)

            return true;


        return appStatus == AppStatus.BACKGROUND;

    }

    /**
     * Inverse of the other country flags: false for KOREA and true for any other code, including
     * an empty one.
     */
    public Boolean isExceptUserMenu() {
        if (exceptUserMenu == null) {
            String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");

            if (countryCode.equals(CountryCode.KOREA)) {
                exceptUserMenu = false;
            } else {
                exceptUserMenu = true;
            }
        }
        return exceptUserMenu;
    }

    /**
     * True only after a second activity has been started while another is still started; a single
     * started activity leaves the status at RETURNED_TO_FOREGROUND.
     */
    public boolean isForeground() {

        if (appStatus == null)

            return false;


        return appStatus == AppStatus.FOREGROUND;

    }

    public boolean isInitMainData() {

        return initMainDataDone;

    }


    public boolean isManager() {
        return manager;
    }


    /**
     * The in-memory value from setPremium wins when set. Otherwise the persisted value is
     * returned, defaulting to false. The pref is read on every call, even when it is not used.
     */
    public boolean isPremium() {
        boolean local = PrefTempApplicationData.readBoolean(context, "cbpxyhqxzokvpzhkivbuykbqrbn", false);
        if (premium == null) {
            return local;
        } else {
            return premium.booleanValue();
        }
    }


    public boolean isReturnedForground() {

        if (appStatus == null)

            return false;


        return appStatus == AppStatus.RETURNED_TO_FOREGROUND;

    }


    /**
     * Without a network, customListener.failure is called and nothing is removed. Without stored
     * ids or token, local data is removed with no server call. Otherwise logout.json is posted and
     * any response leads to deviceLogout, while a network failure keeps the local data and reports
     * failure. customListener must be non-null on the no-network and failure paths.
     */
    public void logoutToServer(boolean argShowGoLoginReview, OnCustomDialogListener customListener) {

        if (!(UbigUtil.isConnectedNetwork(context, false))) {

            customListener.failure(getString(2131886344));

            return;

        }
        int myids = StoreIDS.get(context, -1);

        String myToken = PrefToken.readString(context, "opqntyhmtigdahjbqrnrtsadwto", "");

        if (myids == -1 || "".equals(myToken)) {

            ApplicationClass.getInstance().progressOFF();
            deviceLogout(argShowGoLoginReview);
            //둘중에 하나라도 없으면 서버통신이 없이 로컬 데이터 삭제로 간주하고 로그인 페이지로 넘겨버림
            return;

        }
        // logout.json 호출
        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        final Call<JSONObject> call = retrofitService.postWithAuth("logout.json", buildLogoutParams());


        call.enqueue(new Callback<JSONObject>() {

            @Override

            public void onFailure(Call<JSONObject> call, Throwable t) {

                ApplicationClass.getInstance().progressOFF();

                CLog.d("network error reason:" + t.getMessage());

                customListener.failure(getString(2131886343));

            }

            @Override

            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ApplicationClass.getInstance().progressOFF();

                //로그아웃서버 통신 처리 끝
                deviceLogout(argShowGoLoginReview);

            }

        });

    }

    /**
     * Same decision tree as initMainData uses, but with a listener so status messages return to
     * the caller instead of starting MainMessageActivity.
     */
    public void mainProcessByMainMessageAct(OnMainMessageCallBackListener argListener) {

        checkLoginStatus(argListener);

    }

    /**
     * Order matters: context must be set before anything else because every step below reads it.
     * The lifecycle handler is registered before any activity starts so activityCount stays
     * balanced. FirebaseDatabase.setPersistenceEnabled must be called before any other use of the
     * database instance, which getFirebaseRtDatabase makes later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        /*** 1) log setting ***/
        CLog.setUseLog(false);  // log 끄기
        /*** 2) theme setting ***/
        switch (PrefTheme.getPreferences(context).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1)) {
            // Theme values 201 and 101 pick the two alternate themes, and anything else, including
            // the unset default -1, picks the base theme; progressON uses the same values to
            // choose its loading drawable.
            case 201:
                ThemeUtil.setTHEME_LINE(context);
                break;
            case 101:
                ThemeUtil.setTHEME_BLACK(context);
                break;
            default:
                ThemeUtil.setTHEME_BASE(context);
                break;
        }
        /*** 3) check uuid init for once ***/
        String appUUID = StoreAPPUUID.get(context, "");
        // Reached only while no app UUID is stored; the return value of getAppUUID is discarded.
        if ("".equals(appUUID)) {
            // 첫 온보딩 실행 시 초기화 하기.
            DeviceInfo.getAppUUID(context);
        }

        ActivityLifecycleHandler handler = new ActivityLifecycleHandler();

        registerActivityLifecycleCallbacks(handler);

        // The same handler is also registered for component callbacks so its onTrimMemory can set
        // wentToBackground.
        registerComponentCallbacks(handler);

        initSendBirdCall(COMDATA.getSENDBIRD_APP_ID());

        com.kakao.sdk.common.KakaoSdk.init(this, "YOUR_APP_KEY");

        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

    }


    // 한개의 액티비티 타입 - 한개의 색상 값
    // 여러 액티비티 타입 - 여러 색상 값
    // 화면 설정 변경 대응을 위해 색상값 저장 하고 아닐때는 매번 얻기로 함
    public void clearColorId() {
        // The cached ids are static and shared. Resetting them to -1 makes the next getColor* call
        // resolve them again from the theme id passed at that time.
        colorPrimaryId = -1;
        colorPrimaryDarkId = -1;
        colorAccentId = -1;
    }


    /**
     * Same local teardown as a logout, using a different toast text.
     */
    public void deviceDeleteAccount() {

        logoutAndGoLogin(true, getString(2131886292));
    }

    /**
     * The current Firebase uid and the logout time are saved to PrefNeverRemove before
     * logoutAndGoLogin runs deleteUserAllData.
     */
    public void deviceLogout(boolean argShowGoLoginReview) {


        String firebaseUID = StoreFirebaseUID.get(context, "");
        PrefNeverRemove.writeString(context, "csixhahvhsgdcpaxjmmfrelekta", firebaseUID);
        Calendar rightNow = Calendar.getInstance();
        PrefNeverRemove.writeLong(context, "xoqqqxepzowjwxyvqpariqgdzdt", rightNow.getTimeInMillis());


        logoutAndGoLogin(argShowGoLoginReview, getString(2131886477));
    }


    /**
     * Created on first use and cached; removeApplicationClassData sets it back to null.
     */
    public DatabaseReference getFirebaseRtDatabase() {

        if (firebaseRtDatabase == null) {

            firebaseRtDatabase = FirebaseDatabase.getInstance().getReference();

        }


        return firebaseRtDatabase;

    }


    public FirebaseUser getFirebaseUser() {

        return FirebaseAuth.getInstance().getCurrentUser();

    }


    /**
     * Path users/{uid}/login holds this account's login record; setFirebaseLogin writes it,
     * removeFirebaseLogin deletes it and the login listener watches it.
     */
    public DatabaseReference getLoginFirebaseRtDatabaseReference(String firebaseUid) {

        return getFirebaseRtDatabase().child("users").child(firebaseUid).child("login");

    }


    /**
     * fromActThemeId is used only while the cache is -1. Later calls return the first resolved
     * value whatever theme id they pass, until clearColorId runs. The same rule holds for the two
     * methods below.
     */
    public int getColorAccentId(Context context, int fromActThemeId) {

        if (colorAccentId == -1) {

            colorAccentId = ColorUtil.getColorAccentByActivityThemeResourceId(context, fromActThemeId);

        }


        return colorAccentId;

    }


    public int getColorPrimaryDarkId(Context context, int fromActThemeId) {

        if (colorPrimaryDarkId == -1) {

            colorPrimaryDarkId = ColorUtil.getColorPrimaryDarkByActivityThemeResourceId(context, fromActThemeId);

        }


        return colorPrimaryDarkId;

    }


    public int getColorPrimaryId(Context context, int fromActThemeId) {

        if (colorPrimaryId == -1) {

            colorPrimaryId = ColorUtil.getColorPrimaryByActivityThemeResourceId(context, fromActThemeId);

        }


        return colorPrimaryId;

    }


    /**
     * Any exception thrown while dismissing is ignored, so this can be called when no dialog is
     * showing.
     */
    public void progressOFF() {


        try {

            if (progressDialog != null && progressDialog.isShowing()) {


                progressDialog.dismiss();


            }

        } catch (Exception e) {
        }

    }


    /**
     * Does nothing for a null or finishing activity. One dialog is shared app-wide: if it is
     * already showing, only its text changes; otherwise a new undimmed, transparent dialog tied to
     * this activity is built, with a loading drawable chosen by theme. In both cases the frame
     * animation is started again and the text is applied.
     */
    public void progressON(Activity activity, String message, boolean cancelable) {

        if (activity == null || activity.isFinishing()) {


            return;


        }


        if (progressDialog != null && progressDialog.isShowing()) {


            progressSET(activity, message);


        } else {

            progressDialog = new AppCompatDialog(activity);
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            progressDialog.setCancelable(cancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(2131493074);

            int curThemeId = PrefTheme.getPreferences(activity).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);
            int loadingDrawable = -1;
            switch (curThemeId) {
                case -1:
                    loadingDrawable = 2131230955;
                    break;
                case 101:
                    loadingDrawable = 2131230953;
                    break;
                case 201:
                    loadingDrawable = 2131230954;
                    break;
            }
            progressDialog.findViewById(2131296637).setBackground(getDrawable(loadingDrawable));

            progressDialog.show();
        }


        ImageView img_loading_image = (ImageView) progressDialog.findViewById(2131296637);
        final AnimationDrawable frameanim = (AnimationDrawable) img_loading_image.getBackground();
        // The animation is started from a posted runnable so it runs after the dialog's view is
        // attached, not during setup.
        img_loading_image.post(new Runnable() {
            public void run() {
                frameanim.start();
            }
        });
        progressSET(activity, message);

    }

    /**
     * Changes nothing unless the dialog is showing and the title is non-empty; the text is
     * coloured with the activity's accent colour.
     */
    public void progressSET(Activity activity, String strTitle) {


        if (progressDialog != null && progressDialog.isShowing()) {


            TextView tvLoadingText = (TextView) progressDialog.findViewById(2131297170);

            if (!TextUtils.isEmpty(strTitle)) {

                tvLoadingText.setTextColor(ColorUtil.getColorAccent(activity));
                tvLoadingText.setText(strTitle);

            }

        }

    }

    /**
     * Resets the in-memory caches and the persisted premium flag; the static colour ids and
     * initMainDataDone are not touched.
     */
    public void removeApplicationClassData() {
        firebaseRtDatabase = null;
        premium = null;
        PrefTempApplicationData.remove(context, "cbpxyhqxzokvpzhkivbuykbqrbn");
        manager = false;
        exceptUserMenu = null;
        activeDistanceUser = null;
        activePremiumFunction = null;
        activeAuthFunction = null;
    }


    public void removeFirebaseLogin(String firebaseUid) {

        getLoginFirebaseRtDatabaseReference(firebaseUid).removeValue();

    }

    /**
     * Detaches only when both a uid and a listener exist. The field is always cleared so the next
     * setFirebaseLoginChangedListener registers a new one.
     */
    public void removeFirebaseLoginChangedListener(String firebaseUid) {

        if (firebaseUid != null && loginListener != null) {
            getLoginFirebaseRtDatabaseReference(firebaseUid).removeEventListener(loginListener);
        }
        loginListener = null;

    }

    /**
     * Convenience overload that passes no permission request code.
     */
    public void requestCurLocationInfo(final boolean forceResearch, final UbigAppCompatActivity activity, final androidx.activity.result.ActivityResultLauncher permissionLauncher) {
        requestCurLocationInfo(forceResearch, activity, permissionLauncher, null);
    }

    /**
     * Unless forced, it returns when the last successful post was under 30 minutes ago. Next it
     * asks for permission through a dialog if needed, then reads the last known location. A
     * location is saved and posted to the server. A null location stores -1.0 for both values and
     * requests fresh updates from the GPS and network providers.
     */
    public void requestCurLocationInfo(boolean forceResearch, final UbigAppCompatActivity activity, final androidx.activity.result.ActivityResultLauncher permissionLauncher, Integer permRequestCode) {

        if (!forceResearch) {

            long locaUpDate = PrefLocation.readLong(activity, "ljyktnttcwxvifplxqv", -1);
            if (locaUpDate != -1) {


                Calendar now = Calendar.getInstance();

                // Example: if differenceMinutes gives 12, the method returns with nothing done; at
                // 45 it goes on to the permission check.
                double minuteDiff = TimeUtil.differenceMinutes(Long.valueOf(now.getTimeInMillis()), Long.valueOf(locaUpDate));


                if (minuteDiff < 30) {    // 30분 단위로 위치 체크


                    return;

                }

            }
        }

        if (!PermissionUtil.checkPermissionLocation(activity)) {

            HkDialog commonDialog = new HkDialog();

            HkDialogOnClickListener clkListener = new HkDialogOnClickListener() {

                @Override

                protected void handleClick(View clickView, HkDialog hkDialog, Bundle dataBundle) {

                    // The permission request is made only from the dialog's button, and no
                    // location is read in this call.
                    PermissionUtil.checkAndRequestPermissionLocation(activity, permissionLauncher, permRequestCode);

                    hkDialog.dismiss();

                }

            };


            commonDialog.showDialog(activity, true, getString(2131886800), getString(2131886801), getString(2131886798), clkListener);

            return;

        }


        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);


        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;

        }

        fusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {

            @Override

            public void onSuccess(Location location) {


                if (location != null) {


                    double lat = location.getLatitude();

                    double lon = location.getLongitude();


                    CLog.d("현재 위치 Lat:" + lat + "  Lon:" + lon);


                    PrefLocation.writeDouble(activity, "nstrtndvrofcnkbpmrpsioqxsnf", lat);

                    PrefLocation.writeDouble(activity, "robfcffrsyhlhiqpkpclwvhijtd", lon);


                    /*** 서버에 업데이트 하는 로직 ***/
                    postUpdateLocation(activity, lat, lon);


                } else {


                    // -1.0 for both values marks "no known location" for readers of PrefLocation.
                    PrefLocation.writeDouble(activity, "nstrtndvrofcnkbpmrpsioqxsnf", -1.0);

                    PrefLocation.writeDouble(activity, "robfcffrsyhlhiqpkpclwvhijtd", -1.0);


                    // Created once and reused, so the listener below can call removeUpdates on the
                    // same manager.
                    if (locationManager == null) {

                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    }


                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;

                    }

                    // 일정 시간 (1초) & 일정 거리 (1m) 에 따라 위치정보 갱신 요청

                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0f, gpsLocationListener);

                    // Both providers report to one listener every second or metre. The first fix
                    // from either one unregisters it from both, and that fix is only logged, not
                    // saved or posted.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 1.0f, gpsLocationListener);


                }

            }

        });

    }

    /**
     * Writes this device's id, app UUID, auth count and time as the account's login record; the
     * write result goes to the caller's listener. The login listener compares later records
     * against this device.
     */
    public void setFirebaseLogin(String argFirebaseAuthUid, int authNum, Long argDateLong, OnCompleteListener<Void> argListener) {


        FbLogin fbLogin = new FbLogin(DeviceInfo.deviceID(context), DeviceInfo.getAppUUID(context), authNum, argDateLong);


        getLoginFirebaseRtDatabaseReference(argFirebaseAuthUid).setValue(fbLogin).addOnCompleteListener(argListener);

    }


    /**
     * Runs on every activity resume except MainActivity. Without a stored uid, only the field is
     * cleared. A listener is registered only when none is held, so repeated resumes do not stack
     * listeners. A missing record logs out, and a record from another device or installation logs
     * this device out.
     */
    public void setFirebaseLoginChangedListener() {

        if (StoreFirebaseUID.get(context, null) == null) {   // 로그인이 된 상태가 아닌 경우에는 더 이상 진행 안 한다.

            if (loginListener != null) {

                loginListener = null;

            }

            return;

        }


        if (loginListener == null) {


            loginListener = new ValueEventListener() {

                @Override

                public void onCancelled(DatabaseError error) {

                    CLog.d("loginListener:onCancelled : " + error.toException().toString());


                    String fbUid = StoreFirebaseUID.get(context, null);


                    // After a cancelled listen, the listener is detached and cleared so the next
                    // resume registers it again.
                    if (fbUid != null) { // 로그인이 된 상태인 경우에만 루트 처리 한다.


                        removeFirebaseLoginChangedListener(fbUid);


                    }

                }


                @Override

                public void onDataChange(DataSnapshot snapshot) {

                    // 그 고유한 값이 서버에서 내려온 값이랑 다르다면 타 기기에서 로그인 한 것임 - 로그 아웃 처리 하면 된다.


                    FbLogin fbLoginFromServer = snapshot.getValue(FbLogin.class);


                    if (fbLoginFromServer == null) {


                        LoginUtil.logout(context, false);

                    } else {


                        // Example: a record with deviceId "A" seen on device "B" triggers
                        // logoutForDevice. A matching device id but a different app UUID does too.
                        if (!(DeviceInfo.deviceID(context).equals(fbLoginFromServer.deviceId)) || !(DeviceInfo.getAppUUID(context).equals(fbLoginFromServer.appUuid))) {


                            LoginUtil.logoutForDevice(false);

                        }

                    }

                }

            };


            FirebaseUser fbUser = getFirebaseUser();


            if (fbUser != null) {


                getLoginFirebaseRtDatabaseReference(fbUser.getUid()).addValueEventListener(loginListener);


            } else {


                // Without a Firebase user the listener is dropped, so a later resume tries again.
                loginListener = null;


            }

        }


    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    /**
     * Writes both the persisted flag and the in-memory value, so isPremium returns argPremium from
     * here on.
     */
    public void setPremium(boolean argPremium) {

        PrefTempApplicationData.writeBoolean(context, "cbpxyhqxzokvpzhkivbuykbqrbn", argPremium);
        premium = argPremium;

    }

    private LocationManager locationManager;

    /**
     * One-shot listener for the fallback in requestCurLocationInfo; it removes itself on the first
     * fix.
     */
    final LocationListener gpsLocationListener = new LocationListener() {

        public void onLocationChanged(Location location) {


            String provider = location.getProvider();

            double longitude = location.getLongitude();

            double latitude = location.getLatitude();

            double altitude = location.getAltitude();


            CLog.d("gpsLocationListener - onLocationChanged (longitude:" + longitude + " latitude:" + latitude);


            locationManager.removeUpdates(ApplicationClass.this.gpsLocationListener);

        }


        public void onStatusChanged(String provider, int status, Bundle extras) {

        }   // GPS 상태 변경 확인

        public void onProviderEnabled(String provider) {

        } // 프로바이더 활성화 되었을 때

        public void onProviderDisabled(String provider) {

        } // 프로바이더 비활성화 되었을 때

    };


    /**
     * Written only by ActivityLifecycleHandler and read by the isBackground, isForeground and
     * isReturnedForground methods.
     */
    AppStatus appStatus = null;

    /**
     * Static so that every caller shares one cached value per colour; -1 means not resolved yet.
     */
    private static int colorPrimaryId = -1;
    private static int colorPrimaryDarkId = -1;
    private static int colorAccentId = -1;


    /**
     * RETURNED_TO_FOREGROUND is set when the started-activity count goes from 0 to 1, FOREGROUND
     * when it rises above 1, and BACKGROUND when it falls back to 0.
     */
    public enum AppStatus {

        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND

    }


    /**
     * activityCount is started minus stopped activities and drives appStatus. wentToBackground is
     * set by onTrimMemory and consumed by the next onActivityResumed.
     */
    class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {


        private int activityCount = 0;

        private boolean wentToBackground = false;


        ActivityLifecycleHandler() {

        }


        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }


        public void onActivityDestroyed(Activity activity) {

        }


        public void onActivityPaused(Activity activity) {

        }


        /**
         * MainActivity is skipped entirely. After a return from background, a sync runs only when
         * the StoreM flag is set and the login-in-progress flag is false, and only on the first
         * check or when more than five minutes have passed. Example: last check 3 minutes ago does
         * nothing; 7 minutes records the new time and runs both syncs.
         */
        public void onActivityResumed(Activity activity) {
            if (activity instanceof MainActivity) {
                return;
            }
            setFirebaseLoginChangedListener();

            if (wentToBackground) {

                wentToBackground = false;

                CLog.d("========app went to foreground");
                if (StoreM.getBoolean(context, "frpjspisydkxhuwlorigebscakq", false)) {
                    ApplicationClass appInstance = (ApplicationClass) activity.getApplication();

                    boolean isGoLogin = PrefTempData.readBoolean(context, "qwjdrvyopklbelzkhfrtjuvcawb", false);


                    if (isGoLogin == false) {
                        // 안넘어가는 조건이 아닌 경우에만 동작한다.
                        long lastCheckedTimeInMillis = PrefTempData.readLong(context, "xnfgdafzibbtuunqavoeaogxxqf", 0);

                        Calendar lastCheckedCal = TimeUtil.getCurCalendar();

                        // getCurCalendar only supplies a Calendar object; its time is replaced
                        // with the stored check time.
                        lastCheckedCal.setTimeInMillis(lastCheckedTimeInMillis);


                        Calendar curCal = TimeUtil.getCurCalendar();


                        // A stored 0 means no check has been recorded yet, so the sync runs
                        // without a time comparison.
                        if (lastCheckedTimeInMillis == 0) {// 최초로그인 이후 한번도 체킹이 되지 않은 상태

                            PrefTempData.writeLong(context, "xnfgdafzibbtuunqavoeaogxxqf", curCal.getTimeInMillis());
                            appInstance.syncDeviceFromServer();

                            checkSysFormServer(null);


                        } else {

                            long diff = TimeUtil.differenceMinutes(curCal, lastCheckedCal);


                            if (diff > 5) {
                                // 5분이 지난시점부터는 체킹을 한다.

                                PrefTempData.writeLong(context, "xnfgdafzibbtuunqavoeaogxxqf", curCal.getTimeInMillis());
                                appInstance.syncDeviceFromServer();

                                checkSysFormServer(null);

                            }
                        }
                    }
                }

            }

        }


        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }


        /**
         * When the count goes from 0 to 1 and initMainDataDone is false, any activity other than
         * MainActivity or CallActivity is redirected to MainActivity and the pin check is skipped.
         * Once init is done, every return to the foreground reaches PinCodeCheck.start.
         */
        public void onActivityStarted(Activity activity) {

            activityCount++;


            if (activityCount == 1) {

                appStatus = AppStatus.RETURNED_TO_FOREGROUND;
                // SplashActivity, MainActivity 에서부터도 거쳐 들어오기 때문에 초기데이터 세팅이 안 돼있는 경우에는 무조건 여기서 설정해야 한다.

                if ((activity instanceof CallActivity && initMainDataDone == false) == false
                        && (activity instanceof MainActivity || initMainDataDone) == false) {
                    //로그인이 안된 상태라면  곧 MainActivity가 실행이 될 것이다.
                    goMain();
                    return;
                }

                PinCodeCheck.start();

            } else if (activityCount > 1) {

                appStatus = AppStatus.FOREGROUND;

            }

        }


        /**
         * The status becomes BACKGROUND only when the last started activity stops;
         * wentToBackground is set separately, by onTrimMemory.
         */
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if (activityCount == 0) {
                appStatus = AppStatus.BACKGROUND;
            }
        }

        @Override
        public void onTrimMemory(int level) {
            // The system sends TRIM_MEMORY_UI_HIDDEN when all of the app's UI is hidden; other
            // trim levels are ignored.
            if (level == TRIM_MEMORY_UI_HIDDEN) {

                CLog.d("=========app went to backgroud");
                // Your application has been hidden from the screen either by closing it or switching to other app.
                wentToBackground = true;

            }


        }


        public void onConfigurationChanged(Configuration newConfig) {

        }


        public void onLowMemory() {

        }

    }

    /**
     * Cancels the system-check notification, then asks the SYS_CHECK server about system status. A
     * valid result stores the checking_sys flag and the check time and passes the flag to the
     * listener. A failure or missing result stores nothing and reports false. The listener may be
     * null.
     */
    public void checkSysFormServer(final OnCheckSystemCallBackListener argListener) {
        //noti 초기화
        NotificationUtil.cancelSysCheckNotification(getApplicationContext());
        RetrofitService retrofitService = RetrofitUtil.getRetrofit(RetrofitServerType.SYS_CHECK, getApplicationContext()).create(RetrofitService.class);
        Call<JSONObject> call = retrofitService.postSysCheck("checkSysTop.json", buildAppInfoParams());
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                CLog.d("network error reason:" + t.getMessage());
                if (argListener != null) {
                    argListener.callBack(false);
                }
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject ajaxResult = response.body();
                if (ajaxResult == null) {

                    if (argListener != null) {
                        argListener.callBack(false);
                    }
                    return;
                }
                // 성공 실패 여부
                JSONObject resultObject = ajaxResult.optJSONObject("result");
                if (resultObject == null) {
                    if (argListener != null) {
                        argListener.callBack(false);
                    }
                    return;
                }


                boolean checking_sys = resultObject.optBoolean("checking_sys", false);
                PrefNeverRemove.writeBoolean(getApplicationContext(), "jcbvmsmtirbkbhlffaqcibswblv", checking_sys);
                Long checkedTime = TimeUtil.getCurTimeInMillis();
                PrefTempData.writeLong(getApplicationContext(), "jiqfozhftjfhezshfrzpgvilqgb", checkedTime);


                if (argListener != null) {
                    argListener.callBack(checking_sys);
                }
            }

        });

    }

}
