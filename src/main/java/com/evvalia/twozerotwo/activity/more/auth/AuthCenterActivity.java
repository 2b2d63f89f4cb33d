/*
 * Shows an authentication status screen with a language-specific image carousel, fetches the
 * user's authentication state from the server, and leads the user through consent dialogs into a
 * phone authentication flow. fetchAuthInfo posts the request, stores authType and authSmsType,
 * switches the status text and the fl_overwrite button, and sets authInfoLoaded so a tap on that
 * button can open the consent dialog. Accepting both terms opens showAuthStartDialog, which starts
 * MobileIdentityAuthActivity or AuthCenterDtActivity through the two result launchers. Their
 * results reach requestSaveAuthInfo, which stores the full number before postSaveAuthInfo sends
 * it, and a successful save calls fetchAuthInfo again. Flags stored from these responses are later
 * read by showAuthStartDialog to refuse a duplicate or blocked authentication.
 */
package com.evvalia.twozerotwo.activity.more.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.google.firebase.auth.FirebaseAuth;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.more.auth.mobileIdentity.MobileIdentityAuthActivity;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnCheckedChangeListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.data.AuthSmsType;
import com.evvalia.twozerotwo.com.data.AuthType;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.com.data.LanguageCode;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.pref.PrefTempData;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthCenterActivity extends UbigNoActionBarActivity {
    /**
     * Set to this activity in onCreate; the save-response callbacks use it as the context for
     * their dialog and toast.
     */
    private Context hostActivity;

    /**
     * Assigned in onCreate from R.id.banner and configured there with the adapter and indicator.
     */
    Banner banner;
    /**
     * Created in onCreate; every progress bar and status update in this class goes through it, so
     * no network call may start before onCreate assigns it.
     */
    protected AQuery viewQuery;

    /**
     * Carousel images for any device language other than Korean or Japanese; onCreate picks one of
     * the three arrays by the device's main language code.
     */
    protected static final String[] defaultBannerUrls = {

            "https://i.imgur.com/iFFd7Pg.png",
            "https://i.imgur.com/PjfNlRB.png",
            "https://i.imgur.com/VLSLqqF.png",
            "https://i.imgur.com/hOjdKtF.png",
    };

    /**
     * Carousel images chosen when the device language matches LanguageCode.KOREAN.
     */
    protected static final String[] koreanBannerUrls = {

            "https://i.imgur.com/nitC6S2.png",
            "https://i.imgur.com/k3C9UFv.png",
            "https://i.imgur.com/JccJzEO.png",
            "https://i.imgur.com/KFiJC9d.png",
    };

    /**
     * Carousel images chosen when the device language matches LanguageCode.JAPANESE.
     */
    protected static final String[] japaneseBannerUrls = {

            "https://i.imgur.com/T5QiRXe.png",
            "https://i.imgur.com/0YV0siN.png",
            "https://i.imgur.com/1A97iFL.png",
            "https://i.imgur.com/4yxcC52.png",
    };

    /**
     * Becomes true only after a fetchAuthInfo response with a non-null "result" object has been
     * parsed; mOnClick ignores fl_overwrite taps until then, so the consent flow never runs on the
     * NONE default of authType. Nothing in this class sets it back to false.
     */
    boolean authInfoLoaded = false;


    /**
     * Starts as NONE and is replaced on each parsed fetchAuthInfo response; it chooses between the
     * mobile identity screen and the detail screen, and it is the type sent with the save request
     * after the detail screen returns.
     */
    private AuthType authType = AuthType.NONE;
    /**
     * Replaced on each parsed fetchAuthInfo response and passed to AuthCenterDtActivity as an
     * extra by startAuthCenterDt.
     */
    private AuthSmsType authSmsType = AuthSmsType.NONE;


    /**
     * Registered while the activity object is being constructed, before it starts, as
     * registerForActivityResult requires. It receives the result of MobileIdentityAuthActivity,
     * started from showAuthStartDialog or from the second button.
     */
    ActivityResultLauncher<Intent> mobileIdentityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Any result other than RESULT_OK, such as a cancel, is ignored and the screen stays
            // as it was.
            if (result.getResultCode() == Activity.RESULT_OK) {
                // 국내인증
                Intent intent = result.getData();
                String name = intent.getStringExtra("name");
                String no = intent.getStringExtra("no");
                String req_sms = intent.getStringExtra("req_sms");
                Bundle auth_info = intent.getBundleExtra("auth_info");

                // "Y" sends the user to the detail screen in direct auth-code mode, carrying
                // auth_info along; "N" saves at once; any other value, including null, does
                // nothing. In the "N" case the first character of no is dropped and "82" is used
                // as the country code, so "01012345678" is sent as country code "82" with number
                // "1012345678".
                if ("Y".equals(req_sms)) {
                    // 이 후 인증번호 받아서 인증
                    launchDirectAuthCode(auth_info);
                } else if ("N".equals(req_sms)) {
                    // 바로 저장하기 시도
                    requestSaveAuthInfo("82", no.substring(1), AuthType.MOBILE_IDENTITY_FOR_KR, AuthSmsType.NONE, auth_info);
                }
            }
        }
    });

    /**
     * Receives the result of AuthCenterDtActivity, started by startAuthCenterDt; a RESULT_OK
     * carrying a phone number leads to a save request.
     */
    ActivityResultLauncher<Intent> authDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                String countryPhoneCode = intent.getStringExtra("country_phone_code");
                String phoneNo = intent.getStringExtra("phone_no");
                // This local authSmsType hides the field of the same name; it comes from the
                // returned intent, with -1 passed to AuthSmsType.valueOf when the extra is absent.
                AuthSmsType authSmsType = AuthSmsType.valueOf(intent.getIntExtra("auth_sms_type", -1));

                // A save is sent only when both the country code and the number came back;
                // otherwise the result is dropped with no message.
                if (countryPhoneCode != null && phoneNo != null) {
                    Bundle bundle = intent.getBundleExtra(AuthCenterDtActivity.INTENT_KEY_EXTENDED_INFO_BD);
                    // The auth type sent is the field fetched from the server, not a value from
                    // the returned intent, while the SMS type is the one returned by the detail
                    // screen.
                    requestSaveAuthInfo(countryPhoneCode, phoneNo, authType, authSmsType, bundle);
                }
            }
        }
    });

    /**
     * Asks the server for the user's authentication state and updates the screen and the stored
     * values. It runs from onCreate and again after each successful save.
     */
    private void fetchAuthInfo() {

        // Without a connection the method returns before any request or progress bar, so
        // authInfoLoaded keeps its previous value.
        if (!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        Call<JSONObject> call = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
            .create(RetrofitService.class)
            .postWithAuth("getAuthInfoV2.json", buildAuthInfoParams());

        // The progress bar is shown before the call is queued, and each callback branch hides it
        // first, whatever the outcome.
        RetrofitUtil.showProgressBar((ProgressBar) ((AQuery) viewQuery.id(R.id.pb_progress)).getView());
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewQuery.id(R.id.pb_progress)).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.phrase_network_has_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewQuery.id(R.id.pb_progress)).getView());
                // A missing body or missing "result" ends with a toast and leaves authType, the
                // stored values and authInfoLoaded unchanged.
                JSONObject resultRoot = response.body();
                if (resultRoot == null) {
                    SToast.show(ctx, getString(R.string.phrase_accessing_server_has_error), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject result = resultRoot.optJSONObject("result");
                if (result == null) {
                    SToast.show(ctx, getString(R.string.phrase_result_is_null), Toast.LENGTH_SHORT);
                    return;
                }
                // Missing fields fall back to SMS and CUSTOM, so a response without them still
                // enables the detail-screen route.
                authType = AuthType.valueOf(result.optInt("auth_type", AuthType.SMS.getValue()));
                authSmsType = AuthSmsType.valueOf(result.optInt("auth_sms_type", AuthSmsType.CUSTOM.getValue()));

                JSONObject authInfo = result.optJSONObject("auth_info");

                // Declared final and assigned in every branch, so the value stored below is always
                // defined; a missing auth_info counts as 0.
                final int auth_num;
                if (authInfo == null) {
                    auth_num = 0;
                    showUnauthenticatedState();
                } else {
                    // auth_num 0 means unauthenticated; any other value, for example 1, shows the
                    // authenticated state.
                    auth_num = authInfo.optInt("auth_num", 0);
                    if (auth_num == 0) {
                        // 미인증
                        showUnauthenticatedState();

                        // The flag is only ever set here, once, when the server reports
                        // overlap_auth true; showAuthStartDialog reads it for Korean users to show
                        // the duplicate dialog instead of starting authentication.
                        if (!StoreM.getBoolean(ctx, "zczgjsitzkuewxhyzjuiimrasks", false)) {
                            final boolean over_authed = authInfo.optBoolean("overlap_auth", false);
                            if (over_authed) {

                                StoreM.putBoolean(ctx, "zczgjsitzkuewxhyzjuiimrasks", true);
                            }
                        }
                    } else {
                        // 인증됨.
                        showAuthenticatedState();

                        // An authenticated response clears the flag, so a later unauthenticated
                        // response must report overlap_auth again to set it.
                        if (StoreM.getBoolean(ctx, "zczgjsitzkuewxhyzjuiimrasks", false)) {
                            StoreM.putBoolean(ctx, "zczgjsitzkuewxhyzjuiimrasks", false);
                        }
                    }
                }

                // Stored after every parsed response, including 0 for a missing auth_info.
                StoreM.putInt(ctx, "lxlcjppbxrgzjgyouseiuowffey", auth_num);
                authInfoLoaded = true;
            }
        });
    }

    /**
     * Common request parameters plus the stored country code, empty when none was stored, and a
     * fixed market value.
     */
    private Map buildAuthInfoParams() {
        Map<String, Object> params = COMDATA.getComParam(ctx);
        final String country_code = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        params.put("country_code", country_code);
        params.put("market", "google");
        return params;
    }

    /**
     * Builds the save request from the common parameters, device and app identifiers, the phone
     * number and the two auth types, then adds the extended bundle.
     */
    private Map buildSaveAuthParams(final String countryPhoneCode,
                                    final String phoneNo,
                                    final AuthType authType,
                                    final AuthSmsType authSmsType,
                                    final Bundle extendedInfoBd) {
        Map<String, Object> params = COMDATA.getComParam(ctx);
        final String country_code = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        params.put("app_uuid", StoreAPPUUID.get(ctx, ""));
        params.put("country_code", country_code);
        params.put("device_id", DeviceInfo.deviceID(ctx));
        params.put("country_phone_code", countryPhoneCode);
        params.put("phone_no", phoneNo);
        params.put("auth_type", authType.getValue());
        params.put("auth_sms_type", authSmsType.getValue());

        // Only entries whose value is a String are copied, since Bundle.getString gives null for
        // other types. They are put after the fixed keys, so a bundle key such as "phone_no" would
        // replace the argument of the same name.
        if (extendedInfoBd != null) {
            Set<String> keySet = extendedInfoBd.keySet();
            for (String key : keySet) {
                String value = extendedInfoBd.getString(key);
                if (value != null) {
                    params.put(key, value);
                }
            }
        }

        return params;
    }

    /**
     * Opens AuthCenterDtActivity with the given mode, the current authSmsType and the optional
     * bundle, and passes authDetailLauncher so its result comes back to the callback above.
     */
    private void startAuthCenterDt(AuthCenterDtActivity.Mode mode, Bundle extendedInfoBundle) {
        Intent intent = new Intent();
        intent.setClass(ctx, AuthCenterDtActivity.class);
        intent.putExtra(AuthCenterDtActivity.INTENT_KEY_MODE_E, mode);
        intent.putExtra(AuthCenterDtActivity.INTENT_KEY_AUTH_SMS_TYPE_E, authSmsType);
        intent.putExtra(AuthCenterDtActivity.INTENT_KEY_EXTENDED_INFO_BD, extendedInfoBundle);
        cStartActivity(intent, authDetailLauncher);
    }

    /**
     * Detail screen in direct auth-code mode, carrying the bundle returned by the mobile identity
     * screen.
     */
    private void launchDirectAuthCode(Bundle extendedInfoBd) {
        startAuthCenterDt(AuthCenterDtActivity.Mode.TOP_AUTH_DIRECT_AUTH_CODE, extendedInfoBd);
    }

    /**
     * Detail screen in the plain TOP_AUTH mode with no extended bundle.
     */
    private void launchTopAuth() {
        startAuthCenterDt(AuthCenterDtActivity.Mode.TOP_AUTH, null);
    }

    /**
     * Stores the full number before the request is sent so that the blocked and duplicate dialogs
     * can show it. With "82" and "1012345678" the stored value is "821012345678", shown later as
     * "[+821012345678]".
     */
    private void requestSaveAuthInfo(final String countryPhoneCode,
                                     final String phoneNo,
                                     final AuthType authType,
                                     final AuthSmsType authSmsType,
                                     final Bundle extendedInfoBd) {
        // Pending 설정
        SharedPreferences.Editor editor = PrefTempData.getEditor(ctx);
        editor.putString("jeerzqxjofrvznwroigvpkxjgfh", countryPhoneCode + phoneNo);
        // commit writes synchronously, so the value is in place before the response callback can
        // open a dialog that reads it.
        editor.commit();
        postSaveAuthInfo(countryPhoneCode, phoneNo, authType, authSmsType, extendedInfoBd);
    }

    /**
     * Sends the save request and handles the blocked, failed and successful outcomes; it uses the
     * same network check and progress bar handling as fetchAuthInfo.
     */
    private void postSaveAuthInfo(final String countryPhoneCode,
                                  final String phoneNo,
                                  final AuthType authType,
                                  final AuthSmsType authSmsType,
                                  final Bundle extendedInfoBd) {
        if (!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }

        Call<JSONObject> call = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
            .create(RetrofitService.class)
            .postWithAuth("saveMyAuthInfoV3.json",
                buildSaveAuthParams(countryPhoneCode, phoneNo, authType, authSmsType, extendedInfoBd));

        RetrofitUtil.showProgressBar((ProgressBar) ((AQuery) viewQuery.id(R.id.pb_progress)).getView());
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewQuery.id(R.id.pb_progress)).getView());
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.phrase_network_has_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(Call<JSONObject> call, final Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewQuery.id(R.id.pb_progress)).getView());
                JSONObject resultRoot = response.body();
                if (resultRoot == null) {
                    SToast.show(ctx, getString(R.string.phrase_accessing_server_has_error), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject result = resultRoot.optJSONObject("result");
                if (result == null) {
                    SToast.show(ctx, getString(R.string.phrase_result_is_null), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject r_save_info = result.optJSONObject("r_save_info");
                // The block check comes before the r_save_info null check, so a blocked response
                // is handled even when r_save_info is missing.
                final boolean isForeverBlocked = result.optBoolean("IS_FOREVER_STOP", false);
                if (isForeverBlocked) {
                    // 영구적 차단사용자
                    final String foreverReason = result.optString("FOREVER_REASON", "");

                    // Stores the block flag and reason; showAuthStartDialog reads the flag and
                    // showAuthBlockedDialog reads the reason.
                    SharedPreferences.Editor editor = PrefSetting.getEditor(ctx);
                    editor.putBoolean("tugymhhgqpagahnzcrzlkfiiigq", true);
                    editor.putString("pludhrjfcqlhudtcxkvwslnhgbj", foreverReason);
                    editor.commit();

                    showAuthBlockedDialog();
                    return;
                }

                if (r_save_info == null) {
                    SToast.show(ctx, getString(R.string.phrase_result_is_null), Toast.LENGTH_SHORT);
                    return;
                }

                // A missing SUCCESS field counts as failure. On success a thank-you dialog is
                // shown and the state is fetched again, so the status text and button switch to
                // authenticated.
                final boolean isSuccess = r_save_info.optBoolean("SUCCESS", false);
                if (isSuccess) {
                    UbigUtil.infoDialog(hostActivity, getString(R.string.thanks_for_auth), getString(R.string.auth_process_complete_desc));
                    fetchAuthInfo();
                } else {
                    SToast.show(hostActivity, getString(R.string.auth_process_failed_desc), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Hiding fl_overwrite removes the only button that opens the consent dialog.
     */
    private void showAuthenticatedState() {
        ((AQuery) viewQuery.id(R.id.tv_auth_state)).text(getString(R.string.auth_state_desc_authenticated));
        ((AQuery) viewQuery.id(R.id.fl_overwrite)).gone();
    }

    /**
     * Showing fl_overwrite lets mOnClick open the consent dialog once authInfoLoaded is true.
     */
    private void showUnauthenticatedState() {
        ((AQuery) viewQuery.id(R.id.tv_auth_state)).text(getString(R.string.auth_state_desc_unauthenticated));
        ((AQuery) viewQuery.id(R.id.fl_overwrite)).visible();

    }

    /**
     * 인증절차 동의여부 팝업을 띄운다.
     */
    private void showOneStepInfoDialog(boolean firstChecked, boolean secondChecked) {

        // The two arguments are the initial checkbox states, because each follow-up dialog reopens
        // this one and passes back the states the user had.
        final boolean one_first_checked = firstChecked;
        final boolean one_second_checked = secondChecked;

        // Each button click only dismisses the dialog; the decision is made in the dismiss
        // listener from the selected button type.
        new HkDialog().showViewAuthOneStepInfoDialog(ctx, new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog aui, Bundle bundle) {
                aui.dismiss();
            }
        }, one_first_checked, one_second_checked, new HkDialogOnDismissListener() {
            @Override
            protected void handleDismiss(HkDialog aui, HkDialog.HKDialogSelectedButtonType selectedBtnType) {
                // Checkbox states are read at dismiss time, so they reflect what the user left
                // checked, not the initial arguments.
                AbstractAQuery cviewQuery = aui.getCustomViewAq();
                final boolean first_checked = ((AQuery) cviewQuery.id(R.id.cb_one_first_checkbox)).isChecked();
                final boolean second_checked = ((AQuery) cviewQuery.id(R.id.cb_one_second_checkbox)).isChecked();

                // POSITIVE with both boxes checked moves on to showAuthStartDialog. Otherwise an
                // error dialog is shown, and dismissing it reopens this dialog with the same two
                // states.
                switch (selectedBtnType) {
                    case POSITIVE:
                        if (first_checked && second_checked) {
                            showAuthStartDialog();
                        } else {
                            // 조건에 동의를 하지 않았음.
                            HkDialog hkDialog = new HkDialog();
                            hkDialog.showDialog(ctx,
                                false, ctx.getString(R.string.error_process), ctx.getString(R.string.please_agree_all_terms),
                                getString(R.string.phrase_positive), new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog hkDialog, Bundle bundle) {
                                    hkDialog.dismiss();
                                }
                            }, null, null, null,
                                null, new HkDialogOnDismissListener() {
                                @Override
                                protected void handleDismiss(HkDialog aui, HkDialog.HKDialogSelectedButtonType selectedBtn) {
                                    showOneStepInfoDialog(first_checked, second_checked);
                                }
                            });
                        }
                        break;
                    // NON is the branch that acts on the bundle set by the checked-change
                    // listeners below, which dismiss the dialog themselves. With no bundle nothing
                    // further happens and the dialog stays closed.
                    case NON:
                        BaseBundle bd = aui.getBundle();
                        if (bd == null) {
                            return;
                        }

                        // A term-info dialog for the first checkbox: its positive button reopens
                        // the consent dialog with the first box checked, its negative button with
                        // it unchecked, and the second box keeps its state.
                        final boolean check_one_first_checked = bd.getBoolean("show_one_checked_info");
                        if (check_one_first_checked) {
                            HkDialog hkDialog = new HkDialog();
                            hkDialog.showDialog(ctx,
                                false, ctx.getString(R.string.more_information), ctx.getString(R.string.termsoneAuthGuidetxt),
                                ctx.getString(R.string.goto_more), new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog hkDialog, Bundle bundle) {
                                    hkDialog.dismiss();
                                }
                            }, ctx.getString(R.string.more_goto_web), new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog hkDialog, Bundle bundle) {
                                    hkDialog.dismiss();
                                }
                            }, null, null,
                                new HkDialogOnDismissListener() {
                                    @Override
                                    protected void handleDismiss(HkDialog aui, HkDialog.HKDialogSelectedButtonType selectedBtn) {
                                        switch (selectedBtn) {
                                            case POSITIVE:
                                                showOneStepInfoDialog(true, second_checked);
                                                break;
                                            case NEGATIVE:
                                                showOneStepInfoDialog(false, second_checked);
                                                break;
                                        }
                                    }
                                });
                        }

                        // Same handling for the second checkbox. Each listener replaces the bundle
                        // with a new one holding a single key, so only one of these two info
                        // dialogs opens per dismissal.
                        final boolean check_one_second_checked = bd.getBoolean("show_second_checked_info");
                        if (check_one_second_checked) {
                            HkDialog hkDialog = new HkDialog();
                            hkDialog.showDialog(ctx,
                                false, ctx.getString(R.string.more_information), ctx.getString(R.string.termsTwoAuthGuidetxt),
                                ctx.getString(R.string.goto_more), new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog hkDialog, Bundle bundle) {
                                    hkDialog.dismiss();
                                }
                            }, ctx.getString(R.string.more_goto_web), new HkDialogOnClickListener() {
                                @Override
                                protected void handleClick(View v, HkDialog hkDialog, Bundle bundle) {
                                    hkDialog.dismiss();
                                }
                            }, null, null,
                                new HkDialogOnDismissListener() {
                                    @Override
                                    protected void handleDismiss(HkDialog aui, HkDialog.HKDialogSelectedButtonType selectedBtn) {
                                        switch (selectedBtn) {
                                            case POSITIVE:
                                                showOneStepInfoDialog(first_checked, true);
                                                break;
                                            case NEGATIVE:
                                                showOneStepInfoDialog(first_checked, false);
                                                break;
                                        }
                                    }
                                });
                        }
                        break;
                }
            }
        }, new HkDialogOnCheckedChangeListener() {
            @Override
            protected void handleCheckedChanged(CompoundButton cBtn, boolean isChecked, HkDialog aui, Bundle bd) {
                if (isChecked) {
                    bd = new Bundle();
                    bd.putBoolean("show_one_checked_info", true);
                    aui.setBundle(bd);

                    aui.dismiss();
                }
            }
        }, new HkDialogOnCheckedChangeListener() {
            @Override
            protected void handleCheckedChanged(CompoundButton cBtn, boolean isChecked, HkDialog aui, Bundle bd) {
                if (isChecked) {
                    bd = new Bundle();
                    bd.putBoolean("show_second_checked_info", true);
                    aui.setBundle(bd);

                    aui.dismiss();
                }
            }
        });
    }

    /**
     * 인증 요청여부 팝업을 띄운다.
     */
    private void showAuthStartDialog() {
        // Asks whether to start authentication; as with the consent dialog, both buttons only
        // dismiss and the dismiss listener decides from the selected button.
        HkDialog hkDialog = new HkDialog();
        hkDialog.showDialog(ctx,
            true, getString(R.string.auth_popup_title), getString(R.string.auth_popup_desc1), getString(R.string.auth_popup_positive),
            new HkDialogOnClickListener() {
                @Override
                protected void handleClick(View v, HkDialog hkDialog, Bundle bundle) {
                    hkDialog.dismiss();
                }
            }, getString(R.string.phrase_cancel), new HkDialogOnClickListener() {
                @Override
                protected void handleClick(View v, HkDialog hkDialog, Bundle bundle) {
                    hkDialog.dismiss();
                }
            }, null, null,
            new HkDialogOnDismissListener() {
                @Override
                protected void handleDismiss(HkDialog aui, HkDialog.HKDialogSelectedButtonType selectedBtnType) {
                    switch (selectedBtnType) {
                        case POSITIVE:
                            // The duplicate and block checks run only when the stored country code
                            // equals CountryCode.KOREA; every other country goes straight to the
                            // detail screen.
                            final String countryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
                            if (countryCode.equals(CountryCode.KOREA)) {
                                // The duplicate check runs before the block check, so a user with
                                // both flags set sees only the duplicate dialog.
                                final boolean alreadyAuthenticated = StoreM.getBoolean(ctx, "zczgjsitzkuewxhyzjuiimrasks", false);
                                if (alreadyAuthenticated) {
                                    showAuthDuplicatedDialog();
                                    return;
                                }

                                final boolean forever_blocked = PrefSetting.readBoolean(ctx, "tugymhhgqpagahnzcrzlkfiiigq", false);
                                if (forever_blocked) {
                                    aui.dismiss();
                                    showAuthBlockedDialog();
                                    return;
                                }

                                // MOBILE_IDENTITY_FOR_KR from the server sends Korean users to the
                                // mobile identity screen; any other type uses the detail screen.
                                if (authType == AuthType.MOBILE_IDENTITY_FOR_KR) {
                                    Intent intent = new Intent();
                                    intent.setClass(ctx, MobileIdentityAuthActivity.class);
                                    mobileIdentityLauncher.launch(intent);
                                } else {
                                    launchTopAuth();
                                }
                            } else {
                                launchTopAuth();
                            }

                            break;
                        // NON, a dismissal without a button choice, starts nothing.
                        case NON:

                            break;
                    }
                }
            });
    }

    /**
     * 인증 금지상태 팝업을 띄운다.
     */
    private void showAuthBlockedDialog() {
        // Both values default to empty strings; an empty number shows as "[+]" in the message.
        String phoneNo = PrefTempData.readString(ctx, "jeerzqxjofrvznwroigvpkxjgfh", "");
        String blocked_reason = PrefSetting.readString(ctx, "pludhrjfcqlhudtcxkvwslnhgbj", "");

        final String text = "[+" + phoneNo + "] \ubc88\ud638(\ub610\ub294 \uba85\uc758)\ub294 \uc601\uad6c\uc815\uc9c0\ub41c \uc0ac\uc6a9\uc790\uac00 \uc778\uc99d\ud55c \ubc88\ud638\uc785\ub2c8\ub2e4. \ud574\ub2f9\ubc88\ud638\ub85c\ub294 \uc778\uc99d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";

        String finalText;
        // The stored reason is appended after a blank line only when it is not empty.
        if (!"".equals(blocked_reason)) {
            finalText = text + "\n\n" + blocked_reason;
        } else {
            finalText = text;
        }

        UbigUtil.infoDialog(ctx, "\uc778\uc99d \ubd88\uac00", finalText);
    }

    private void showAuthDuplicatedDialog() {

        // Reads the same temp-data key that requestSaveAuthInfo writes, so the message shows the
        // most recently submitted number.
        final String phoneNo = PrefTempData.getPreferences(ctx).getString("jeerzqxjofrvznwroigvpkxjgfh", "");

        UbigUtil.infoDialog(ctx, "\uc778\uc99d \ubd88\uac00",
            "[+" + phoneNo + "] \ubc88\ud638(\ub610\ub294 \uba85\uc758)\ub85c \ucd5c\uadfc \ub2e4\ub978 \uae30\uae30 \ub610\ub294 \uacc4\uc815\uc5d0\uc11c \uc778\uc99d\uc774 \uc644\ub8cc\ub418\uc5b4 \uc778\uc99d\uc744 \uc9c4\ud589\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);

        setContentView(R.layout.activity_auth_center);
        initTitleBar(getString(R.string.auth_center_page_name), R.drawable.exten_btn_back_white);

        // Created before any helper that touches the views; fetchAuthInfo at the end of onCreate
        // depends on it.
        viewQuery = new AQuery(this);
        this.hostActivity = this;

        // 테마색 적용
        SharedPreferences prefTheme = PrefTheme.getPreferences(ctx);
        // -1 is the value passed to ThemeUtil.colorCornerStroke when no theme color has been
        // stored.
        final int DEFAULT_COLOR = -1;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(UbigUtil.getColor(ctx, R.color.white_custom));
        // GradientDrawable takes eight values, an x and y radius for each of the four corners,
        // here 20 px each.
        float[] corners = {20,20, 20,20, 20,20, 20,20};
        gradientDrawable.setCornerRadii(corners);

        int color = prefTheme.getInt("hiiewdiwdeuytptbqbnnsvwphpc", DEFAULT_COLOR);
        // Stroke width 5 with dash width 5 and dash gap 0, so the dashes join into a solid border.
        gradientDrawable.setStroke(5, UbigUtil.getColor(ctx, ThemeUtil.colorCornerStroke(color)), 5, 0);
        UbigUtil.setBackground(findViewById(R.id.vp_header_display), gradientDrawable);




        // Holds the device's main language code; it is compared with LanguageCode values to pick
        // one of the three banner arrays.
        String currentCountryCode = DeviceInfo.getDeviceMainLanguage(ctx);
        String[] BANNER_IMAGES;
        if (LanguageCode.KOREAN.getCode().equals(currentCountryCode)) {
            BANNER_IMAGES = koreanBannerUrls;
        } else if (LanguageCode.JAPANESE.getCode().equals(currentCountryCode)) {
            BANNER_IMAGES = japaneseBannerUrls;
        } else {
            BANNER_IMAGES = defaultBannerUrls;
        }

        banner = (Banner) findViewById(R.id.banner);
        // Each page binds one URL from the chosen array; all pages share the single loading
        // layout.
        BannerImageAdapter mBannerImageAdapter = new BannerImageAdapter<String>(Arrays.asList(BANNER_IMAGES)) {

            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                // Failed loads show photo_default. Success hides the shared loading layout and
                // failure shows it with an error text, so whichever page finishes last decides
                // whether the error text is visible.
                PicassoUtil.getPicassoForOtherHosts(ctx)
                    .load(data)
                    .error(R.drawable.photo_default)
                    .into(holder.imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            ((AQuery) viewQuery.id(R.id.ll_loading_layout)).gone();
                        }

                        @Override
                        public void onError(Exception e) {
                            ((AQuery) viewQuery.id(R.id.ll_loading_layout)).visible();
                            ((AQuery) ((AQuery) viewQuery.id(R.id.tv_loading)).text("Image loading failed!")).textColor(UbigUtil.getColor(ctx, R.color.dark_custom));
                            ((AQuery) viewQuery.id(R.id.pb_progress_banner)).gone();
                        }
                    });
            }
        };

        // The banner is tied to this activity's lifecycle and given a circle indicator; the two
        // color calls set the selected and normal indicator colors.
        banner.setAdapter(mBannerImageAdapter, true)
            .addBannerLifecycleObserver(this)
            .setIndicator(new CircleIndicator(this));
        banner.setIndicatorSelectedColorRes(R.color.purple_500_u4);
        banner.setIndicatorNormalColorRes(R.color.white_u1);

        // Runs after the views and banner are set up, so the progress bar and status views exist
        // when the response arrives.
        fetchAuthInfo();

        // Sets Firebase Auth's language code to the app's current locale.
        FirebaseAuth.getInstance().useAppLanguage();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Keeps the soft keyboard hidden each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    /**
     * Handles taps on the two auth buttons; when UbigUtil.overlapTouch() returns true the tap is
     * dropped.
     */
    public void mOnClick(View view) {

        if (UbigUtil.overlapTouch()) return;
        switch (view.getId()) {
            case R.id.fl_overwrite:
                // The consent dialog opens only after the first auth info has loaded, so authType
                // already holds the server's value.
                if (authInfoLoaded) {
                    showOneStepInfoDialog(false, false);
                }
                break;
            case R.id.fl_overwrite_second:

                // The second button opens the mobile identity screen only for
                // MOBILE_IDENTITY_FOR_KR; any other type shows a fixed informational dialog.
                if (authType == AuthType.MOBILE_IDENTITY_FOR_KR) {
                    Intent intent = new Intent();
                    intent.setClass(ctx, MobileIdentityAuthActivity.class);
                    mobileIdentityLauncher.launch(intent);
                } else {
                    UbigUtil.infoDialog(ctx, "점검 중..", "2차 인증 시스템을 점검 중입니다.\n잠시 후 다시 시도해주시기 바랍니다.\n(최대 24시간 이내에 완료됩니다.)");
                }

                break;
        }
    }
}
