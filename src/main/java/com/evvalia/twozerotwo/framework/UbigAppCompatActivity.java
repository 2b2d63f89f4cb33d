/*
 * Base activity that locks screens behind a stored passcode setting, shows a store dialog and a
 * server system-check dialog on resume, and sells a premium feature for points. onResume reads
 * preferences through ctx, which onCreate(Bundle, Context) assigns. It also asks the class-wide
 * PinCodeCheck whether it is locked, after onCreate and onPause have re-initialized it. The
 * premium path runs showPremiumInfoDialog, a confirm dialog, a local point check, then
 * requestSavePremium, whose server reply rewrites the stored balance and finally calls the
 * listener set through setOnAblePremiumListener. checkingSystem is shared between the system-check
 * click and its server callback, so a click while a check is pending gets a toast instead of a
 * second request.
 */
package com.evvalia.twozerotwo.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.activity.com.PasswordActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.PinCodeCheck;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.OnAblePremiumListener;
import com.evvalia.twozerotwo.com.component.OnCheckSystemCallBackListener;
import com.evvalia.twozerotwo.com.component.OnCustomDialogClickListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.data.PointType;
import com.evvalia.twozerotwo.com.dialog.PremiumInfoDialog;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.pref.PrefMegaphone;
import com.evvalia.twozerotwo.pref.PrefNeverRemove;
import com.evvalia.twozerotwo.pref.PrefPoint;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.pref.PrefTempData;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UbigAppCompatActivity extends AppCompatActivity {

    /**
     * Stays -1 until setCurActivityTheme is called, so getCurActivityTheme returns -1 for screens
     * that never set a theme.
     */
    private int curActivityTheme = -1;
    public Context ctx;
    /**
     * Subclasses can clear this to suppress the store dialog in onResume even when the stored flag
     * asks for it.
     */
    protected boolean showDefaultAppDialog = true;
    /**
     * Subclasses can clear this so onResume never starts the passcode check for them.
     */
    protected boolean passcodeEnabled = true;
    private boolean checkingSystem = false;
    /**
     * Static, so every instance of this class and its subclasses shares one lock state across
     * screens.
     */
    private static PinCodeCheck pinCodeCheck = PinCodeCheck.getInstance();

    /**
     * Registered in a field initializer because AndroidX only allows registerForActivityResult
     * before the activity is started; the result is ignored, so this launcher is for
     * fire-and-forget starts.
     */
    public ActivityResultLauncher launcherForDefaultActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // 결과는 사용하지 않음
                }
            });
    /**
     * Used only by launchPasswordCheck; its result is ignored, so nothing here reacts to the
     * passcode screen closing.
     */
    ActivityResultLauncher launcherForPasswordActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // 결과는 사용하지 않음
                }
            });


    /**
     * Unlike onResume, this starts the check whenever the setting is on, without asking
     * PinCodeCheck whether it is locked.
     */
    protected void launchPasswordIfEnabled() {
        if (PrefSetting.getPreferences(ctx).getBoolean("btbijzabhymaqorlxyshhkhvkuh", false)) {
            launchPasswordCheck();
        }
    }

    protected void setCurActivityTheme(int resid) {
        curActivityTheme = resid;
    }

    public void cStartActivity(Intent intent) {
        launcherForDefaultActivity.launch(intent);
    }

    /**
     * The caller's launcher receives the result in its own callback, unlike the single-argument
     * overload.
     */
    public void cStartActivity(Intent intent, ActivityResultLauncher launcher) {
        launcher.launch(intent);
    }

    public int getCurActivityTheme() {
        return curActivityTheme;
    }

    /**
     * The dialog is shown as non-cancelable (false), so its button handler decides when it closes.
     */
    protected void showSystemCheckDialog() {
        HkDialog dialog = new HkDialog();
        dialog.showDialog(this.ctx, false,
                getString(2131886156),
                getString(2131886153),
                getString(2131886856), new HkDialogOnClickListener() {
            // The checks run in order: feature flag, a check already in flight, then a one-minute
            // throttle; each early exit leaves the dialog open except the first.
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                boolean isUsedSysCheck = PrefNeverRemove.readBoolean(ctx, "jcbvmsmtirbkbhlffaqcibswblv", false);
                if (!isUsedSysCheck) {
                    dialog.dismiss();
                    return;
                }
                if (checkingSystem) {
                    SToast.show(ctx, getString(2131886153), Toast.LENGTH_SHORT);
                    return;
                }
                // The time is read here but not written anywhere in this class, so the throttle
                // depends on whoever stores it.
                long lastTime = PrefTempData.readLong(ctx, "jiqfozhftjfhezshfrzpgvilqgb", 0);   //앱 최초 설치시에는 0임
                Calendar calLastTime = TimeUtil.getCurCalendar();
                calLastTime.setTimeInMillis(lastTime);
                Calendar calCurTime = TimeUtil.getCurCalendar();
                // lastTime 0 skips the throttle entirely; for example, a stored time 30 seconds
                // ago gives a difference under 1 minute and only shows the toast.
                if (lastTime != 0 && TimeUtil.differenceMinutes(calCurTime, calLastTime) < 1) {
                    SToast.show(ctx, getString(2131886153), Toast.LENGTH_SHORT);
                    return;
                }
                // Set before the asynchronous request so a second click during the wait hits the
                // checkingSystem branch above.
                checkingSystem = true;
                ApplicationClass.getInstance().checkSysFormServer(new OnCheckSystemCallBackListener() {
                    @Override
                    public void callBack(boolean isCallBack) {
                        // Cleared first so either outcome allows another check; false closes the
                        // dialog, true keeps it open with a toast.
                        checkingSystem = false;
                        if (isCallBack == false) {
                            dialog.dismiss();
                        } else {
                            SToast.show(ctx, getString(2131886153), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * An overload, not Activity.onCreate(Bundle); subclasses must call it, or ctx stays null when
     * onResume reads preferences.
     */
    public void onCreate(Bundle savedInstanceState, Context context) {
        super.onCreate(savedInstanceState);
        this.ctx = context;
        pinCodeCheck.init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-initialized on every pause so the next onResume can ask isLocked afresh.
        pinCodeCheck.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning here skips both dialogs below, so they only appear once the screen is not
        // locked.
        if (passcodeEnabled) {
            if (PrefSetting.getPreferences(ctx).getBoolean("btbijzabhymaqorlxyshhkhvkuh", false)) {
                if (pinCodeCheck.isLocked()) {
                    launchPasswordCheck();
                    return;
                }
            }
        }

        // This flag and showDefaultAppDialog must both be true for the store dialog.
        boolean showDefaultAppDialogFlag = PrefNeverRemove.readBoolean(UbigAppCompatActivity.this.ctx, "mzpclstndbieafdorqrniytnqca", false);
        if (showDefaultAppDialog && showDefaultAppDialogFlag) {
            HkDialog dialog = new HkDialog();
            dialog.showDialog(UbigAppCompatActivity.this.ctx, false,
                    getString(2131886335),
                    getString(2131886334),
                    getString(2131886335), new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                            // The market: scheme link is built from this app's package name; if no
                            // activity handles it, ActivityNotFoundException is caught and the
                            // dialog stays up.
                            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                            appStoreIntent.setData(Uri.parse("market://details?id=" + UbigAppCompatActivity.this.getPackageName()));
                            try {
                                UbigAppCompatActivity.this.launcherForDefaultActivity.launch(appStoreIntent);
                            } catch (ActivityNotFoundException e) {
                                // No app store on this device; the update dialog stays on screen.
                            }
                        }
                    });
        }

        // Can show at the same time as the store dialog, since neither branch returns.
        boolean isUsedSysCheck = PrefNeverRemove.readBoolean(ctx, "jcbvmsmtirbkbhlffaqcibswblv", false);
        if (isUsedSysCheck) {
            showSystemCheckDialog();
        }
    }

    /**
     * Opens PasswordActivity in CHECK mode through launcherForPasswordActivity.
     */
    private void launchPasswordCheck() {
        Intent passwordActIntent = new Intent();
        passwordActIntent.setClass(UbigAppCompatActivity.this, PasswordActivity.class);
        passwordActIntent.putExtra(PasswordActivity.INTENT_KEY_MODE_E, PasswordActivity.Mode.CHECK);
        launcherForPasswordActivity.launch(passwordActIntent);
    }

    /**
     * Null until setOnAblePremiumListener is called; requestSavePremium checks for null before
     * notifying.
     */
    private OnAblePremiumListener ablePremiumListener = null;

    /**
     * 프리미엄 기능을 사용가능 하게 되었을 때 보통 서버에 사용권을 저장하고 나서 호출함.
     */
    public void setOnAblePremiumListener(OnAblePremiumListener listener) {
        this.ablePremiumListener = listener;
    }

    public void showPremiumInfoDialog() {
        PremiumInfoDialog dialog = new PremiumInfoDialog(this, this, new OnCustomDialogClickListener() {
            @Override
            public void clickUseButton() {
                HkDialog dialog = new HkDialog();
                // The price is formatted with grouping in the default locale, so 13900 shows as
                // "13,900" in English and "13.900" in German.
                dialog.showDialog(ctx, true,
                        ctx.getString(2131886818),
                        ctx.getString(2131886831, String.format(Locale.getDefault(), "%,d", 13900),
                                String.format(Locale.getDefault(), "%,d", 13900)),
                        ctx.getString(2131887122),
                        new HkDialogOnClickListener() {
                            @Override
                            protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                // This price must match the amount shown in the message above; the
                                // comparison uses the locally stored balance, default 0.
                                int savePnt = 13900;
                                int nowHavePnt = PrefPoint.readInteger(ctx,
                                        "gttokcwahiehyevkwxtaegauifd", 0);
                                // With a balance of 13900 or more the server request goes out;
                                // with 13000 the user gets a toast and ChargingActivity instead.
                                if (savePnt <= nowHavePnt) {
                                    savePremiumPoint(UbigAppCompatActivity.this, savePnt);
                                } else {
                                    SToast.show(ctx, ctx.getString(2131886611), Toast.LENGTH_SHORT);
                                    Intent intent = new Intent();
                                    intent.setClass(UbigAppCompatActivity.this.ctx, ChargingActivity.class);
                                    ctx.startActivity(intent);
                                }
                                // The confirm dialog closes in both branches, before the
                                // asynchronous request completes.
                                dialog.dismiss();
                            }
                        },
                        ctx.getString(2131886418), new HkDialogOnClickListener() {
                            @Override
                            protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                                // The cancel button goes back to a fresh premium info dialog
                                // rather than closing the flow.
                                showPremiumInfoDialog();
                                dialog.dismiss();

                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Static accessors that take the instance explicitly; they only forward to private members.
     */
    static void savePremiumPoint(UbigAppCompatActivity act, int reqPoint) {
        act.requestSavePremium(reqPoint);
    }

    /**
     * Common request parameters from COMDATA, plus the premium point type code and the amount to
     * spend.
     */
    private Map buildPremiumParams(int point) {
        final Map<String, Object> params = COMDATA.getComParam(UbigAppCompatActivity.this.ctx);
        params.put("point_type", PointType.PREMIUM_P.getCode());
        params.put("point", point);

        return params;
    }

    static boolean isCheckingSystem(UbigAppCompatActivity act) {
        return act.checkingSystem;
    }

    static OnAblePremiumListener getAblePremiumListener(UbigAppCompatActivity act) {
        return act.ablePremiumListener;
    }

    static void setCheckingSystem(UbigAppCompatActivity act, boolean isChecking) {
        act.checkingSystem = isChecking;
    }

    private void requestSavePremium(final int point) {
        // Returns without a request or progress indicator when no network is reported.
        if (!UbigUtil.isConnectedNetwork(ctx, true)) {
            return;
        }
        final Call<JSONObject> call = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx)
                .create(RetrofitService.class).postWithAuth("saveAblePremium.json", buildPremiumParams(point));
        // Shown before enqueue; both onFailure and onResponse hide it first, so every completed
        // call closes it.
        ApplicationClass.getInstance().progressON(this, "", false);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, ctx.getString(2131886343), Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ApplicationClass.getInstance().progressOFF();
                // A null body, for example on an HTTP error status, gives a toast and ends here.
                final JSONObject jsonData = (JSONObject) response.body();
                if (jsonData == null) {
                    SToast.show(ctx, ctx.getString(2131886493), Toast.LENGTH_SHORT);
                    return;
                }
                // A body without a "result" object ends silently, with no toast.
                JSONObject result = jsonData.optJSONObject("result");
                if (result == null) {
                    return;
                }
                // SUCCESS defaults to false, so a missing key takes the failure path.
                boolean insertSuccess = result.optBoolean("SUCCESS", false);
                if (insertSuccess) {
                    //포인트 누적된 값
                    int syncPoint = result.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                    // The stored balance is replaced with the server's total rather than reduced
                    // locally by the price.
                    PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", syncPoint);
                    (((ApplicationClass) getApplication())).setPremium(true);
                    SToast.show(ctx, ctx.getString(2131886832), Toast.LENGTH_LONG);
                    // Writes -1 into the megaphone preference after every successful purchase,
                    // before the listener is told.
                    PrefMegaphone.writeLong(ctx, "lwjfdxqdcjxbwiuajrfkiozevvm", -1L);
                    if (getAblePremiumListener(UbigAppCompatActivity.this) != null) {
                        getAblePremiumListener(UbigAppCompatActivity.this).ablePremium();
                    }
                } else {
                    // Not enough points also syncs the balance from the server, then sends the
                    // user to ChargingActivity, like the local check.
                    boolean notEnoughPoint = result.optBoolean(ConnResultKey.NOT_ENOUGH_POINT_KEY_B, false);
                    if (notEnoughPoint) {
                        //포인트 누적된 값
                        int syncPoint = result.optInt(ConnResultKey.SYNC_POINT_KEY_I, 0);
                        PrefPoint.writeInteger(ctx, "gttokcwahiehyevkwxtaegauifd", syncPoint);
                        SToast.show(ctx, ctx.getString(2131886611), Toast.LENGTH_SHORT);
                        Intent intent = new Intent();
                        intent.setClass(UbigAppCompatActivity.this.ctx, ChargingActivity.class);
                        ctx.startActivity(intent);
                    } else {
                        SToast.show(ctx, ctx.getString(2131886970), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }
}
