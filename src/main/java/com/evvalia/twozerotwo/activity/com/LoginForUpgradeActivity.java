/*
 * Signs a user in with Google to upgrade an existing account. A button tap in mOnClick starts One
 * Tap sign-in, or the classic Google sign-in intent once One Tap is switched off, and both paths
 * pass the Google ID token to signInWithToken to sign in to Firebase. completeServerLogin then
 * fetches a fresh Firebase ID token and posts it with device details to the server's upgrade
 * check. On success a preference flag is written and the device is logged out; on the failure
 * paths a toast or dialog is shown, and in most of them Firebase is signed out. onCreate must
 * build the One Tap request and the Google client before any tap, because the launch methods use
 * them, and the shared signInInProgress flag blocks overlapping attempts.
 */
package com.evvalia.twozerotwo.activity.com;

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
import androidx.core.view.WindowCompat;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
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
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.data.OAuthType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarFullScreenActivity;
import com.evvalia.twozerotwo.pref.PrefNeverRemove;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.FirebaseUtils;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.LoginUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult;
import com.androidquery.AQuery;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * 회원 업그레이드용 로그인 액티비티
 */
public class LoginForUpgradeActivity extends UbigNoActionBarFullScreenActivity {

  // UI 컴포넌트
  protected Context context = this;
  /**
   * AQuery helper used to look up views and set their text and padding.
   */
  protected AQuery viewBinder;

  // 1. 현재 인증된 사용자 정보 (로컬)
  private FirebaseAuth firebaseAuth;

  // 2. 로그인 UI 관련
  private BeginSignInRequest signInRequest;
  /**
   * Client for the classic sign-in intent, created in setupGoogleSignInClient and used only when
   * One Tap is off or has failed.
   */
  GoogleSignInClient googleSignInClient;
  /**
   * Replaced each time buildOneTapRequest runs, so it always matches the current signInRequest.
   */
  private SignInClient oneTapClient;
  /**
   * Once false, later taps skip One Tap and go straight to the classic intent. It becomes false
   * when the user cancels One Tap or when One Tap also fails without the account filter.
   */
  private boolean useOneTap = true;
  /**
   * Records the filter flag of the current One Tap request; true means one retry without the
   * filter is still left.
   */
  private boolean oneTapAllowed = true;
  /**
   * Set by both launch methods and cleared when an attempt fails or reaches the server step, so a
   * second tap cannot start a parallel sign-in.
   */
  boolean signInInProgress = false;


  // OAuth 로그인용 ActivityResultLauncher
  ActivityResultLauncher<Intent> googleSignInLauncher = registerForActivityResult(
          new StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
              Intent data = result.getData();
              Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

              try {
                // A failed or cancelled sign-in surfaces as an ApiException from getResult. The
                // catch clears the in-progress flag so the button works again.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The token is present because setupGoogleSignInClient asked for one; a null token
                // is still handled by signInWithToken.
                String id_token = account.getIdToken();
                signInWithToken(id_token);
              } catch (ApiException e) {
                signInInProgress = false;
                Log.w("ContentValues", "SignGoogleInResult:failed code=" + e.getStatusCode());
              }
            }
          });

  ActivityResultLauncher<IntentSenderRequest> oneTapLauncher = registerForActivityResult(
          new StartIntentSenderForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
              try {
                // getSignInCredentialFromIntent throws ApiException when the dialog is closed or
                // no credential comes back.
                String idToken = oneTapClient.getSignInCredentialFromIntent(result.getData()).getGoogleIdToken();
                signInWithToken(idToken);
              } catch (ApiException e) {
                signInInProgress = false;
                // Only a cancel turns One Tap off. Network and other errors leave it on, so the
                // next tap tries One Tap again.
                switch (e.getStatusCode()) {
                  case CommonStatusCodes.CANCELED: {
                    Log.d("ContentValues", "One-tap dialog was closed.");
                    // Don't re-prompt for One Tap if the user has closed the dialog.
                    useOneTap = false;
                  } break;
                  case CommonStatusCodes.NETWORK_ERROR: {
                    Log.d("ContentValues", "One-tap encountered a network error.");
                  } break;
                  default: {
                    Log.d("ContentValues", "Couldn't get credential from result."
                            + e.getLocalizedMessage());
                  } break;
                }
              }
            }
          });

  private void setupGoogleSignInClient() {
    // The ID token is requested for the web client ID, so the account carries a token Firebase can
    // verify.
    GoogleSignInOptions sgo = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build();
    googleSignInClient = GoogleSignIn.getClient(this, sgo);
  }

  private void buildOneTapRequest(boolean shouldAuthorizeSession) {
    // With the filter on, only accounts already used with this app are offered; with it off, any
    // Google account on the device can be chosen.
    BeginSignInRequest.GoogleIdTokenRequestOptions tr = BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
            .setSupported(true)
            .setServerClientId(getString(R.string.default_web_client_id))
            .setFilterByAuthorizedAccounts(shouldAuthorizeSession)
            .build();

    signInRequest = BeginSignInRequest.builder()
            .setGoogleIdTokenRequestOptions(tr).build();


    oneTapClient = Identity.getSignInClient(this);
    // After a filtered request this stays true, allowing one retry without the filter; after an
    // unfiltered request it is false, so the next failure falls back to the classic intent.
    oneTapAllowed = shouldAuthorizeSession;
  }

  // OAuth Sign in.
  private void signInWithToken(String idToken) {
    if (idToken != null) {
      // Only the Google ID token is passed, and the access token is null.
      AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
      Task<AuthResult> task = firebaseAuth.signInWithCredential(firebaseCredential);
      // Binding the listener to the activity ties the callback to the activity's lifecycle.
      task.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(Task<AuthResult> task) {
          if (task.isSuccessful()) {
            Log.d("ContentValues", "signInWithCredential:success");
            FirebaseUser user = firebaseAuth.getCurrentUser();
            // Firebase sign-in succeeded, so the signed-in user is handed to the server-side
            // upgrade check.
            completeServerLogin(OAuthType.GOOGLE, user);
          } else {
            // User verification if failed.
            signInInProgress = false;
            Log.w("ContentValues", "signInWithCredential:failure", task.getException());
          }
        }
      });
    } else {
      // A null token ends the attempt without contacting Firebase.
      signInInProgress = false;
    }
  }

  private void launchGoogleSignInIntent() {
    // A second tap while an attempt is running is ignored.
    if (signInInProgress) return;
    signInInProgress = true;

    Intent signInIntent = googleSignInClient.getSignInIntent();
    googleSignInLauncher.launch(signInIntent);
  }

  private void launchOneTapSignIn() {
    if (signInInProgress) return;
    signInInProgress = true;

    oneTapClient.beginSignIn(signInRequest)
            .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
              @Override
              public void onSuccess(BeginSignInResult result) {
                // Wraps the One Tap pending intent so oneTapLauncher can start it and receive the
                // credential.
                IntentSenderRequest isr = new IntentSenderRequest.Builder(result.getPendingIntent().getIntentSender()).build();
                oneTapLauncher.launch(isr);
              }
            })
            .addOnFailureListener(this, new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                Log.d("ContentValues", e.getLocalizedMessage());

                // Cleared before the retry, otherwise the guard at the top of the launch methods
                // would block the retry.
                signInInProgress = false;

                // Retry One Tap without the authorized-account filter, then fall back to the Google sign-in intent.
                if (oneTapAllowed) {
                  buildOneTapRequest(false);
                  launchOneTapSignIn();
                } else {
                  // Reached on the second failure in a row: the first failure rebuilt the request
                  // without the filter, which set oneTapAllowed to false.
                  useOneTap = false;
                  launchGoogleSignInIntent();
                }
              }
            });
  }

  private void completeServerLogin(OAuthType tempOAuthtype, FirebaseUser user) {
    // The Firebase sign-in step is over; from here the progress dialog, rather than the flag,
    // stops repeat taps.
    signInInProgress = false;

    // 1. 네트워크 연결 확인
    if (!UbigUtil.isConnectedNetwork(context, true)) {
      FirebaseUtils.signOut();
      return;
    }

    // 2. 사용자 검증 시작
    ApplicationClass.getInstance().progressON(this, "", false);

    // Passing true forces a refreshed token, so the server receives a current token rather than a
    // cached one.
    Task<GetTokenResult> tokenTask = user.getIdToken(true);
    tokenTask.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
              @Override
              public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                  String currentIdToken = task.getResult().getToken();


                  RetrofitService retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
                  // The server call carries the fresh token along with device and app identifiers
                  // from buildAuthParams.
                  Call<JSONObject> call = retrofit.postWithAuth("tempCheckLoginInfoByUpgrade.json", buildAuthParams(tempOAuthtype, currentIdToken));
                  call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                      ApplicationClass.getInstance().progressOFF();
                      CLog.d("network error reason:" + t.getMessage());
                      SToast.show(context, getString(R.string.com_no_reply_error), Toast.LENGTH_SHORT);
                      FirebaseUtils.signOut();
                    }

                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                      // Failure is checked in three layers: a null body, a missing "result"
                      // object, and then SUCCESS being false. Each path hides the progress dialog
                      // and signs Firebase out.
                      JSONObject resJson = response.body();
                      if (resJson == null) {
                        ApplicationClass.getInstance().progressOFF();
                        SToast.show(context, getString(R.string.com_network_response_error), Toast.LENGTH_SHORT);
                        FirebaseUtils.signOut();
                      } else {
                        JSONObject resultObj = resJson.optJSONObject("result");
                        if (resultObj == null) {
                          ApplicationClass.getInstance().progressOFF();
                          SToast.show(context, getString(R.string.com_unexpected_error), Toast.LENGTH_SHORT);
                          FirebaseUtils.signOut();
                        } else {
                          if (resultObj.optBoolean("SUCCESS", false)) {
                            // On success a flag is stored in preferences that are never cleared,
                            // and then the device-side session is logged out.
                            PrefNeverRemove.writeBoolean(context, "bqmrjgmdobcfeswbbvbsjgcnizn", true);
                            LoginUtil.logoutForDevice(true);
                          } else {
                            boolean isNonCurrentFUid = resultObj.optBoolean("NON_FUID", false);
                            boolean isForeverStop = resultObj.optBoolean("FOREVER_STOP", false);
                            boolean isExistingUser = resultObj.optBoolean("EXISTING_USER", false);

                            // Only the first true flag picks the dialog. For example, if both
                            // FOREVER_STOP and EXISTING_USER are true, the forever-stop dialog is
                            // shown; with no flag set, a generic toast is shown instead.
                            if (isNonCurrentFUid) {
                              UbigUtil.infoDialog(context, getString(R.string.com_upgrade_check_result_n_fuid));
                            } else if (isForeverStop) {
                              UbigUtil.infoDialog(context, getString(R.string.com_upgrade_check_result_forever_stop));
                            } else if (isExistingUser) {
                              UbigUtil.infoDialog(context, getString(R.string.com_upgrade_check_result_existing_user));
                            } else {
                              SToast.show(context, getString(R.string.com_unexpected_def_error), Toast.LENGTH_LONG);
                            }

                            FirebaseUtils.signOut();
                          }
                          // Hides the progress dialog after both the success and the refusal
                          // branches.
                          ApplicationClass.getInstance().progressOFF();
                        }
                      }
                    }
                  });

                } else {
                  // A failed token fetch only hides the progress dialog and shows the no-reply
                  // toast.
                  ApplicationClass.getInstance().progressOFF();
                  CLog.d("get Firebase Id Token error:" + task.getException().getLocalizedMessage());
                  SToast.show(context, getString(R.string.com_no_reply_error), Toast.LENGTH_SHORT);
                }
              }
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                // The complete listener also runs on failure, so progressOFF may be called twice
                // for the same failure.
                ApplicationClass.getInstance().progressOFF();

              }
            });
  }

  public void mOnClick(View v) {
    // A leftover Firebase user is signed out, and the method calls itself again so the tap goes on
    // once getCurrentUser returns null.
    if (firebaseAuth.getCurrentUser() != null) {
      FirebaseUtils.signOut();
      mOnClick(v);
      return;
    }

    // The tap is dropped when UbigUtil.overlapTouch returns true.
    if (UbigUtil.overlapTouch()) return;

    Intent intent = new Intent();
    switch (v.getId()) {
      case R.id.btn_upgrade_google_login:
        // A stored permanent stop blocks sign-in before any Google UI is shown.
        if (checkForeverStop()) {
          return;
        }
        if (!useOneTap) {
          launchGoogleSignInIntent();
        } else {
          launchOneTapSignIn();
        }
        break;
    }
  }

  private boolean checkForeverStop() {
    // When the stop flag is stored, the dialog shows the stored stop date, defaulting to an empty
    // string, and the click is consumed.
    boolean isForeverStop = StoreM.getBoolean(context, "wakomclxvromjsdxbheqoxlzagl", false);
    if (isForeverStop) {
      String stopDate = StoreM.getString(context, "sldqmtakrbkqsuqdldtjhathzao", "");
      LimitUtil.showForeverStopDialog(context, stopDate);
      return true;
    }
    return false;
  }

  private Map buildAuthParams(OAuthType oauthType, String currentIdToken) {
    // Starts from the common request parameters and adds the OAuth type, the fresh Firebase token,
    // the app UUID, the device ID and a fixed market value.
    Map params = COMDATA.getComParam(context);

    params.put("oauth_type", oauthType.getCode());
    params.put("f_id_token", currentIdToken);

    String tempAppUuid = StoreAPPUUID.get(context, "");
    params.put("app_uuid", tempAppUuid);
    params.put("device_id", DeviceInfo.deviceID(context));
    params.put("market", "google");

    //device info
    StringBuilder deviceInfoBuilder = new StringBuilder();
    // device_info has the form brand/model/release/versionCode, for example "brandX/modelY/14/57".
    deviceInfoBuilder.append(Build.BRAND).append('/');
    deviceInfoBuilder.append(Build.MODEL).append('/');
    deviceInfoBuilder.append(Build.VERSION.RELEASE).append('/');
    deviceInfoBuilder.append(UbigUtil.getAppVersionCode(context));

    params.put("device_info", deviceInfoBuilder.toString());

    return params;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Uses the framework base class's two-argument onCreate.
    super.onCreate(savedInstanceState, this);
    setContentView(R.layout.activity_login_for_upgrade);
    viewBinder = new AQuery(this);

    // Draws edge to edge: the platform call on API 30 and above, and WindowCompat on older
    // versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      getWindow().setDecorFitsSystemWindows(false);
    } else {
      WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }

    // Looks up the system navigation bar height. If the resource is found, the root layout gets
    // that much bottom padding so its content clears the bar; otherwise no padding is added.
    int heightId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    if (heightId > 0) {
      int bottomPadding = getResources().getDimensionPixelSize(heightId);
      View root = viewBinder.id(R.id.layout_all).getView();
      LinearLayout linearLayout = (LinearLayout) root;
      linearLayout.setPadding(0, 0, 0, bottomPadding);
    }

    // Starts with the filtered One Tap request, so a retry without the filter is still possible.
    buildOneTapRequest(true);
    setupGoogleSignInClient();

    firebaseAuth = FirebaseAuth.getInstance();
    StoreM.getString(context, "xegbpvrmjzkwufmcbszizortfmi", "");
    // Stored values fall back to -1 and an empty string when missing, and are combined by
    // getStrUserInfo into the description text.
    int tempUid = StoreM.getInt(context, "fijnnyuekbgyvqybowevvigqthu", -1);
    String tempXaid = StoreM.getString(context, "ildxjalxyuqatkxajnzcjkgijol", "");
    int tempCid = StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1);
    String tempUserInfo = UbigUtil.getStrUserInfo(context, tempUid, tempXaid, tempCid);
    viewBinder.id(R.id.tv_upgrade_desc).text(getString(R.string.com_upgrade_desc, tempUserInfo));
  }
}
