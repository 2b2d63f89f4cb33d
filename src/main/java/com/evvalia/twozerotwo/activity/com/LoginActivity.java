/*
 * Signs a user in through Google (One Tap, falling back to the classic Google account screen),
 * Apple, or email and password via Firebase Authentication, then sends a freshly refreshed
 * Firebase ID token to the server at checkUserAndLogin.json. The server's answer decides whether
 * the account is stopped, needs terms agreement in YakActivity, or is logged in and sent on
 * through ApplicationClass.goSubMain. Each sign-in click in mOnClick first runs checkForeverStop,
 * and only a false answer starts a provider flow; every provider flow that yields a FirebaseUser
 * ends in loginWithServer. The shared signInInProgress flag is set when a flow starts and cleared
 * on that flow's failure or on entry to loginWithServer, so a repeated tap cannot start a second
 * flow alongside the first. onCreate must run before any click, because it builds the One Tap,
 * Google and Apple clients and the FirebaseAuth instance that every other method reads.
 */
package com.evvalia.twozerotwo.activity.com;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.component.OnEmailLoginDialogListener;
import com.evvalia.twozerotwo.com.component.OnSimpleResultListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.OAuthType;
import com.evvalia.twozerotwo.com.dialog.EmailLoginDialog;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarFullScreenActivity;
import com.evvalia.twozerotwo.pref.PrefNeverRemove;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.pref.store.StoreFirebaseUID;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.FirebaseUtils;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.UserInfoUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Full-screen login screen whose state lives in the fields below plus the shared preference
 * stores; the activity result launchers are registered as field initializers, so they exist before
 * onCreate runs, which the activity result API requires.
 */
public class LoginActivity extends UbigNoActionBarFullScreenActivity {
    /**
     * Kept so the many anonymous callbacks below can pass this activity as a Context without
     * writing LoginActivity.this each time.
     */
    protected Context context = this;

    /**
     * AQuery wrapper over this activity's views, created in onCreate and used to find the buttons
     * and the login container by id.
     */
    protected AQuery viewHolder;

    /**
     * Built by initOneTapClient; rebuilt with account filtering turned off when the first One Tap
     * attempt fails.
     */
    private BeginSignInRequest beginSignInRequest;
    private SignInClient oneTapClient;
    /**
     * Becomes false when the user closes the One Tap sheet, or when One Tap fails with filtering
     * already off; from then on the Google button opens the classic sign-in screen for the life of
     * this activity.
     */
    private boolean oneTapEnabled = true;
    /**
     * Records which pass initOneTapClient last built, so the One Tap failure handler can tell
     * whether a retry without filtering is still left to try.
     */
    private boolean authorizedOnly = true;
    private FirebaseAuth firebaseAuth;
    /**
     * Guard against overlapping sign-in flows: the Google, One Tap and new-Apple paths check and
     * set it, and failure paths plus loginWithServer clear it.
     */
    boolean signInInProgress = false;
    GoogleSignInClient googleSignInClient;

    /**
     * Apple provider builder; initAppleProvider sets its scopes once, and a fresh provider is
     * built from it on each new Apple sign-in.
     */
    OAuthProvider.Builder appleProvider;

    // One Tap UI Launcher
    ActivityResultLauncher<IntentSenderRequest> oneTapLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {
                // getSignInCredentialFromIntent throws ApiException when the sheet was dismissed
                // or the flow failed, so those cases reach the catch block rather than yielding a
                // null credential.
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(result.getData());
                String idToken = credential.getGoogleIdToken();
                // A null token, when the credential carried none, is handled inside
                // signInWithGoogleCredential by clearing the in-progress flag.
                signInWithGoogleCredential(idToken);
            } catch (ApiException e) {
                // Cleared before the status switch so every outcome below, cancel, network error
                // or other, leaves the sign-in buttons usable again.
                signInInProgress = false;
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.CANCELED:
                        Log.d(TAG, "One-tap dialog was closed.");
                        // Don't re-prompt the user.
                        oneTapEnabled = false;
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:
                        Log.d(TAG, "One-tap encountered a network error.");
                        break;
                    default:
                        Log.d(TAG, "Couldn't get credential from result." + e.getLocalizedMessage());
                        break;
                }
            }
        }
    });

    // Google Sign-In UI Launcher
    ActivityResultLauncher<Intent> googleSignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The task is built from whatever data came back, including a cancelled screen with no
            // data.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                // getResult(ApiException.class) rethrows a failed or cancelled Google sign-in as
                // ApiException, sending it to the catch block instead of returning a null account.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();
                signInWithGoogleCredential(idToken);
            } catch (ApiException e){
                // Cleared so the next tap on the Google button passes the guard in
                // launchGoogleSignIn.
                signInInProgress = false;
                // The ApiException status code indicates the detailed failure reason. Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w(TAG, "SignGoogleInResult:failed code=" + e.getStatusCode());
            }
        }
    });

    /**
     * Launches YakActivity from the NSU branch of loginWithServer; its callback takes no action on
     * the returned result.
     */
    ActivityResultLauncher<Intent> yakLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
        }
    });

    /**
     * Answers through callback whether sign-in must be blocked. With the local stop flag unset, or
     * no stored previous Firebase UID, it answers false at once with no network call. Otherwise it
     * asks getReportFsByF.json about that UID: true only when report_fs_info has forever_stop
     * true, false when that object is missing or its flag is false. A null body, a missing result
     * object or a network failure shows a toast and never calls back, so no sign-in flow starts
     * for that click.
     */
    private void checkForeverStop(OnSimpleResultListener callback) {
        boolean foreverStop = StoreM.getBoolean(context, "wakomclxvromjsdxbheqoxlzagl", false);
        if(foreverStop == true) {
            String beforeFirebaseUid = PrefNeverRemove.readString(context, "csixhahvhsgdcpaxjmmfrelekta", "");
            if(!"".equals(beforeFirebaseUid)) {
                final RetrofitService service =  RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("f", beforeFirebaseUid);
                Call<JSONObject> call =  service.post("getReportFsByF.json", params);

                // The progress overlay is shown only on this server path, and each branch of the
                // callback turns it off before anything else.
                ApplicationClass.getInstance().progressON(this, "", false);
                call.enqueue(new Callback<JSONObject>(){
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        ApplicationClass.getInstance().progressOFF();
                        JSONObject jsonResp = response.body();
                        // An empty body, such as an error status with no parsable JSON, ends the
                        // check with a toast and no callback.
                        if(jsonResp == null) {
                            SToast.show(context, getString(R.string.getReportFsByFJsonNetworkErrorMsg), Toast.LENGTH_SHORT);
                            return;
                        }

                        JSONObject resultObj = jsonResp.optJSONObject("result");
                        if(resultObj == null) {
                            SToast.show(context, getString(R.string.getReportFsByFJsonNullErrorMsg), Toast.LENGTH_SHORT);
                            return;
                        }

                        JSONObject reportFsInfoObj = resultObj.optJSONObject("report_fs_info");
                        if(reportFsInfoObj != null) {
                            boolean foreverStop = reportFsInfoObj.optBoolean("forever_stop", false);
                            // The flag and the server's current reason are stored again, so later
                            // dialogs show the reason the server just sent.
                            if(foreverStop == true) {
                                String foreverReason = reportFsInfoObj.optString("forever_reason", "");
                                //영구정지
                                //로컬에 영구정지 저장
                                StoreM.putBoolean(context, "wakomclxvromjsdxbheqoxlzagl", true);
                                StoreM.putString(context, "sldqmtakrbkqsuqdldtjhathzao", foreverReason);
                                LimitUtil.showForeverStopDialog(context, foreverReason);
                                callback.result(true, null);
                            }
                            else {
                                callback.result(false, null);
                            }
                            return;
                        }
                        else {
                            callback.result(false, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        ApplicationClass.getInstance().progressOFF();
                        CLog.d("network error reason:" + t.getMessage());
                        SToast.show(context, getString(R.string.networkError), Toast.LENGTH_SHORT);
                    }
                });
            }
            else {
                callback.result(false, null);
                return;
            }
        }
        else {
            callback.result(false, null);
            return;
        }
    }

    /**
     * Finishes any provider sign-in against the server, always called with the FirebaseUser that
     * the provider flow produced. It runs two local gates (previous stopped account, network),
     * then refreshes the ID token, posts it with profile and device data, and branches on the
     * response: failure toast, stop dialog, existing-user login, or the terms screen for a new
     * user. The progress overlay stays on from the token request until the branch taken turns it
     * off.
     */
    private void loginWithServer(OAuthType oAuthType, FirebaseUser firebaseUser) {
        // Cleared on entry, so the sign-in buttons are not blocked by the guard while the server
        // exchange below is running.
        signInInProgress = false;

        //영구정지
        String beforeFirebaseUid = PrefNeverRemove.readString(context, "csixhahvhsgdcpaxjmmfrelekta", "");
        // When a different Firebase account was stopped on this device before, a new account is
        // refused for a period after the stored end time. The minute difference from
        // TimeUtil.differenceMinutes is compared with 180, and 180 minutes is the 3 hours passed
        // into the message; below that, the new Firebase session is signed out and no server call
        // is made.
        if(!"".equals(beforeFirebaseUid) && !(firebaseUser.getUid().equals(beforeFirebaseUid))) { //이전 FBase 계정과 현재 로그인 하려는 FBase 가 다르다면
            long foreverStopEndDt = PrefNeverRemove.readLong(context, "xoqqqxepzowjwxyvqpariqgdzdt", -1);
            Long nowDt = Long.valueOf(Calendar.getInstance().getTimeInMillis());
            long diff = TimeUtil.differenceMinutes(nowDt, foreverStopEndDt);
            if(diff < 180) {
                FirebaseUtils.signOut();
                UbigUtil.infoDialog(context, getString(R.string.foreverStopBlockLoginMsg, Integer.valueOf(3)));
                return;
            }
        }

        // Without a network the new Firebase session is signed out through FirebaseUtils before
        // returning, and the progress overlay has not been shown yet, so there is nothing to turn
        // off.
        boolean hasNetwork = UbigUtil.isConnectedNetwork(context, true);
        if(hasNetwork == false) {
            FirebaseUtils.signOut();
            return;
        }
        // From here every exit path must call progressOFF; each branch below does so before
        // returning or handing off to another screen.
        ApplicationClass.getInstance().progressON(this, "", false);
        // getIdToken(true) forces a refresh, so the server receives a newly issued token rather
        // than a cached one that could be near expiry.
        firebaseUser
                .getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();

                            String name = null;
                            String email = null;
                            // Walks every provider profile and keeps the first non-null display
                            // name and the first non-null email; e.g. profiles [name null, email
                            // a@b] then [name A, email c@d] give name A and email a@b.
                            for (UserInfo profile : firebaseUser.getProviderData()) {
                                profile.getProviderId();
                                if(name == null) {
                                    name = profile.getDisplayName();
                                }
                                if(email == null) {
                                    email = profile.getEmail();
                                }
                            }

                            final RetrofitService service =  RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
                            // A missing name or email is sent as an empty string by
                            // buildLoginParams.
                            Map<String, Object> params = buildLoginParams(oAuthType, idToken, name, email);
                            service.post("checkUserAndLogin.json", params).enqueue(new Callback<JSONObject>(){
                                @Override
                                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                                    JSONObject jsonResp = response.body();
                                    if(jsonResp == null) {
                                        SToast.show(context, getString(R.string.getReportFsByFJsonNetworkErrorMsg), Toast.LENGTH_SHORT);
                                        ApplicationClass.getInstance().progressOFF();
                                        return;
                                    }

                                    JSONObject resultObj = jsonResp.optJSONObject("result");
                                    if(resultObj == null) {
                                        SToast.show(context,  getString(R.string.getReportFsByFJsonNullErrorMsg), Toast.LENGTH_SHORT);
                                        ApplicationClass.getInstance().progressOFF();
                                        return;
                                    }

                                    // SUCCESS false, including a missing key, ends with a long
                                    // toast and leaves all local state untouched.
                                    boolean success = resultObj.optBoolean("SUCCESS", false);
                                    if(success == true) {
                                        // forever_stop_bfu marks this account as stopped: the
                                        // local stop flag, the reason and this UID are saved, so
                                        // the next click's checkForeverStop queries the server
                                        // about this UID instead of starting a sign-in.
                                        JSONObject foreverStopObj = resultObj.optJSONObject("forever_stop_bfu");
                                        if(foreverStopObj != null) {
                                            String foreverReason = foreverStopObj.optString("forever_reason", "");
                                            //영구정지
                                            //로컬에 영구정지 저장
                                            StoreM.putBoolean(context, "wakomclxvromjsdxbheqoxlzagl", true);
                                            StoreM.putString(context, "sldqmtakrbkqsuqdldtjhathzao", foreverReason);
                                            PrefNeverRemove.writeString(getApplicationContext(), "csixhahvhsgdcpaxjmmfrelekta", firebaseUser.getUid());
                                            LimitUtil.showForeverStopDialog(context, foreverReason);
                                            ApplicationClass.getInstance().progressOFF();
                                            return;
                                        }

                                        // Server time, -1 when the key is absent, handed to
                                        // setFirebaseLogin below.
                                        Long curServerTime = resultObj.optLong("cur_ser_tm", -1);

                                        // NSU false, also the value when the key is missing, takes
                                        // the existing-user path; true takes the terms path in the
                                        // else branch.
                                        boolean nsu = resultObj.optBoolean("NSU");
                                        if(nsu == false) {
                                            JSONObject userInfoObj = resultObj.optJSONObject("user_info");
                                            // An existing user without user_info cannot be saved,
                                            // so the login stops here with a toast.
                                            if(userInfoObj == null) {
                                                SToast.show(context, getString(R.string.getReportFsByFJsonNullErrorMsg), Toast.LENGTH_SHORT);
                                                ApplicationClass.getInstance().progressOFF();
                                                return;
                                            }
                                            // Defaults to an empty string when absent, and is
                                            // saved as is by saveLoginUserInfo.
                                            String accessToken = resultObj.optString("access_token", ""); //TODO access_token 은 key 길이 정해서 암호화 하는것 좋을듯

                                            JSONObject userExInfoObj = resultObj.optJSONObject("user_ex_info");

                                            resultObj.optJSONObject("user_auth");


                                            // A stop found in user_stop only shows the dialog;
                                            // unlike forever_stop_bfu it stores nothing locally,
                                            // so the next click will not be blocked by
                                            // checkForeverStop.
                                            JSONObject userStopInfoObj = resultObj.optJSONObject("user_stop");
                                            boolean foreverStopB = false;
                                            String foreverReason = null;
                                            if(userStopInfoObj != null) {
                                                foreverStopB = userStopInfoObj.optBoolean("forever_stop", false);
                                                foreverReason = userStopInfoObj.optString("forever_reason", "");
                                                if(foreverStopB == true) {
                                                    LimitUtil.showForeverStopDialog(context, foreverReason);
                                                    ApplicationClass.getInstance().progressOFF();
                                                    return;
                                                }
                                            }

                                            int userIds = userInfoObj.optInt("ids");
                                            String oId = userInfoObj.optString("o_id");

                                            // Saves the server's access token and the Firebase ID
                                            // token together with the user, extra-info and stop
                                            // records; the steps after this add points, premium,
                                            // chat ids and flags.
                                            UserInfoUtils.saveLoginUserInfo(context, userIds, oId, accessToken, idToken, userInfoObj, userExInfoObj, userStopInfoObj);


                                            //포인트는 따로 입력
                                            int item = resultObj.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                                            PrefPoint.writeInteger(context, "gttokcwahiehyevkwxtaegauifd", item);

                                            //프리미엄 상태 값 저장
                                            boolean premium = resultObj.optBoolean(ConnResultKey.PREMIUM_B);
                                            // Premium state lives on the ApplicationClass
                                            // singleton rather than in the preference stores.
                                            ApplicationClass.getInstance().setPremium(premium);

                                            //SendBird info
                                            JSONObject sbInfoObj = resultObj.optJSONObject("sb_info");
                                            // Both chat values are written only when sb_info is
                                            // present; a missing object leaves any values saved
                                            // earlier in place.
                                            if(sbInfoObj != null) {
                                                sbInfoObj = resultObj.optJSONObject("sb_info");
                                                PrefSendbird.writeString(context, "nunsortrnynhsgracssjwvqjuzr", sbInfoObj.optString("sb_id", null));
                                                PrefSendbird.writeString(context, "fpqwhasthazzqbiqpielfvppcwb", sbInfoObj.optString("sb_access_token", null));
                                            }


                                            // Set before the Firebase login below completes, so it
                                            // stays set even if that step fails.
                                            StoreM.putBoolean(context, "vovrcakbcrnylmdxmqwlakvbjbk", true);
                                            String accountId = firebaseUser.getUid();
                                            // Saving the UID and removing the stored previous UID
                                            // and stop end time means checkForeverStop answers
                                            // false without a server call and the check at the top
                                            // of this method is skipped on the next login.
                                            StoreFirebaseUID.save(context, accountId);
                                            PrefNeverRemove.remove(context, "csixhahvhsgdcpaxjmmfrelekta");
                                            PrefNeverRemove.remove(context, "xoqqqxepzowjwxyvqpariqgdzdt");

                                            boolean limitRejoin = resultObj.optBoolean("LIMIT_REJOIN", false);
                                            // Stored whether true or false, so a value from an
                                            // earlier login is always overwritten.
                                            StoreM.putBoolean(context, "ugmzaqnxdogfnxkkibcqdgvpeti", limitRejoin);

                                            // Moving to the next screen waits for setFirebaseLogin
                                            // to complete; on failure the Firebase session is
                                            // signed out and the user stays here, with all the
                                            // values above already saved.
                                            ApplicationClass.getInstance().setFirebaseLogin(accountId, userIds, curServerTime, new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    ApplicationClass.getInstance().progressOFF();
                                                    if (task.isSuccessful()) {
                                                        ApplicationClass.getInstance().setFirebaseLoginChangedListener();
                                                        StoreM.putBoolean(context, "frpjspisydkxhuwlorigebscakq", true);
                                                        ApplicationClass.getInstance().goSubMain(LoginActivity.this);
                                                    } else {
                                                        CLog.e("checkUserAndLogin내의 ApplicationClass.getInstance().setFirebaseLogin - onComplete에서 오류 발생 :" + task.getException().getLocalizedMessage());
                                                        SToast.show(context, getString(R.string.firebaseLoginError), Toast.LENGTH_SHORT);
                                                        FirebaseUtils.signOut();
                                                    }
                                                }
                                            });
                                        }
                                        else {
                                            // 약관 동의 필요
                                            ApplicationClass.getInstance().progressOFF();

                                            // The outer name and email are reassigned in their
                                            // loop, so they are not effectively final and cannot
                                            // be read inside this callback; the same
                                            // first-non-null scan is repeated here under new
                                            // locals.
                                            String name = null;
                                            String email = null;
                                            for (UserInfo profile : firebaseUser.getProviderData()) {
                                                profile.getProviderId();
                                                if(name == null) {
                                                    name = profile.getDisplayName();
                                                }
                                                if(email == null) {
                                                    email = profile.getEmail();
                                                }
                                            }

                                            // Passes the refreshed ID token, UID, collected name
                                            // and email, and provider type on to YakActivity
                                            // through yakLauncher; nothing is saved locally on
                                            // this path.
                                            Intent yakIntent = new Intent();
                                            yakIntent.setClass(context, YakActivity.class);
                                            yakIntent.putExtra(YakActivity.INTENT_KEY_FIREBASE_ID_TOKEN_S, idToken);
                                            yakIntent.putExtra(YakActivity.INTENT_KEY_FIREBASE_UID_S, firebaseUser.getUid());
                                            yakIntent.putExtra(YakActivity.INTENT_KEY_FIREBASE_NAME_S, name);
                                            yakIntent.putExtra(YakActivity.INTENT_KEY_FIREBASE_EMAIL_S, email);
                                            yakIntent.putExtra(YakActivity.INTENT_KEY_OAUTH_TYPE_O, oAuthType);
                                            yakLauncher.launch(yakIntent);
                                        }
                                    }
                                    else {
                                        // Shown long, unlike the other toasts here, and leaves the
                                        // Firebase session signed in.
                                        SToast.show(context, getString(R.string.firebaseLoginError), Toast.LENGTH_LONG);
                                        ApplicationClass.getInstance().progressOFF();
                                        return;
                                    }
                                }

                                @Override
                                public void onFailure(Call<JSONObject> call, Throwable t) {
                                    // The request itself failed, so no branch above ran; only the
                                    // overlay is cleared and a toast shown.
                                    ApplicationClass.getInstance().progressOFF();
                                    CLog.d("network error reason:" + t.getMessage());
                                    SToast.show(context, getString(R.string.networkError), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                        else {
                            // A failed token task reaches both this branch and the failure
                            // listener below; only this branch shows the toast.
                            ApplicationClass.getInstance().progressOFF();
                            CLog.d("get Firebase Id Token error:" + task.getException().getLocalizedMessage());
                            SToast.show(context, getString(R.string.networkError), Toast.LENGTH_SHORT);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ApplicationClass.getInstance().progressOFF();
                    }
                });
    }

    /**
     * Builds the form for checkUserAndLogin.json from the provider type, refreshed token, profile
     * and device. A null name or email is sent as an empty string, and device_info joins brand,
     * model, OS release and app version code with slashes, e.g. BRAND/MODEL/13/42.
     */
    private Map buildLoginParams(OAuthType oAuthType, String idToken, String name, String email) {
        Map params = new HashMap<String, Object>();
        params.put("oauth_type", oAuthType.getCode());
        params.put("f_id_token", idToken);
        params.put("f_name", (name != null) ?name :"");
        params.put("f_email", (email != null) ?email :"");
        params.put("app_uuid", DeviceInfo.getAppUUID(context));
        params.put("device_id", DeviceInfo.deviceID(context));
        params.put("market", "google");
        params.put("rjlh", 12);
        params.put("device_info", Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + UbigUtil.getAppVersionCode(context));
        return params;
    }

    /**
     * Asks for the email and name scopes through the Firebase Apple provider; the list is built
     * once and reused for every Apple sign-in in this activity.
     */
    private void initAppleProvider() {
        appleProvider = OAuthProvider.newBuilder("apple.com");
        List<String> scopes =
                new ArrayList<String>() {
                    {
                        // Request name and email
                        add("email");
                        add("name");
                    }
                };
        appleProvider.setScopes(scopes);
    }

    /**
     * requestIdToken with the web client id is what makes account.getIdToken() non-null in
     * googleSignInLauncher; without it every classic Google sign-in would reach
     * signInWithGoogleCredential with null and simply end.
     */
    private void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * With authorizedOnly true the One Tap sheet lists only accounts that signed in before; the
     * false pass widens it to every Google account on the device. The sign-in client is fetched
     * again on each call.
     */
    private void initOneTapClient(boolean authorizedOnly) {
        beginSignInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    .setServerClientId(getString(R.string.default_web_client_id))
                    // Only show accounts previously used to sign in.
                    .setFilterByAuthorizedAccounts(authorizedOnly)
                    .build())
                .build();

        oneTapClient = Identity.getSignInClient(this);

        this.authorizedOnly = authorizedOnly;
    }

    /**
     * Turns a Google ID token from either Google launcher into a Firebase credential and signs in;
     * the listener is tied to this activity, so it is dropped if the activity stops before the
     * task finishes.
     */
    private void signInWithGoogleCredential(String idToken) {
        if(idToken != null) {
            AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d(TAG, "signInWithCredential:success");
                        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                        // OAuthType.GOOGLE is used for both One Tap and classic Google sign-in, so
                        // the server cannot tell the two apart.
                        loginWithServer(OAuthType.GOOGLE, firebaseUser);
                    } else {
                        signInInProgress = false;
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                    }
                }
            });
        }
        else {
            // A null token arrives when the Google result carried none; clearing the flag lets the
            // user try again.
            signInInProgress = false;
        }
    }

    /**
     * Finishes an Apple sign-in that Firebase still holds as pending, or otherwise starts a new
     * provider flow. Only the new-flow branch checks and sets signInInProgress; the pending branch
     * runs regardless of it. Both branches hand the user to loginWithServer with OAuthType.APPLE,
     * and both failure listeners clear the flag.
     */
    private void checkPendingAppleSignIn() {
        final Task<AuthResult> pendingResultTask = firebaseAuth.getPendingAuthResult();
        if (pendingResultTask != null) {
            // There's something already here! Finish the sign-in for your user.
            pendingResultTask
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    Log.d(TAG, "checkPending:onSuccess:" + authResult);
                                    // Get the user profile with authResult.getUser() and
                                    // authResult.getAdditionalUserInfo(), and the ID
                                    // token from Apple with authResult.getCredential().
                                    Log.d(TAG, "checkPending:onSuccess:" + authResult.getUser());
                                    FirebaseUser firebaseUser = authResult.getUser();
                                    loginWithServer(OAuthType.APPLE, firebaseUser);
                                }
                            })
                    .addOnFailureListener(
            (@NonNull Exception e) -> {
                        signInInProgress = false;
                        Log.w(TAG, "checkPending:onFailure", e);
                    });

        } else {
            Log.d(TAG, "pending: null");
            // A second Apple tap while any flow is running is ignored.
            if(signInInProgress == true) {
                return;
            }
            signInInProgress = true;
            // There's no pending result so you need to start the sign-in flow.
            firebaseAuth
                    .startActivityForSignInWithProvider(this, appleProvider.build())
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                                    FirebaseUser firebaseUser = authResult.getUser();
                                    loginWithServer(OAuthType.APPLE, firebaseUser);
                                }
                            })
                    .addOnFailureListener(
            (@NonNull Exception e) -> {
                        signInInProgress = false;
                        Log.w(TAG, "activitySignIn:onFailure", e);
                    });

        }
    }

    /**
     * Sets the flag, without checking it, only once an email sign-in starts, so a dialog closed
     * without one leaves the other sign-in buttons working. The flag is cleared only by a failed
     * email sign-in or by loginWithServer.
     */
    private void showEmailLoginDialog() {
        EmailLoginDialog dialog = new EmailLoginDialog(this, LoginActivity.this,
                new OnEmailLoginDialogListener() {
                    @Override
                    public void login(String email, String pwd) {
                        signInInProgress = true;
                        // This listener is not tied to the activity, unlike the Google credential
                        // path, so it still runs after the activity stops.
                        firebaseAuth.signInWithEmailAndPassword(email, pwd).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    Log.d(TAG, "signInWithCredential:success");
                                    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                                    loginWithServer(OAuthType.EMAIL, firebaseUser);
                                } else {
                                    signInInProgress = false;
                                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                                }
                            }
                        });
                    }
                });
        dialog.show();
    }

    /**
     * Opens the classic Google account screen; ignored while any sign-in flow is running. The flag
     * stays set until googleSignInLauncher's callback or a later step clears it.
     */
    private void launchGoogleSignIn() {
        if(signInInProgress == true) {
            return;
        }
        signInInProgress = true;

        Intent signInIntent = googleSignInClient.getSignInIntent();
        googleSignInLauncher.launch(signInIntent);
    }

    /**
     * On success the returned pending intent is launched through oneTapLauncher and the flag stays
     * set until its callback. Trace with no previously used account: the filtered pass fails, the
     * flag is cleared, the client is rebuilt unfiltered, and the recursive call passes the guard
     * again; if that fails too, oneTapEnabled becomes false and the classic screen opens.
     */
    private void launchOneTapSignIn() {
        if(signInInProgress == true) {
            return;
        }
        signInInProgress = true;

        oneTapClient.beginSignIn(beginSignInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        IntentSenderRequest intentSenderRequest =
                                new IntentSenderRequest.Builder(result.getPendingIntent().getIntentSender()).build();
                        oneTapLauncher.launch(intentSenderRequest);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, e.getLocalizedMessage());
                        // Cleared before the retry so the guard at the top of launchOneTapSignIn
                        // or launchGoogleSignIn lets the next call through.
                        signInInProgress = false;
                        if (authorizedOnly) {
                            // Try to sign in again with unauthorized accounts too
                            initOneTapClient(/* authorizedOnly = */ false);
                            launchOneTapSignIn();
                        }
                        else {
                            // No credentials were saved. Launch the OAuth sign-in flow.
                            oneTapEnabled = false;
                            launchGoogleSignIn();
                        }
                    }
                });
    }

    /**
     * Dispatches by view id: the Apple, email and Google buttons each start their flow only after
     * checkForeverStop answers false, and the senseMe button swaps itself for the Apple and email
     * buttons. Any Firebase user still signed in is signed out first.
     */
    public void mOnClick(View v) {
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if(firebaseUser != null) { //이전 로그인을 해제 한다
            // After sign-out the same click is handled again from the top, so a new flow never
            // starts on top of an earlier Firebase session.
            FirebaseUtils.signOut();
            mOnClick(v);
            return;
        }

        // Returns early when UbigUtil.overlapTouch reports true, so only that check decides
        // whether a rapid repeat tap is dropped.
        if(UbigUtil.overlapTouch()){
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.appleSignInBtn:
                checkForeverStop(new OnSimpleResultListener() {
                    @Override
                    public void result(boolean success, Object object) {
                        if(success == false) {
                            checkPendingAppleSignIn();
                        }
                    }
                });
                break;
            case R.id.emailLoginBtn:
                checkForeverStop(new OnSimpleResultListener() {
                    @Override
                    public void result(boolean success, Object object) {
                        if(success == false) {
                            showEmailLoginDialog();
                        }
                    }
                });
                break;
            case R.id.googleSignInBtn:
                checkForeverStop(new OnSimpleResultListener() {
                    @Override
                    public void result(boolean success, Object object) {
                        if(success == false) {
                            // oneTapEnabled is read at click time, so after a cancelled sheet or a
                            // failed unfiltered pass the Google button opens the classic screen.
                            if(oneTapEnabled) {
                                launchOneTapSignIn();
                            } else {
                                launchGoogleSignIn();
                            }
                        }
                    }
                });
                break;
            case R.id.senseMeBtn:
                // Hides the senseMe button and shows the Apple and email buttons; no sign-in
                // starts from this button.
                AQuery ahSenseMe = (AQuery) viewHolder.id(R.id.senseMeBtn);
                ahSenseMe.gone();

                AQuery ah = (AQuery) viewHolder.id(R.id.appleSignInBtn);
                ah.visible();
                ah = (AQuery) viewHolder.id(R.id.emailLoginBtn);
                ah.visible();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_login);
        viewHolder = new AQuery(this);

        // Window.setDecorFitsSystemWindows exists from API 30, and WindowCompat covers older
        // versions; false lets the layout draw behind the system bars.
        if(android.os.Build.VERSION.SDK_INT >= 30){
            getWindow().setDecorFitsSystemWindows(false);
        }else{
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        // navigation_bar_height is looked up in the platform's resources; 0 means it was not found
        // and no padding is added. Otherwise it becomes the bottom padding of the login container,
        // keeping its buttons clear of the navigation bar that the edge-to-edge layout draws
        // under.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if(resourceId > 0) {
            int systemBarPadding = getResources().getDimensionPixelSize(resourceId);
            AQuery ah = (AQuery) viewHolder.id(R.id.loginContainer);
            LinearLayout ll = (LinearLayout) ah.getView();
            ll.setPadding(0, 0, 0, systemBarPadding);
        }

        // Initialize State
        initOneTapClient(/* authorizedOnly = */ true);
        initGoogleClient();
        initAppleProvider();

        // Assigned after the clients are built; every click handler and callback reads it, so no
        // click may be handled before onCreate has finished.
        firebaseAuth = FirebaseAuth.getInstance();

        // One-time notice kept in the never-removed preferences: when set, an info dialog is shown
        // and the flag is reset to false, so the dialog appears only on the first launch of this
        // screen after it was set.
        boolean foreverStop = PrefNeverRemove.readBoolean(context, "bqmrjgmdobcfeswbbvbsjgcnizn", false);
        if(foreverStop == true) {
            UbigUtil.infoDialog(context, getString(R.string.foreverStopWithdrawMsg));
            PrefNeverRemove.writeBoolean(context, "bqmrjgmdobcfeswbbvbsjgcnizn", false);
        }
    }
}
