/*
 * Shows the detail screen for one message thread, hosting ReadDetailFragment under the tag "1000"
 * and surrounding it with a top status bar, a right-hand drawer, a banner ad and actions such as
 * call, report, block, delete and distance. onCreate loads the message JSON (mstData) from saved
 * state or the "data" extra, draws the status bar and, for ordinary messages, starts
 * refreshUserInfo, whose response fills the shared photo-state and auth fields and tags the
 * profile icon. Menu items and mOnClick first refuse top ad and manager messages, then hand off to
 * network calls, permission requests or dialogs. Both call paths run permission checks through
 * permissionLauncher, authenticate with SendbirdAuthenticationUtils and then either show
 * CallRequestInfoDialog or check the call on the server before dialing. finish() always returns
 * result code 1 with mstDataChange, actDelete and the current mstData, so the caller learns what
 * changed.
 */
package com.evvalia.twozerotwo.activity.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.google.android.material.navigation.NavigationView;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.call.CallService;
import com.evvalia.twozerotwo.activity.com.ImageZoomActivity;
import com.evvalia.twozerotwo.activity.com.PhotoActivity;
import com.evvalia.twozerotwo.activity.com.ReportRequestActivity;
import com.evvalia.twozerotwo.activity.com.RequestPermissionActivity;
import com.evvalia.twozerotwo.activity.more.BlockUserActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.component.OnCallRequestInfoDialogListener;
import com.evvalia.twozerotwo.com.data.CallType;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.PushMsgInfo;
import com.evvalia.twozerotwo.com.data.ReadDetailSerializable;
import com.evvalia.twozerotwo.com.data.ReceiverCode;
import com.evvalia.twozerotwo.com.dialog.CallRequestInfoDialog;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarForPhotoActivity;
import com.evvalia.twozerotwo.pref.PrefLocation;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.DBUtil;
import com.evvalia.twozerotwo.util.LocationUtil;
import com.evvalia.twozerotwo.util.NotificationUtil;
import com.evvalia.twozerotwo.util.PermissionUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.SendbirdAuthenticationUtils;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.squareup.picasso.Callback;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadDetailActivity extends UbigNoActionBarForPhotoActivity {

    /**
     * Result code passed to setResult on every exit through finish(), whatever happened on this
     * screen; the caller tells the outcomes apart by the "mst_data_change" and "act_delete" extras
     * instead.
     */
    protected final int exitResultCode = 1;

    /**
     * Used as the menu item id of the call action in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected, so both places must keep the same value.
     */
    protected final int callMsgCode = 100;

    /**
     * Serves three roles: the menu item id of the location/drawer action, the request code
     * forwarded to the fragment's cOnActivityResult, and the code passed to
     * requestCurLocationInfo. It has the same value, 200, as R_CODE_PERMISSION_LOCATION.
     */
    protected final int locationRequestCode = 200;

    @Override
    protected void resetPhotoAction() {
        super.resetPhotoAction();
    }

    /**
     * Becomes true only when deleteMessage succeeds, just before finish(), and is returned to the
     * caller as the "act_delete" extra.
     */
    public boolean actDelete = false;

    /**
     * Photo states come from the "photo_state" field of refreshUserInfo's response and default to
     * "C" when that field is absent. Only the value "A" on both sides lets the opponent's photo
     * load and lets a tap on the profile icon open the zoom view. All three fields are saved and
     * restored through ReadDetailSerializable.
     */
    public String myPhotoState;
    public String oppPhotoState;
    public String oppPhotoUrl;

    /**
     * -1 means the opponent's auth count has not been loaded yet. refreshUserInfo turns a leftover
     * -1 into 0 after parsing, and updateTopStatus treats >0, ==0 and anything below 0 as three
     * separate states.
     */
    public int oppAuthNum = -1;
    public boolean isOppForeverStop = false;

    /**
     * Returned to the caller as "mst_data_change". In this class it is set to true when a delete
     * succeeds and when the launch data cannot be parsed.
     */
    public boolean mstDataChange;

    /**
     * The message record all screen logic reads from: msg_no, midx, send_type, to_ids,
     * opponent_ids, opponent_o_id, fav_type and the t_/f_ age, gender and local fields.
     * reloadFragment writes a new midx into it. Most methods call optX on it without a null check,
     * so they rely on onCreate having set it.
     */
    public JSONObject mstData;

    /**
     * 10 and 20 are the two values refreshUserInfo stores as the tag of site_profile_icon_iv. The
     * location menu handler only checks for 20; authThreshold (5) is the minimum midx at which the
     * opponent's photo is loaded.
     */
    private final int photoPositionTen = 10;
    private final int photoAuthOffset = 20;
    private final int authThreshold = 5;

    /**
     * The same string is used as the fragment tag and as the back-stack name, and every lookup of
     * ReadDetailFragment in this class goes through it.
     */
    private final String fragmentTag = "1000";

    /**
     * Filled once in onCreate from ApplicationClass.isManager() and never changed afterwards.
     */
    private boolean manager = false;

    public boolean isManager() {
        return manager;
    }

    /**
     * A send_type of 500 marks a top ad message. A missing send_type falls back to 100, so an
     * ordinary message that lacks the field never counts as one.
     */
    public boolean isTopAdMsg() {
        return mstData.optInt("send_type", 100) == 500;
    }

    /**
     * send_type 501 counts as a manager message only for a viewer who is not a manager; for a
     * manager the same message passes the checks like any ordinary message.
     */
    public boolean isTopManagerMsg() {
        return mstData.optInt("send_type", 100) == 501 && !isManager();
    }

    private DrawerLayout drawerLayout;

    private AQuery viewBinder;

    private IronSourceBannerLayout bannerLayout;

    /**
     * Only registered between onResume and onPause, so pushes arrive here only while the screen is
     * in front. It reacts to type 100 pushes whose msg_no matches this thread by reloading the
     * fragment at the pushed midx; any other push is ignored.
     */
    BroadcastReceiver fcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (!bundle.containsKey("type")) {
                return;
            }

            // "type" arrives as a string and is parsed to an int, so a push carrying "100" becomes
            // the value 100 tested below.
            int type = Integer.parseInt(bundle.getString("type", "-1"));

            if (100 == type) {
                String msg_no = bundle.getString("msg_no");

                // Comparing msg_no keeps pushes for other threads from reloading this one; if
                // mstData has no msg_no, the "" default only matches a push whose msg_no is also
                // "".
                if (mstData.optString("msg_no", "").equals(msg_no)){
                    int midx = Integer.parseInt(bundle.getString("midx", "-1"));
                    reloadFragment(midx);
                }
            }
        }
    };

    /**
     * ReportRequestActivity returning RESULT_OK leads straight to blockUser, so a completed report
     * also blocks the opponent; any other result does nothing.
     */
    ActivityResultLauncher<Intent> reportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(@NonNull ActivityResult result) {
            if (Activity.RESULT_OK == result.getResultCode()) {
                blockUser();
            }
        }
    });

    /**
     * Runs on every return from AuthCenterActivity, whatever the result code. It refreshes user
     * info only when the stored int read here is above 0, the same value updateTopStatus and the
     * auth button branch on.
     */
    ActivityResultLauncher<Intent> authLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(@NonNull ActivityResult result) {
            int currentAuthUp = StoreM.getInt(ctx, "lxlcjppbxrgzjgyouseiuowffey", 0);

            if (currentAuthUp > 0) {
                refreshUserInfo();
            }
        }
    });

    /**
     * Photo results are passed on only to a visible ReadDetailFragment, and they go with
     * locationRequestCode as the request code rather than a photo-specific one; the fragment's
     * cOnActivityResult decides what to do with them.
     */
    ActivityResultLauncher<Intent> photoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(@NonNull ActivityResult result) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof ReadDetailFragment) {
                    ((ReadDetailFragment)fragment).cOnActivityResult(locationRequestCode, result.getResultCode(), result.getData());
                }
            }
        }
    });

    /**
     * Shared by all permission requests on this screen and only acts on RESULT_OK. The returned
     * code tells the callers apart: 110 and 111 reopen the video or voice request dialog, 120
     * restarts startCall from the stored bundle, and 200 requests the current location. Because
     * each branch calls back into the method that asked for the permission, that method re-runs
     * all its checks once more.
     */
    ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(@NonNull ActivityResult result) {
            if (Activity.RESULT_OK == result.getResultCode()) {

                Intent data = result.getData();

                int permissionReturnCode = data.getIntExtra(RequestPermissionActivity.C_INTENT_KEY_PERMISSION_RETURN_CODE_I, -1);

                if (permissionReturnCode == R_CODE_PERMISSION_VIDEO_CALL_BY_REQUEST) {
                    showCallRequestInfoDialog(CallType.VIDEO);
                } else if (permissionReturnCode == R_CODE_PERMISSION_VOICE_CALL_BY_REQUEST) {
                    showCallRequestInfoDialog(CallType.VOICE);
                } else if (permissionReturnCode == R_CODE_PERMISSION_CALL_BY_START) {
                    Bundle bundle = data.getBundleExtra(RequestPermissionActivity.C_INTENT_KEY_EXTRA_BUNDLE);

                    // midx and call_type were put into this bundle by startCall; a -1 from either
                    // default means the bundle did not come back complete, so no call is started.
                    int midx = bundle.getInt("midx", -1);
                    int callTypeInt = bundle.getInt("call_type", -1);

                    if (midx == -1 || callTypeInt == -1) {
                        return;
                    }

                    CallType callType = CallType.valueOf(callTypeInt);

                    startCall(midx, callType);
                } else if (permissionReturnCode == R_CODE_PERMISSION_LOCATION) {
                    RequestPermissionActivity.PERMISSION permission = (RequestPermissionActivity.PERMISSION) data.getSerializableExtra(RequestPermissionActivity.R_INTENT_KEY_PERMISSION_E);

                    if (permission == RequestPermissionActivity.PERMISSION.LOCATION) {
                        // requestCurLocationInfo is handed this same launcher, so any further
                        // permission step it needs comes back through this callback.
                        ApplicationClass.getInstance().requestCurLocationInfo(true, ReadDetailActivity.this, permissionLauncher, locationRequestCode);
                    }
                }
            }
        }
    });

    /**
     * The action string is passed unchanged to PhotoActivity as its "type" extra, exactly as
     * openCamera's base implementation is expected to pass its own.
     */
    protected void openGallery() {
        onPermissionGranted("gellary");
    }

    @Override
    protected void openCamera() {
        super.openCamera();
    }

    /**
     * Sets PhotoActivity's static first-call flag before launching it; the picked result returns
     * through photoLauncher to the fragment.
     */
    @Override
    protected void onPermissionGranted(String action) {
        Intent intent = new Intent();
        intent.setClass(ctx, PhotoActivity.class);
        intent.putExtra("type", action);
        PhotoActivity.setFirstCall(true);

        photoLauncher.launch(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home closes through finish() so the result extras are still delivered. The call item
        // refuses ad and manager messages and returns false for them. The location item toggles
        // the right drawer. Any other id falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case callMsgCode:
                if (isTopAdMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title), getString(R.string.top_ad_message));
                    return false;
                }

                if (isTopManagerMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title_manager_message), getString(R.string.top_ad_message));
                    return false;
                }

                ReadDetailFragment fragment = (ReadDetailFragment)getSupportFragmentManager().findFragmentByTag(fragmentTag);

                if (null != fragment) {
                    // Only when the fragment's checkVideoCallByMsg() returns true does this open
                    // the request dialog, and it does so with CallType.VOICE; otherwise the switch
                    // breaks and the item goes to super.
                    if (fragment.checkVideoCallByMsg()) {
                        showCallRequestInfoDialog(CallType.VOICE);
                        return true;
                    }
                }
                break;
            case locationRequestCode:
                // With no drawer layout the item is reported as handled (true) and nothing else
                // happens; when it exists, both opening and closing return false.
                if (drawerLayout != null) {
                    if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

                        // The tag is written by refreshUserInfo, so it stays null until the first
                        // user-info response; with no tag the drawer just opens.
                        Object authDateTime = viewBinder.id(R.id.site_profile_icon_iv).getTag();

                        if (authDateTime != null) {
                            // Tag 20 means the last refresh had both photos approved but midx
                            // below the threshold. midx can grow later through reloadFragment, so
                            // it is checked again. Example: refreshed at midx 3 (tag 20), later
                            // reloaded to midx 6; opening the drawer sees 6 >= 5 and refreshes,
                            // which loads the photo and sets the tag to 10.
                            if (photoAuthOffset == (int) authDateTime) {
                                int midx = mstData.optInt("midx", -1);

                                if (midx != -1 && midx >= authThreshold) {
                                    refreshUserInfo();
                                }
                            }
                        }

                        drawerLayout.openDrawer(Gravity.RIGHT);
                    } else {
                        drawerLayout.closeDrawers();
                    }
                    return false;
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Continues startCall after SendbirdAuthenticationUtils.authenticate reports its result. On
     * success it works out which side of the message is the current user, builds both user-info
     * strings, stores them in PrefSendbird and goes on to the server check. On failure it shows a
     * toast naming the call type and turns off the progress dialog that startCall turned on.
     */
    private void handleStartCallAuth(final CallType callType, final String oppOId, final int midx, boolean result) {
        if (result) {
            CLog.d("샌드버드 로그인 성공");

            String favType = "";
            String msg_no = "";

            msg_no = mstData.optString("msg_no", "");

            int my_age = 0;
            String my_local = "";
            int opp_age = 0;
            String opp_local = "";
            int my_gender = 0;
            int opp_gender = 0;

            // The user's stored ids is compared as a string with to_ids, so an ids of 42 matches a
            // to_ids stored as the number 42 (optString gives "42"). On a match the user is the
            // receiver: the user's fields come from t_ and the opponent's from f_. Otherwise the
            // sides are swapped.
            if (Integer.toString(StoreIDS.get(ctx, -1)).equals(mstData.optString("to_ids", ""))) {
                my_age = mstData.optInt("t_age", -1);
                my_local = mstData.optString("t_local", "");
                opp_age = mstData.optInt("f_age", -1);
                opp_local = mstData.optString("f_local", "");
                my_gender = mstData.optInt("t_gender", -1);
                opp_gender = mstData.optInt("f_gender", -1);

            } else {
                my_age = mstData.optInt("f_age", -1);
                my_local = mstData.optString("f_local", "");
                opp_age = mstData.optInt("t_age", -1);
                opp_local = mstData.optString("t_local", "");
                my_gender = mstData.optInt("f_gender", -1);
                opp_gender = mstData.optInt("t_gender", -1);
            }
            // fav_type falls back to "H" here, while the other readers of this field in the class
            // fall back to "".
            favType = mstData.optString("fav_type", "H");

            String my_user_info = UbigUtil.getStrUserInfo(ctx, favType, my_age, my_local, my_gender);
            String opp_user_info = UbigUtil.getStrUserInfo(ctx, favType, opp_age, opp_local, opp_gender);

            PrefSendbird.writeString(ctx, "yjhylghlfhzqmfxzejyfkktpazn", my_user_info);
            PrefSendbird.writeString(ctx, "vitfyffljnaowzmsizaykqyvaes", opp_user_info);

            // Only the current user's info string is sent with the call check; the opponent's
            // string is stored in preferences only.
            checkCallInfoAndDial(callType, oppOId, msg_no, midx, my_user_info);
        } else {
            CLog.d("샌드버드 로그인 실패");
            SToast.show(ctx, getString(R.string.ACT_LOGIN_002, callType.getLocalizationName(ctx)), 0);
            ApplicationClass.getInstance().progressOFF();
            return;
        }
    }

    /**
     * Continues showCallRequestInfoDialog after authentication and hides the progress bar that
     * method showed, whatever the result. On success it needs both opponent_o_id and msg_no; if
     * either is empty it returns without any message. Otherwise it opens CallRequestInfoDialog,
     * whose success callback asks the fragment to send the call request and whose failure callback
     * shows an info dialog.
     */
    private void handleCallAuth(final CallType callType,  boolean result) {
        RetrofitUtil.hideProgressBar((ProgressBar) viewBinder.id(R.id.app_progress_progress_sp).getView());

        if (result) {
            CLog.d("샌드버드 로그인 성공");

            String opp_o_id = "";
            String msg_no = "";

            opp_o_id = mstData.optString("opponent_o_id", "");
            msg_no = mstData.optString("msg_no", "");

            if ("".equals(opp_o_id) || "".equals(msg_no)) {
                return;
            }

            int opponentIds = mstData.optInt("opponent_ids", -1);
            int toIds = mstData.optInt("to_ids", -1);

            int opponentGender = 0;
            if (opponentIds == toIds) {
                opponentGender = mstData.optInt("t_gender", -1);
            } else {
                opponentGender = mstData.optInt("f_gender", -1);
            }

            CallRequestInfoDialog dialog = new CallRequestInfoDialog(this, callType, opp_o_id, msg_no, new OnCallRequestInfoDialogListener() {
                @Override
                public void success(CallType callType) {
                    // The fragment is looked up again when the dialog reports success, because it
                    // may have been replaced or removed while the dialog was open; if it is gone,
                    // nothing is sent.
                    ReadDetailFragment fragment = (ReadDetailFragment)getSupportFragmentManager().findFragmentByTag(fragmentTag);
                    if (null != fragment) {
                        fragment.requestCallForSendMsg(callType);
                    }
                }

                @Override
                public void failure(CallType callType, String reqInfoMsg) {
                    String title = "";

                    // The dialog title depends on the call type; for any type other than video or
                    // voice the failure is dropped without showing anything.
                    if (callType == CallType.VIDEO) {
                        title = getString(R.string.DLG_CPR_013, getString(R.string.top_title));
                    } else if (callType == CallType.VOICE) {
                        title = getString(R.string.MNU_DTD_011, getString(R.string.top_title));
                    } else {
                        return;
                    }

                    UbigUtil.infoDialog(ctx, title, reqInfoMsg);
                }
            });
            dialog.show();
        } else {
            CLog.d("샌드버드 로그인 실패");
            SToast.show(ctx, getString(R.string.ACT_LOGIN_002, callType.getLocalizationName(ctx)), 0);
            ApplicationClass.getInstance().progressOFF();
            return;
        }
    }

    /**
     * Request codes given to RequestPermissionActivity and returned in its result;
     * permissionLauncher branches on them. The two BY_REQUEST codes reopen the request dialog,
     * CALL_BY_START resumes startCall, and LOCATION shares its value 200 with locationRequestCode.
     */
    public static final int R_CODE_PERMISSION_VIDEO_CALL_BY_REQUEST = 110;
    public static final int R_CODE_PERMISSION_VOICE_CALL_BY_REQUEST = 111;
    public static final int R_CODE_PERMISSION_CALL_BY_START = 120;
    public static final int R_CODE_PERMISSION_LOCATION = 200;

    /**
     * Video needs camera, record-audio and bluetooth permission; voice needs record-audio and
     * bluetooth. Because the checks are joined with &&, the first one that returns false stops the
     * chain and the method returns. When permissionLauncher later gets RESULT_OK with the matching
     * code, it calls this method again and every check runs once more. Any other call type returns
     * at once.
     */
    public void showCallRequestInfoDialog(final CallType callType) {
        if (callType == CallType.VIDEO) {
            if (PermissionUtil.checkAndRequestPermissionCamera(this, permissionLauncher, R_CODE_PERMISSION_VIDEO_CALL_BY_REQUEST) &&
                    PermissionUtil.checkAndRequestPermissionRecordAudio(this, permissionLauncher, R_CODE_PERMISSION_VIDEO_CALL_BY_REQUEST) &&
                    PermissionUtil.checkAndRequestPermissionBluetooth(this, permissionLauncher, R_CODE_PERMISSION_VIDEO_CALL_BY_REQUEST)) {

            } else {
                return;
            }
        } else if (callType == CallType.VOICE) {
            if (PermissionUtil.checkAndRequestPermissionRecordAudio(this, permissionLauncher, R_CODE_PERMISSION_VOICE_CALL_BY_REQUEST) &&
                    PermissionUtil.checkAndRequestPermissionBluetooth(this, permissionLauncher, R_CODE_PERMISSION_VOICE_CALL_BY_REQUEST)) {

            } else {
                return;
            }
        } else {
            return;
        }

        // The progress bar shown here is hidden at the start of handleCallAuth, which runs when
        // authentication reports back.
        RetrofitUtil.showProgressBar((ProgressBar) viewBinder.id(R.id.app_progress_progress_sp).getView());

        SendbirdAuthenticationUtils.authenticate(ctx, result -> handleCallAuth(callType, result));
    }

    /**
     * Works like showCallRequestInfoDialog but also puts midx and the call type's int value into a
     * bundle that travels with the permission request under code 120. permissionLauncher can then
     * rebuild the same call, for example startCall(7, VIDEO), after the user grants the missing
     * permission.
     */
    public void startCall(final int midx, final CallType callType) {
        Bundle bundle = new Bundle();
        bundle.putInt("midx", midx);
        bundle.putInt("call_type", callType.getValue());

        if (callType == CallType.VIDEO) {
            if (PermissionUtil.checkAndRequestPermissionCamera(this, permissionLauncher, R_CODE_PERMISSION_CALL_BY_START, bundle) &&
                    PermissionUtil.checkAndRequestPermissionRecordAudio(this, permissionLauncher, R_CODE_PERMISSION_CALL_BY_START, bundle) &&
                    PermissionUtil.checkAndRequestPermissionBluetooth(this, permissionLauncher, R_CODE_PERMISSION_CALL_BY_START, bundle)) {

            } else {
                return;
            }
        } else if (callType == CallType.VOICE) {
            if (PermissionUtil.checkAndRequestPermissionRecordAudio(this, permissionLauncher, R_CODE_PERMISSION_CALL_BY_START, bundle) &&
                    PermissionUtil.checkAndRequestPermissionBluetooth(this, permissionLauncher, R_CODE_PERMISSION_CALL_BY_START, bundle)) {

            } else {
                return;
            }
        } else {
            return;
        }

        // The opponent id is read here, before authentication starts, and captured by the
        // callback; the progress dialog turned on here is turned off by handleStartCallAuth on
        // failure or by checkCallInfoAndDial.
        final String opp_o_id = mstData.optString("opponent_o_id", "");
        ApplicationClass.getInstance().progressON(this, "", true);

        SendbirdAuthenticationUtils.authenticate(ctx, result -> handleStartCallAuth(callType, opp_o_id, midx, result));
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration at the start of onResume, so the receiver
        // is never left registered while the activity is paused.
        unregisterReceiver(fcmReceiver);
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        // Registration happens before the mstData checks below, so even a resume that ends in
        // finish() has registered the receiver, and onPause unregisters it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(fcmReceiver, new IntentFilter(ReceiverCode.FCM_RECEIVED_ACTION), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fcmReceiver, new IntentFilter(ReceiverCode.FCM_RECEIVED_ACTION));
        }

        if (mstData == null) {
            finish();
            return;
        }

        // The -2 default is chosen to be different from any value the code stores, so this only
        // ends the screen when midx is missing or not numeric.
        if (mstData.optInt("midx", -2) == -2) {
            finish();
            return;
        }

        // Catches pushes that arrived while the screen was paused. Example: the screen shows midx
        // 7 and the stored push info holds 9; the message notification is cancelled and the
        // fragment reloads at 9. If the stored midx is 7 or lower, nothing happens.
        PushMsgInfo pushMsgInfo = DBUtil.getPushMsgInfoForReadDt(ctx, mstData.optString("msg_no", ""));
        if (pushMsgInfo != null) {
            if (mstData.optInt("midx") < pushMsgInfo.getmIdx()) {
                NotificationUtil.cancelMessageNotification(ctx);
                reloadFragment(pushMsgInfo.getmIdx());
            }
        }

        super.onResume();
        IronSource.onResume(this);
    }

    /**
     * Does nothing unless the tagged fragment exists and is visible, and in that case mstData is
     * not updated either. Otherwise the new midx is written into mstData before
     * getInitReadDetail(false) is called, so the shared record already carries the new index. A
     * JSONException from put is only logged.
     */
    public void reloadFragment(int midx) {
        ReadDetailFragment fragment = (ReadDetailFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            if (fragment.isVisible()) {
                try {
                    mstData.put("midx", midx);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fragment.getInitReadDetail(false);
            }
        }
    }

    /**
     * Saves every field the screen restores in onCreate under "save_data". onCreate prefers this
     * bundle over the launch intent, so a recreated screen keeps the latest midx and photo state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ReadDetailSerializable saveData = new ReadDetailSerializable();
        saveData.setMstDataChange(mstDataChange);
        saveData.setMstData(mstData);
        saveData.setMyPhotoState(myPhotoState);
        saveData.setOppPhotoState(oppPhotoState);
        saveData.setOppPhotoUrl(oppPhotoUrl);
        saveData.setOppAuthNum(oppAuthNum);
        saveData.setOppForeverStop(isOppForeverStop);

        outState.putSerializable("save_data", saveData);

        super.onSaveInstanceState(outState);
    }

    /**
     * Restoring happens in onCreate from the same "save_data" entry; this override only calls
     * through to super.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Back always ends the activity through finish() so the result extras are sent; it does not
     * pop the fragment back stack built by replaceFragment.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The result is built before super.finish(). mst_data and msg_no are added only when mstData
     * exists, which lets the early-exit paths in onCreate and onResume finish without it. The
     * banner is destroyed here as well.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("mst_data_change", mstDataChange);
        data.putExtra("act_delete", actDelete);

        if (mstData != null) {
            data.putExtra("mst_data", mstData.toString());
            data.putExtra("msg_no", mstData.optString("msg_no", ""));
        }

        setResult(exitResultCode, data);

        destroyBanner();

        super.finish();
    }

    /**
     * bannerLayout stays null when onCreate returned before initAD, for example when the launch
     * data failed to parse, so the check prevents destroying a banner that was never made.
     */
    private void destroyBanner() {
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
    }

    /**
     * Asks the server for the distance to the opponent, shows it in a dialog and updates the
     * status bar. The dialog's button offers a location request when the distance is unknown and
     * the user's own ids is not in location_list, or when no own coordinates are stored. The
     * progress dialog turned on before enqueue is turned off first thing in both callbacks.
     */
    private void requestLocationDistance() {
        if(!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx).create(RetrofitService.class);
        Call<JSONObject> networkCall = service.postWithAuth("getLocationDistanceInfo.json", makeDistanceParams());

        ApplicationClass.getInstance().progressON(this, "", true);

        networkCall.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" +t.getMessage());
                SToast.show(ctx, getString(R.string.COM_001), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
                ApplicationClass.getInstance().progressOFF();
                JSONObject jsonData = response.body();

                if (null == jsonData) {
                    SToast.show(ctx, getString(R.string.ACT_DTD_006), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject result = jsonData.optJSONObject("result");

                if (null == result) {
                    SToast.show(ctx, getString(R.string.ACT_DTD_006), Toast.LENGTH_SHORT);
                    return;
                }

                String distanceUnitStr;

                double distanceM = result.optDouble("distance_m", -1.0d);

                boolean isActiveLocationBtn = false;

                // A distance of -1 means the server had none. Example: location_list
                // [{ids:5},{ids:42}] with own ids 42 turns the button off, since the server
                // already has the user's location; own ids 8 or an absent list keeps it on. In
                // this branch the text is DLG_DIS_003 instead of a formatted distance.
                if (distanceM == -1) {
                    JSONArray locationListArray = result.optJSONArray("location_list");

                    if (locationListArray == null) {
                        isActiveLocationBtn = true;
                    } else {
                        int myIDS = StoreIDS.get(ctx, -1);

                        isActiveLocationBtn = true;

                        for (int i = 0; i < locationListArray.length(); i++) {
                            JSONObject location = locationListArray.optJSONObject(i);

                            if (myIDS == location.optInt("ids")) {
                                isActiveLocationBtn = false;
                            }
                        }
                    }

                    distanceUnitStr = getString(R.string.DLG_DIS_003);
                } else {
                    // With a known distance such as 1234.5, the text comes from
                    // LocationUtil.distanceText and the button stays off unless the check below
                    // turns it on.
                    distanceUnitStr = LocationUtil.distanceText(ctx, false, distanceM);
                }

                double myLat = PrefLocation.readDouble(ctx, "nstrtndvrofcnkbpmrpsioqxsnf", -1d);
                double myLong  = PrefLocation.readDouble(ctx, "robfcffrsyhlhiqpkpclwvhijtd", -1d);

                // Without a stored location of our own, always offer to request it
                if (myLat == -1d || myLong == -1d) {
                    isActiveLocationBtn = true;
                }

                // A final copy is needed because the dismiss listener, an anonymous class, reads
                // the flag after this method has returned.
                final boolean enableLocationBtn = isActiveLocationBtn;

                HkDialog hkDialog = new HkDialog();
                // The click listener only dismisses the dialog; the real action is taken in the
                // dismiss listener from the selected button type, so the location request only
                // happens for POSITIVE and only when the button was enabled.
                hkDialog.showDialog(ctx, true, getString(R.string.DLG_DIS_001), distanceUnitStr, isActiveLocationBtn ? getString(R.string.DLG_DIS_006) : getString(R.string.COM_054), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                        dialog.dismiss();
                    }
                }, null, null, null, null, new HkDialogOnDismissListener() {
                    @Override
                    protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType selectedType) {
                        switch (selectedType) {
                            case POSITIVE:
                                if (enableLocationBtn) {
                                    ApplicationClass.getInstance().requestCurLocationInfo(true, ReadDetailActivity.this, permissionLauncher, locationRequestCode);
                                }
                                break;
                            default:
                        }
                    }
                });

                // The status bar is updated with the same distance straight away, while the dialog
                // is still open.
                updateDistanceView(distanceM);
            }
        });
    }

    /**
     * Fetches both users' extra info without any progress indicator. It updates the photo states,
     * the opponent's photo URL, auth count and stop flag, then redraws the profile icon, the top
     * status and the distance from the same response. Both a missing result and a missing
     * user_ex_list end with a toast and leave the fields unchanged.
     */
    private void refreshUserInfo() {
        if(!UbigUtil.isConnectedNetwork(ctx, false)) {
            return;
        }

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx).create(RetrofitService.class);
        Call<JSONObject> networkCall = service.postWithAuth("getMyAndOppUserInfo.json", makeUserInfoParams());

        networkCall.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                CLog.d("network error reason:" +t.getMessage());
                SToast.show(ctx, getString(R.string.COM_001), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject jsonData = response.body();

                if(null == jsonData) {
                    SToast.show(ctx, getString(R.string.ACT_DTD_006), Toast.LENGTH_SHORT);
                } else {
                    JSONObject result = jsonData.optJSONObject("result");

                    if (null == result || null == result.optJSONArray("user_ex_list")) {
                        SToast.show(ctx, getString(R.string.ACT_DTD_004), Toast.LENGTH_SHORT);
                        return;
                    }

                    int myIds = StoreIDS.get(ctx, -1);
                    int oppIds = mstData.optInt("opponent_ids", -1);

                    JSONArray userExList = result.optJSONArray("user_ex_list");
                    JSONObject userExInfo;

                    for (int i = 0; i < userExList.length(); i++) {
                        userExInfo = userExList.optJSONObject(i);

                        // Each list entry is matched against the user first and the opponent
                        // second, so an entry fills at most one side; entries matching neither are
                        // skipped.
                        if (myIds == userExInfo.optInt("ids", -1)) {
                            myPhotoState = userExInfo.optString("photo_state", "C");

                            // When overlap_auth is true, two StoreM values are overwritten; the
                            // int set to 0 here is the same one updateTopStatus reads further
                            // below, so the status shown reflects the reset.
                            if (userExInfo.optBoolean("overlap_auth", false)) {
                                StoreM.putBoolean(ctx, "zczgjsitzkuewxhyzjuiimrasks", true);
                                StoreM.putInt(ctx, "lxlcjppbxrgzjgyouseiuowffey", 0);
                            }

                        } else if (oppIds == userExInfo.optInt("ids", -1)) {
                            oppPhotoState = userExInfo.optString("photo_state", "C");
                            oppPhotoUrl = UbigUtil.getProfileImgUrl(userExInfo.optString("photo", ""));
                            oppAuthNum = userExInfo.optInt("auth_num", 0);
                            isOppForeverStop = userExInfo.optBoolean("forever_stop", false);

                            if (isOppForeverStop) {
                                UbigUtil.infoDialog(ctx, getString(R.string.DLG_AGL_MSG_011));
                            }
                        }
                    }

                    // If the opponent was missing from the list and no earlier load set the count,
                    // the -1 becomes 0, so updateTopStatus shows the "reject" state instead of the
                    // blank state reserved for values below 0.
                    if (oppAuthNum == -1) {
                        oppAuthNum = 0;
                    }

                    // Decision table for the profile icon: user A and opponent A with midx >= 5
                    // loads the photo and tags 10; both A with midx below 5 shows REF_REGATE_PHOTO
                    // and tags 20; user A with opponent not A shows the status view with its
                    // current text and tags 10; user not A shows the register-photo icon, hides
                    // the status view and tags 10.
                    if ("A".equals(myPhotoState)) {
                        viewBinder.id(R.id.read_detail_register_my_photo_request_icon_view).gone();

                        if ("A".equals(oppPhotoState)) {
                            if (mstData.optInt("midx", -1) >= authThreshold) {
                                viewBinder.id(R.id.read_detail_opp_auth_status_v).gone();

                                // The view found by this numeric id is cast to a ProgressBar and
                                // used as the loading indicator: shown before the load and hidden
                                // in both Picasso callbacks.
                                final ProgressBar progressBar = (ProgressBar) findViewById(2131296913);

                                progressBar.setVisibility(View.VISIBLE);

                                PicassoUtil.getPicasso(ctx)
                                        .load(oppPhotoUrl)
                                        .placeholder(R.drawable.icon_default_person)
                                        .error(R.drawable.icon_default_man)
                                        .into(viewBinder.id(R.id.site_profile_icon_iv).getImageView(), new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // On a failed load the status view comes back with
                                                // TOP_STATUS_MSG_011; since the status view is then
                                                // visible, the profile icon's click handler will not
                                                // open the zoom view.
                                                progressBar.setVisibility(View.GONE);
                                                viewBinder.id(R.id.read_detail_opp_auth_status_v).visible();
                                                viewBinder.id(R.id.read_detail_opp_auth_status_v).text(getString(R.string.TOP_STATUS_MSG_011));
                                            }
                                        });

                                // The tag is set to 10 at once, before Picasso reports back, so
                                // the location menu no longer triggers a refresh even if this load
                                // fails.
                                viewBinder.id(R.id.site_profile_icon_iv).tag(photoPositionTen);
                            } else {
                                viewBinder.id(R.id.read_detail_opp_auth_status_v).visible();
                                viewBinder.id(R.id.read_detail_opp_auth_status_v).text(getString(R.string.REF_REGATE_PHOTO));

                                viewBinder.id(R.id.site_profile_icon_iv).tag(photoAuthOffset);
                            }
                        } else {
                            viewBinder.id(R.id.read_detail_opp_auth_status_v).visible();
                            viewBinder.id(R.id.site_profile_icon_iv).tag(photoPositionTen);
                        }

                    } else {
                        viewBinder.id(R.id.read_detail_register_my_photo_request_icon_view).visible();
                        viewBinder.id(R.id.read_detail_opp_auth_status_v).gone();

                        viewBinder.id(R.id.site_profile_icon_iv).tag(photoPositionTen);
                    }

                    // Reads the stored int only after the loop, so a reset to 0 from overlap_auth
                    // in this same response is already applied.
                    updateTopStatus(StoreM.getInt(ctx, "lxlcjppbxrgzjgyouseiuowffey", 0), oppAuthNum);

                    double distanceM = result.optDouble("distance_m", -1.0d);
                    updateDistanceView(distanceM);
                }

            }
        });
    }

    /**
     * Chooses text, icon and colour for the top auth status in priority order: ad message, manager
     * message, then the user's and the opponent's auth counts. Example: (1, 3) gives
     * TOP_STATUS_MSG_009 in the primary colour; (1, 0) gives the reject text in the error colour;
     * (1, -1) gives empty text and no icon; (0, anything) gives the TOP_STATUS_MSG_007 warning.
     * onCreate passes (1, 1) for ad and manager messages, which the first two branches override
     * anyway.
     */
    private void updateTopStatus(int myAuthUp, int oppAuthUp) {
        String authStr;
        int authImg;
        int authColor;

        final boolean isTopAdMsg = isTopAdMsg();
        final boolean isTopManagerMsg = isTopManagerMsg();

        if (isTopAdMsg) {
            authColor = ColorUtil.getColorPrimary(this);
            authStr = getString(R.string.top_title);
            authImg = R.drawable.msg_top_status_ok;
        } else {
            if (isTopManagerMsg) {
                authColor = ColorUtil.getColorPrimary(this);
                authStr = getString(R.string.top_title_manager_message);
                authImg = R.drawable.msg_top_status_ok;
            } else {
                if (myAuthUp > 0) {
                    if (oppAuthUp > 0) {
                        authColor = ColorUtil.getColorPrimary(this);
                        authStr = getString(R.string.TOP_STATUS_MSG_009);
                        authImg = R.drawable.msg_top_status_ok;
                    } else if (oppAuthUp == 0) {
                        authColor = UbigUtil.getColor(ctx, R.color.status_bar_error_color);
                        authStr = getString(R.string.reject_opponent_top_msg);
                        authImg = R.drawable.msg_top_status_no_oa;
                    } else {
                        authStr = "";
                        authColor = UbigUtil.getColor(ctx, R.color.status_bar_error_color);
                        authImg = -1;
                    }
                } else {
                    authColor = UbigUtil.getColor(ctx, R.color.status_bar_alert_color);
                    authStr = getString(R.string.TOP_STATUS_MSG_007);
                    authImg = R.drawable.msg_top_status_warn;
                }
            }
        }

        // -1 is the "no icon" marker from the branch above and clears the image. The empty text
        // set in that case makes the auth button in mOnClick return without doing anything.
        if (authImg != -1) {
            viewBinder.id(R.id.read_detail_top_auth_status_icon_img_v).image(authImg);
            UbigUtil.setVectorImageColor(viewBinder.id(R.id.read_detail_top_auth_status_icon_img_v).getImageView(), authColor);
        } else {
            viewBinder.id(R.id.read_detail_top_auth_status_icon_img_v).image("");
        }

        viewBinder.id(R.id.read_detail_top_auth_status_tv).text(authStr);
        viewBinder.id(R.id.read_detail_top_auth_status_tv).textColor(authColor);
    }

    /**
     * Example: distanceM 850.0 on an ordinary message shows LocationUtil's text in the primary
     * colour with the location icon. -1, or any ad or manager message, shows DIS_DISABLED_STR in
     * the error colour with the disabled icon, whatever the distance.
     */
    private void updateDistanceView(double distanceM) {
        String distanceUnitStr;
        int distanceColor;
        int distanceImg;

        if (distanceM == -1 || isTopAdMsg() || isTopManagerMsg()) {
            distanceColor = UbigUtil.getColor(ctx, R.color.status_bar_error_color);
            distanceUnitStr = getString(R.string.DIS_DISABLED_STR);

            distanceImg = R.drawable.location_disabled;
        } else {
            distanceColor = ColorUtil.getColorPrimary(this);
            distanceUnitStr = LocationUtil.distanceText(ctx, false, distanceM);

            distanceImg = R.drawable.location_me_20dp_basic;
        }

        viewBinder.id(R.id.read_detail_distance_status_icon_img_v).image(distanceImg);
        UbigUtil.setVectorImageColor(viewBinder.id(R.id.read_detail_distance_status_icon_img_v).getImageView(), distanceColor);

        viewBinder.id(R.id.read_detail_distance_status_tv).text(distanceUnitStr).textColor(distanceColor);
    }

    /**
     * Adds the opponent's ids (-1 when mstData lacks it) and the stored country code to the common
     * parameters from COMDATA.getComParam.
     */
    private Map makeDistanceParams() {
        Map<String, Object> params = COMDATA.getComParam(ctx);

        final String strCountryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc",  "");
        int opp_sb_ids = mstData.optInt("opponent_ids", -1);

        params.put("opp_ids", opp_sb_ids);
        params.put("country_code", strCountryCode);

        return params;
    }

    /**
     * Same parameters as makeDistanceParams plus a fixed "market" value.
     */
    private Map makeUserInfoParams() {
        Map<String, Object> params = COMDATA.getComParam(ctx);

        final String strCountryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc",  "");
        int opp_sb_ids = mstData.optInt("opponent_ids", -1);

        params.put("opp_ids", opp_sb_ids);
        params.put("country_code", strCountryCode);
        params.put("market", "google");

        return params;
    }

    /**
     * Asks the server whether the call may start and, if so, dials it. Every exit turns off the
     * progress dialog started in startCall: the offline return, both callbacks at their start. The
     * order of checks is: no body, no result, SUCCESS false with a reason-specific dialog, then
     * point checks for paid calls, and finally the stored values and CallService.dial.
     */
    private void checkCallInfoAndDial(final CallType callType, String oppOId, final String msgNo, int midx, String userInfo) {
        if (!UbigUtil.isConnectedNetwork(ctx, false)) {
            ApplicationClass.getInstance().progressOFF();
            return;
        }

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx).create(RetrofitService.class);
        Call<JSONObject> networkCall = service.postWithAuth("checkCallInfoBeforeCall.json", makeCallParams(callType, oppOId, msgNo, midx, userInfo));

        networkCall.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.COM_001), Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ApplicationClass.getInstance().progressOFF();
                JSONObject jsonData = response.body();

                if (null == jsonData) {
                    SToast.show(ctx, getString(R.string.ACT_DTD_006), Toast.LENGTH_SHORT);
                    return;
                }

                String callName = callType.getLocalizationName(ctx);
                JSONObject result = jsonData.optJSONObject("result");

                if (null == result) {
                    SToast.show(ctx, getString(R.string.ACT_DTD_004), Toast.LENGTH_SHORT);
                    return;
                }

                // The reason flags are tried in a fixed order; if neither INVALID_VC_MSG nor
                // NONE_OPP_SB_ID is set, the generic ACT_LOGIN_002 text is shown.
                if (!result.optBoolean("SUCCESS", false)) {
                    if (result.optBoolean("INVALID_VC_MSG", false)) {
                        UbigUtil.infoDialog(ctx, getString(2131886233, callName));
                    } else if (result.optBoolean("NONE_OPP_SB_ID", false)) {
                        UbigUtil.infoDialog(ctx, getString(2131886230, callName));
                    } else {
                        UbigUtil.infoDialog(ctx, getString(R.string.ACT_LOGIN_002, callName));
                    }
                    return;
                }

                boolean isFreeCall = result.optBoolean("APPLY_VC_FREE_S", false);

                // Points are only checked when the call is not free
                if (!isFreeCall) {
                    // A point flag only blocks the call when the server includes it and it is
                    // false; an absent key lets the call continue. When the user's points are
                    // short, the charging screen opens as well; when the opponent's are short,
                    // only a toast is shown.
                    if (result.has("ENOUGH_MY_POINT_BY_VC") && !result.optBoolean("ENOUGH_MY_POINT_BY_VC", false)) {
                        SToast.show(ctx, getString(2131887104, callName), Toast.LENGTH_SHORT);

                        Intent intent = new Intent();
                        intent.setClass(ctx, ChargingActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if (result.has("ENOUGH_OPP_POINT_BY_VC") && !result.optBoolean("ENOUGH_OPP_POINT_BY_VC", false)) {
                        SToast.show(ctx, getString(2131887105, callName), Toast.LENGTH_SHORT);
                        return;
                    }
                }

                String oppSbId = result.optString("opp_sb_id", "");
                int syncPoint = result.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                // The server's point balance (0 when absent) is stored before dialing, whether or
                // not the call is free.
                PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", syncPoint);

                boolean isVideoCall = callType == CallType.VIDEO;

                PrefSendbird.writeInteger(ctx, "atmjkwaqdmiaakpwhsovmappzcn", result.optInt("my_gender", -1));
                PrefSendbird.writeInteger(ctx, "qcswgwebgrhhanalewxicpkqsee", result.optInt("opp_gender", -1));

                // Both genders are written to PrefSendbird just before this point, and dial
                // receives the server's opponent id (empty when absent) together with the
                // free-call flag.
                CallService.dial(ctx, oppSbId, msgNo, isFreeCall, isVideoCall);
            }
        });
    }

    /**
     * Sends the call type's int value with the message and caller details, plus the point amounts
     * chosen by type: VIDEO sends point 330 and point_ps 30, VOICE sends 220 and 20, and any other
     * type sends -1 for both.
     */
    private Map makeCallParams(CallType callType, String oppOId, String msgNo, int midx, String userInfo) {
        Map<String, Object> params = COMDATA.getComParam(ctx);
        params.put("call_type", callType.getValue());
        params.put("opp_o_id", oppOId);
        params.put("msg_no", msgNo);
        params.put("midx", midx);
        params.put("user_info", userInfo);

        int point;
        int pointPerSecond;

        switch (callType) {
            case VIDEO:
                point = 330;
                pointPerSecond = 30;
                break;
            case VOICE:
                point = 220;
                pointPerSecond = 20;
                break;
            default:
                point = -1;
                pointPerSecond = -1;
                break;
        }

        params.put("point", point);
        params.put("point_ps", pointPerSecond);

        return params;
    }

    /**
     * Calls the base class's two-argument onCreate instead of the standard one, which is why the
     * missing-super lint warning is suppressed. requestWindowFeature comes first because Android
     * only accepts window features before the content view is set.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState, this);

        setContentView(R.layout.ubg_act_detail);

        viewBinder = new AQuery(this);

        final SharedPreferences sp = PrefTheme.getPreferences(ctx);

        sp.getString("jtznwswrjcsaarsticnuxhtudqq", "");

        int bgImgRes = -1;

        // A stored value of 201 or 101 selects one of two chat backgrounds; anything else,
        // including the -1 default for a missing value, uses the with_you drawable.
        switch (sp.getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1)) {
            case 201:
                bgImgRes = R.drawable.ch_bg_img01;
                break;
            case 101:
                bgImgRes = R.drawable.ch_bg_img00;
                break;
            default:
                bgImgRes = R.drawable.with_you;
        }

        manager = ((ApplicationClass)getApplication()).isManager();

        if(ApplicationClass.getInstance().isActiveAuthFunction()) {
            viewBinder.id(R.id.read_detail_profile_card_auth_btn).visible();
        } else {
            viewBinder.id(R.id.read_detail_profile_card_auth_btn).gone();
        }

        // The ImageView is never added to the layout; it only serves as Picasso's target so the
        // loaded drawable can be set as the window background on success. A failed load leaves the
        // current background.
        ImageView imageView = new ImageView(ctx);
        PicassoUtil.getPicassoForOtherHosts(imageView.getContext())
                .load(bgImgRes)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        getWindow().setBackgroundDrawable(imageView.getDrawable());
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        try {
            // Saved state takes precedence over the intent, so after recreation the latest mstData
            // (for example a midx changed by reloadFragment) is used instead of the launch extra.
            // The intent path needs "data" to be a JSON object string.
            if (savedInstanceState != null) {
                ReadDetailSerializable saveData = (ReadDetailSerializable) savedInstanceState.getSerializable("save_data");

                mstDataChange = saveData.isMstDataChange();
                mstData = saveData.getMstData();
                myPhotoState = saveData.getMyPhotoState();
                oppPhotoState = saveData.getOppPhotoState();
                oppPhotoUrl = saveData.getOppPhotoUrl();
                oppAuthNum = saveData.getOppAuthNum();
                isOppForeverStop = saveData.isOppForeverStop();
            } else {
                Intent intent = getIntent();
                mstData = new JSONObject(intent.getStringExtra("data"));
            }
        }  catch (JSONException e) {
            // On a parse failure the caller is told that data changed; finish() is started from a
            // separate thread and onCreate returns before any view setup, drawer or banner.
            SToast.show(this, getString(R.string.ACT_RPR_005), 0);
            mstDataChange = true;

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

            t.start();
            return;
        }

        // A saved bundle can hold a null mstData; the screen then closes the same way, and
        // destroyBanner's null check covers the banner that was never created.
        if (mstData == null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

            t.start();
            return;
        }

        String topTitle = "";

        // Ad and manager messages get a fixed title, a forced status and a disabled distance, and
        // never call refreshUserInfo. Ordinary messages build the title from both sides' fields
        // (-10 when to_ids is missing) and then start the refresh that fills the status bar.
        if (isTopAdMsg()) {
            topTitle = ctx.getString(R.string.top_title);

            updateTopStatus(1, 1);

            updateDistanceView(-1);
        } else if (isTopManagerMsg()) {
            topTitle = ctx.getString(R.string.top_title_manager_message);

            updateTopStatus(1, 1);

            updateDistanceView(-1);
        } else {
            String fav_type = mstData.optString("fav_type", "");
            topTitle = UbigUtil.getOpponentInfo(this,
                    fav_type,
                    mstData.optInt("to_ids", -10),
                    mstData.optInt("t_gender", -1),
                    mstData.optInt("t_age", -1),
                    mstData.optInt("f_gender", -1),
                    mstData.optInt("f_age", -1),
                    mstData.optString("t_local", ""),
                    mstData.optString("f_local", ""));

            refreshUserInfo();
        }

        initToolbarWithHomeIcon(topTitle, R.drawable.icon_person_new_48);

        // Managers can tap the title to see and copy the opponent's ids
        if (isManager()) {
            TextView toolbar = findViewById(R.id.toolbar_title_view);

            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HkDialog hkDialog = new HkDialog();
                    // The opponent_ids shown and copied come from mstData and read -1 when the
                    // field is missing.
                    hkDialog.showDialog(ctx, true, null, "" + mstData.optInt("opponent_ids", -1), getString(R.string.COM_054), new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                            dialog.dismiss();
                        }
                    }, null, null, "Copy", new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                            UbigUtil.copyClipboard(ctx, "" + mstData.optInt("opponent_ids", -1));
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

        // The menu handler, onKeyDown and the drawer listeners all use this field, so it must be
        // set before setupDrawerListener below.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        NavigationView navigationView = findViewById(R.id.ubig_navigation);

        if (navigationView != null) {
            setupNavigation(navigationView);
        }

        // The icon is looked up inside the drawer; it shows an image from the theme preferences,
        // or the default person drawable when that string is empty. refreshUserInfo later loads
        // the opponent's photo into the same id and stores its tag there.
        ImageView navProfileIcon = drawerLayout.findViewById(R.id.site_profile_icon_iv);
        String profileImg = sp.getString("pzzcjaohyiyihwrtthjkhonyxkf", "");

        if ("".equals(profileImg)) {
            navProfileIcon.setImageResource(R.drawable.icon_default_person);
        } else {
            AQuery helper = viewBinder.id(navProfileIcon);
            helper.image(profileImg, true, true);
        }

        setupDrawerListener();

        initAD();

        // Tapping the register-photo icon, which refreshUserInfo shows only when the user's photo
        // state is not "A", offers to open ProfileActivity in MODIFY mode.
        findViewById(R.id.read_detail_register_my_photo_request_icon_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HkDialog dialog = new HkDialog();
                dialog.showDialog(ctx, true, getString(R.string.site_register_my_profile_title), getString(R.string.request_authentication_message), getString(R.string.authentication_register_act_title), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, ProfileActivity.class);
                        intent.putExtra(ProfileActivity.INTENT_KEY_MODE_E, ProfileActivity.MODE.MODIFY);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                }, getString(R.string.site_cancel), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Zoom opens only while the status view is hidden and both photo states are "A", which in
        // refreshUserInfo is only the case where the opponent's photo was loaded; a failed load
        // makes the status view visible again and blocks the zoom.
        View myProfileGrp = findViewById(R.id.site_profile_icon_iv);

        myProfileGrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.read_detail_opp_auth_status_v).getVisibility() != View.VISIBLE) {
                    if ("A".equals(myPhotoState) && "A".equals(oppPhotoState)) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, ImageZoomActivity.class);
                        intent.putExtra("url", oppPhotoUrl);
                        intent.putExtra("use_top", true);
                        cStartActivity(intent);
                    }
                }
            }
        });

        // On recreation the fragment manager restores the tagged fragment itself, so adding it
        // again would create a second instance.
        if (savedInstanceState == null) {
            showDefaultFragment();
        }

    }

    /**
     * Adds the call item and the location/drawer item under the same ids that
     * onOptionsItemSelected switches on, in order 0 and 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.FIRST, callMsgCode, 0, getString(R.string.MNU_DTD_011, getString(R.string.top_title)))
                .setIcon(R.drawable.call_41920_menu)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.FIRST, locationRequestCode, 1, getString(R.string.MNU_DTD_014))
                .setIcon(R.drawable.location_black_menu)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * While the right drawer is open the window gets FLAG_SECURE and the fragment is asked to hide
     * the keyboard; closing the drawer clears the flag. API levels below O take the legacy method,
     * whose listener body is identical, so any change must be made in both.
     */
    private void setupDrawerListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    ReadDetailFragment fragment = (ReadDetailFragment)getSupportFragmentManager().findFragmentByTag(fragmentTag);
                    if (fragment != null) {
                        fragment.setHideKeyboard();
                    }
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        } else {
            setupDrawerListenerLegacy();
        }
    }

    /**
     * Uses the older setDrawerListener call, which replaces any listener set before instead of
     * adding one.
     */
    private void setupDrawerListenerLegacy() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                ReadDetailFragment fragment = (ReadDetailFragment)getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (fragment != null) {
                    fragment.setHideKeyboard();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Back with the right drawer open is swallowed in both cases: if an HkDialog is showing
     * nothing else happens, otherwise the drawers close. Neither path reaches super, so the
     * activity stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

            if(HkDialog.isShowedDialog(ReadDetailActivity.this)) {
                return false;
            }

            drawerLayout.closeDrawers();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The new intent is not stored or parsed, so mstData keeps the thread that onCreate loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Blocks the opponent of this message. It needs opponent_ids, to_ids and msg_no, and returns
     * silently when any is missing. The opponent's age, local and gender are sent with the block;
     * on success the message is deleted, and deleteMessage closes the screen when that works.
     */
    private void blockUser() {
        if(!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        int opp_ids = mstData.optInt("opponent_ids", -1);

        int to_ids = mstData.optInt("to_ids", -1);

        int opp_age;
        String opp_local;
        int opp_gender;

        String _msg_no = mstData.optString("msg_no", "");

        if (opp_ids == -1 || to_ids == -1 || "".equals(_msg_no)) {
            return;
        }

        // The opponent is the receiver side ("t_") when its ids equal to_ids
        if(opp_ids == to_ids) {
            opp_age = mstData.optInt("t_age", -1);
            opp_local = mstData.optString("t_local", "");
            opp_gender = mstData.optInt("t_gender", -1);
        } else {
            opp_age = mstData.optInt("f_age", -1);
            opp_local = mstData.optString("f_local", "");
            opp_gender = mstData.optInt("f_gender", -1);
        }

        RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx).create(RetrofitService.class);
        Call<JSONObject> networkCall = service.postWithAuth("blockUserByMsg.json", makeBlockUserParams(_msg_no, opp_ids, opp_age, opp_local, opp_gender));

        // The progress bar shown here is hidden first thing in both callbacks.
        final ProgressBar progressBar = (ProgressBar) viewBinder.id(R.id.progress_sp).getView();
        RetrofitUtil.showProgressBar(progressBar);
        networkCall.enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
                RetrofitUtil.hideProgressBar(progressBar);
                CLog.d("network error reason:" +t.getMessage());
                SToast.show(ctx, getString(R.string.COM_001), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar(progressBar);
                JSONObject jsonData = response.body();

                if(null == jsonData) {
                    SToast.show(ctx, getString(R.string.ACT_DTD_006), Toast.LENGTH_SHORT);
                } else {
                    JSONObject result = jsonData.optJSONObject("result");

                    if (null == result) {
                        SToast.show(ctx, getString(R.string.ACT_DTD_004), Toast.LENGTH_SHORT);
                    } else {
                        boolean success = result.optBoolean("SUCCESS", false);
                        if(success){
                            // 차단 성공. 메시지를 삭제한다.
                            if (!"".equals(mstData.optString("msg_no", ""))) {
                                deleteMessage();
                                SToast.show(ctx, getString(R.string.success_of_blockuser), Toast.LENGTH_LONG);
                            }
                        } else {
                            // Only the MAX_BLOCK reason gets a dialog, offering the block list or
                            // premium info; every other failure shows a toast.
                            if ("MAX_BLOCK".equals(result.optString("REASON", ""))) {

                                HkDialog dialog = new HkDialog();
                                dialog.showDialog(ctx, true, null, getString(R.string.DLG_ATI_013), getString(R.string.read_detail_act_007), new HkDialogOnClickListener() {
                                    @Override
                                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                        Intent intent = new Intent();
                                        intent.setClass(ctx, BlockUserActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }, null, null, getString(R.string.CHARGING_ACT_CHARGING), new HkDialogOnClickListener() {
                                    @Override
                                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                        showPremiumInfoDialog();
                                        dialog.dismiss();
                                    }
                                });
                            } else {

                                SToast.show(ctx, getString(R.string.success_of_blockuser002), Toast.LENGTH_LONG);
                            }

                        }
                    }
                }

            }
        });
    }

    /**
     * Maps the opponent's data onto the blocked_* keys the server expects, with msg_no added to
     * the common parameters.
     */
    private Map makeBlockUserParams(String msg_no, int opp_ids, int opp_age, String opp_local, int opp_gender) {
        Map<String, Object> params = COMDATA.getComParam(ctx);
        params.put("blocked_ids", opp_ids);
        params.put("blocked_age", opp_age);
        params.put("blocked_local", opp_local);
        params.put("blocked_gender", opp_gender);
        params.put("msg_no", msg_no);

        return params;
    }

    /**
     * Puts the fixed banner drawable into ad_view, shows the view with the numeric id, and starts
     * the IronSource banner. The banner listener hides that view again on load and shows it on
     * failure.
     */
    public void initAD() {
        viewBinder.id(2131296716).visible();

        DeviceInfo.getDeviceMainLanguage(ctx);

        ImageView adImgView = findViewById(R.id.ad_view);
        adImgView.setImageResource(R.drawable.banner_968_ch);

        initBannerAd();
    }

    /**
     * Creates a BANNER-size IronSource banner and inserts it at index 0 of ub_ad_banner_layout,
     * full width and wrap-content height, then loads it for the "ReadDetailBanner" placement. The
     * field keeps the banner so finish() can destroy it.
     */
    private void initBannerAd() {
        viewBinder.id(R.id.ub_ad_banner_layout).visible();
        viewBinder.id(2131296371).gone();

        FrameLayout adView = findViewById(R.id.ub_ad_banner_layout);
        bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adView.addView(bannerLayout, 0, layoutParams);

        bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                viewBinder.id(2131296716).gone();
                CLog.d("IronSource - onBannerAdLoaded");
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                CLog.d("IronSource - onBannerAdLoadFailed:" + error.getErrorMessage());
                // A failed load removes every child of the container, including the banner itself,
                // so nothing empty stays on screen.
                adView.removeAllViews();
                viewBinder.id(2131296716).visible();
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                CLog.d("IronSource - onAdClicked");
            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {
                CLog.d("IronSource - onAdScreenPresented");
            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {
                CLog.d("IronSource - onAdScreenDismissed");
            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {
                CLog.d("IronSource - onAdLeftApplication");
            }
        });

        IronSource.loadBanner(bannerLayout, "ReadDetailBanner");
    }

    /**
     * Handles the profile-card buttons. Repeated touches are dropped when UbigUtil.overlapTouch()
     * returns true, and every case except delete refuses both top ad and manager messages; delete
     * refuses only top ad messages, so manager messages can still be deleted.
     */
    public void mOnClick(View v) {
        if(UbigUtil.overlapTouch()) {
            return;
        }

        switch (v.getId()) {
            case R.id.read_detail_profile_card_report_btn:
                if (isTopAdMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title), getString(R.string.top_ad_message));
                    return;
                }

                if (isTopManagerMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title_manager_message), getString(R.string.top_ad_message));
                    return;
                }

                // A permanently stopped opponent cannot be reported; this flag is set by
                // refreshUserInfo.
                if (isOppForeverStop) {
                    UbigUtil.infoDialog(ctx, getString(R.string.DLG_AGL_MSG_011));
                    return;
                }

                // Passes the message type, the opponent's ids, msg_no and country code; the result
                // comes back through reportLauncher, which blocks the user on RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("msg_type", mstData.optString("fav_type", ""));
                intent.putExtra("reported_ids", mstData.optInt("opponent_ids", -1));
                intent.putExtra("msg_no", mstData.optString("msg_no", ""));
                intent.putExtra("country_code", mstData.optString("country_code", ""));

                intent.setClass(ctx, ReportRequestActivity.class);

                cStartActivity(intent, reportLauncher);
                break;
            case R.id.read_detail_profile_card_block_btn:
                if (isTopAdMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title), getString(R.string.top_ad_message));
                    return;
                }

                if (isTopManagerMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title_manager_message), getString(R.string.top_ad_message));
                    return;
                }

                // Both buttons only dismiss; blocking happens in the dismiss listener and only
                // when the POSITIVE button was chosen.
                HkDialog dialog = new HkDialog();
                dialog.showDialog(ctx, true, null, getString(R.string.DLG_ATI_011), getString(R.string.DLG_ATI_012), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                        dialog.dismiss();
                    }
                }, getString(R.string.site_ok), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                        dialog.dismiss();
                    }
                }, null, null, new HkDialogOnDismissListener() {
                    @Override
                    protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType selectedType) {
                        switch (selectedType) {
                            case POSITIVE:
                                blockUser();
                                break;
                        }
                    }
                });
                break;
            case R.id.read_detail_profile_card_distance_btn:
                if (isTopAdMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title), getString(R.string.top_ad_message));
                    return;
                }

                if (isTopManagerMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title_manager_message), getString(R.string.top_ad_message));
                    return;
                }

                // Empty text means nothing has written the distance status yet, for example before
                // the first refreshUserInfo response, and the tap is then ignored.
                String distanceStr = viewBinder.id(R.id.read_detail_distance_status_tv).getText().toString();

                if ("".equals(distanceStr)) {
                    return;
                }

                requestLocationDistance();
                break;
            case R.id.read_detail_profile_card_auth_btn:
                if (isTopAdMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title), getString(R.string.top_ad_message));
                    return;
                }

                if (isTopManagerMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title_manager_message), getString(R.string.top_ad_message));
                    return;
                }

                // The status text is empty before any status update and in updateTopStatus's
                // branch for a negative opponent count; the tap is ignored in both cases.
                String authStr = viewBinder.id(R.id.read_detail_top_auth_status_tv).getText().toString();

                if ("".equals(authStr)) {
                    return;
                }

                int myAuthUp = StoreM.getInt(ctx, "lxlcjppbxrgzjgyouseiuowffey", 0);
                // With a positive stored auth value an info dialog shows the state given by
                // oppAuthNum; with 0 a dialog offers AuthCenterActivity through authLauncher; a
                // negative stored value does nothing.
                if (myAuthUp > 0) {
                    if (oppAuthNum > 0) {
                        UbigUtil.infoDialog(ctx, getString(R.string.TOP_STATUS_MSG_001_T), getString(R.string.TOP_STATUS_MSG_009));
                    } else {
                        UbigUtil.infoDialog(ctx, getString(R.string.TOP_STATUS_MSG_001_T), getString(R.string.reject_opponent_top_msg));
                    }

                } else if (myAuthUp == 0){
                    HkDialog authDialog = new HkDialog();
                    authDialog.showDialog(ctx, true, getString(R.string.TOP_STATUS_MSG_001_T), getString(R.string.TOP_STATUS_MSG_003), getString(R.string.TOP_STATUS_MSG_001_T), new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                            Intent intent = new Intent();
                            intent.setClass(ctx, AuthCenterActivity.class);
                            cStartActivity(intent, authLauncher);

                            dialog.dismiss();
                        }
                    }, getString(R.string.site_ok), new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.read_detail_profile_card_delete_btn:
                if (isTopAdMsg()) {
                    UbigUtil.infoDialog(ctx, getString(R.string.top_title), getString(R.string.top_ad_message));
                    return;
                }

                HkDialog deleteDialog = new HkDialog();
                deleteDialog.showDialog(ctx, true, getString(R.string.MNU_DTD_012), getString(R.string.DLG_DTD_MSG_001), getString(R.string.MNU_DTD_012), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                        deleteMessage();

                        dialog.dismiss();
                    }
                }, getString(R.string.site_cancel), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
        }
    }

    /**
     * Deletes this message on the server by msg_no. Only a result that is present and has SUCCESS
     * false counts as failure; a missing result falls through to the success path, which sets both
     * change flags and calls finish() so the caller receives act_delete true.
     */
    private void deleteMessage() {
        if(!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        UbigUtil.comMsgDelete(ctx, new retrofit2.Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                CLog.d("network error reason:" +t.getMessage());
                SToast.show(ctx, getString(R.string.COM_001), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject jsonData = response.body();

                if(null == jsonData) {
                    SToast.show(ctx, getString(R.string.ACT_DTD_006), Toast.LENGTH_SHORT);
                } else {
                    JSONObject result = jsonData.optJSONObject("result");

                    if (null != result && !result.optBoolean("SUCCESS", false)) {
                        SToast.show(ctx, getString(R.string.ACT_DTD_006), Toast.LENGTH_SHORT);
                        return;
                    }

                    mstDataChange = true;
                    actDelete = true;
                    finish();
                }
            }
        }, mstData.optString("msg_no", ""));
    }

    private void setupNavigation(NavigationView navigationView) {

    }

    /**
     * Reuses the tagged fragment if the manager still holds one; a new fragment is created with
     * setRetainInstance(true) and placed into read_detail_msg_v.
     */
    private void showDefaultFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

        if(fragment == null) {
            fragment = new ReadDetailFragment();
            fragment.setRetainInstance(true);
        }

        replaceFragment(R.id.read_detail_msg_v, fragment, fragmentTag);
    }

    /**
     * The transaction is added to the back stack under the tag and committed asynchronously, so
     * findFragmentByTag may not see the fragment until the transaction has run.
     */
    private void replaceFragment(int id, Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(id, fragment, tag);

        fragmentTransaction.addToBackStack(tag);

        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The outer group's background is cleared after super.onDestroy(), and System.gc() then
        // asks the runtime to collect.
        UbigUtil.setBackground(findViewById(R.id.read_detail_outerest_group), null);

        System.gc();
    }
}
