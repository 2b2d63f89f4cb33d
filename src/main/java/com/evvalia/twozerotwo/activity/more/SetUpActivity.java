/*
 * Shows and changes two settings: whether an app password is enabled and whether paper stop is on.
 * Each setting is a boolean in the preferences from PrefSetting, and the two update...StatusView
 * methods show it as ON or OFF text. Tapping the password row either starts PasswordActivity in
 * registration mode or, when a password is already enabled, first offers to disable it; a
 * successful registration refreshes the label. Tapping the paper stop row sends the chosen value
 * to the server, stores the value the server echoes back, and then refreshes that label.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.com.PasswordActivity;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import java.util.Map;

import org.json.JSONObject;

import com.androidquery.AQuery;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetUpActivity extends UbigNoActionBarActivity {
    private Context context = this;
    /**
     * Assigned in onCreate. Every label update and the progress bar handling in savePaperStop look
     * up views through it, so none of them may run before onCreate.
     */
    private AQuery binding;

    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * activity result API requires. Only RESULT_OK refreshes the password label and shows the
     * confirmation; a cancelled registration leaves the label as it was.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == Activity.RESULT_OK){
                updatePasswordStatusView();
                SToast.show(context, getString(R.string.password_set), Toast.LENGTH_SHORT);
            }
        }
    });

    /**
     * With the password flag off, registration starts at once. With it on, the dialog offers two
     * actions: the one paired with the disabled label clears the flag and the stored string, and
     * the one paired with the not-now label starts registration without clearing anything.
     */
    private void showPasswordDisableDialog() {
        SharedPreferences prefs = PrefSetting.getPreferences(context);
        final boolean isEnableBiometrics = prefs.getBoolean("btbijzabhymaqorlxyshhkhvkuh", false);
        if (isEnableBiometrics) {
            new HkDialog().showDialog(context, true,
                    getString(R.string.change_the_app_password),
                    getString(R.string.are_you_sure_want_to_do_this),
                    getString(R.string.disabled),
                    new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                            SharedPreferences.Editor editor = PrefSetting.getEditor(context);
                            editor.putBoolean("btbijzabhymaqorlxyshhkhvkuh", false);
                            editor.putString("tkjldcubzvxnutzjnbqxzmeopsg", "");
                            // commit writes synchronously before the label is redrawn as OFF.
                            editor.commit();

                            updatePasswordStatusView();
                            SToast.show(context, getString(R.string.disabled_complete), Toast.LENGTH_SHORT);
                            dialog.dismiss();
                        }
                    }, getString(R.string.registration_not_now),
                    new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                            startPasswordRegistration();
                            dialog.dismiss();
                        }
                    }
            );
        } else {
            startPasswordRegistration();
        }
    }

    /**
     * The listener paired with the start label sends false and the one paired with the stop label
     * sends true. Both dismiss the dialog right after starting the request, which completes later
     * in savePaperStop's callback.
     */
    private void showPaperStopDialog() {
        new HkDialog().showDialog(context, true,
                getString(R.string.alert),
                getString(R.string.paper_stop_message),
                getString(R.string.paper_start),
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                        savePaperStop(false);
                        dialog.dismiss();
                    }
                }, getString(R.string.paper_stop),
                new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                        savePaperStop(true);
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Puts the requested value under the stop key into the common parameter map from COMDATA, and
     * that map is posted as the request body.
     */
    private Map getStopParams(boolean isStop) {
        final Map<String, Object> params = COMDATA.getComParam(context);
        params.put("stop", isStop);

        return params;
    }

    private void startPasswordRegistration() {
        Intent intent = new Intent();
        intent.setClass(this, PasswordActivity.class);
        intent.putExtra(PasswordActivity.INTENT_KEY_MODE_E, PasswordActivity.Mode.REGISTRATION);
        cStartActivity(intent, resultLauncher);
    }

    /**
     * Returns without sending when the network check fails. Example: choosing stop sends
     * stop=true, a reply with result {SUCCESS: true, stop: true} stores true, and the label reads
     * ON. The stored value comes from the reply, not from isStop, so a successful reply without a
     * stop field stores false.
     */
    private void savePaperStop(boolean isStop) {
        if (!UbigUtil.isConnectedNetwork(context, true)) {
            return;
        }

        final Call<JSONObject> networkCall =
                RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class)
                        .postWithAuth("savePaperStop.json", getStopParams(isStop));
        // Shown before enqueue and hidden first in both onResponse and onFailure, so it is cleared
        // whatever the outcome.
        RetrofitUtil.showProgressBar((ProgressBar) binding.id(R.id.setup_progress_bar).getView());
        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call,
                                   Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) binding.id(R.id.setup_progress_bar).getView());

                // Response from Server
                JSONObject jsonObj = response.body();
                // Retrofit leaves the body null for unsuccessful HTTP replies as well as empty
                // ones, so both end here with the read-failure toast.
                if (jsonObj == null) {
                    SToast.show(context, getString(R.string.failed_to_read_server_data), Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject resultObj = jsonObj.optJSONObject("result");
                if (resultObj == null) {
                    SToast.show(context, getString(R.string.result_object_is_empty), Toast.LENGTH_SHORT);
                    return;
                }

                // SUCCESS defaults to false, so a missing field is treated as a refusal and the
                // stored flag is left unchanged.
                boolean isSuccess = resultObj.optBoolean("SUCCESS", false);
                if (isSuccess) {
                    boolean isStopServer = resultObj.optBoolean("stop", false);

                    SharedPreferences.Editor editor = PrefSetting.getEditor(context);
                    editor.putBoolean("bplwfntrqfzthexsiycernfslzy", isStopServer);
                    editor.commit();
                    SToast.show(context, getString(R.string.success), Toast.LENGTH_SHORT);
                    updatePaperStopStatusView();

                } else {
                    UbigUtil.infoDialog(context, getString(2131886421));
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call,
                                  Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) binding.id(R.id.setup_progress_bar).getView());
                // Reached on transport errors. Only the message is logged, and the invalid-URL
                // toast is shown whatever the actual cause was.
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(context, getString(R.string.invalid_server_url), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Reads the same key that savePaperStop writes. It defaults to false, so the label reads OFF
     * until the server has confirmed a stop.
     */
    private void updatePaperStopStatusView() {
        SharedPreferences prefs = PrefSetting.getPreferences(context);
        final boolean isStop = prefs.getBoolean("bplwfntrqfzthexsiycernfslzy", false);
        if (isStop) {
            binding.id(R.id.paper_stop_status_textview).text("ON");
        } else {
            binding.id(R.id.paper_stop_status_textview).text("OFF");
        }
    }

    /**
     * Reads the flag that the disable action in showPasswordDisableDialog clears. It defaults to
     * false, so the label reads OFF before any password is registered.
     */
    private void updatePasswordStatusView() {
        SharedPreferences prefs = PrefSetting.getPreferences(context);
        final boolean isPassword = prefs.getBoolean("btbijzabhymaqorlxyshhkhvkuh", false);
        if (isPassword) {
            binding.id(R.id.password_status_textview).text("ON");
        } else {
            binding.id(R.id.password_status_textview).text("OFF");
        }
    }

    /*******************************************************************************
     ****** UI EVENTS
     ********************************************************************************/
    public void mOnClick(View v) {
        // Clicks from any view other than the two status rows fall through with no action.
        switch (v.getId()) {
            case R.id.password_status_layout:
                showPasswordDisableDialog();
                break;
            case R.id.paper_stop_status_layout:
                showPaperStopDialog();
                break;
        }
    }

    /*******************************************************************************
     ****** LIFECYCLE
     ********************************************************************************/
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class's two-argument overload is called instead of the platform onCreate, which
        // is why lint's missing-super-call warning is suppressed.
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_setup);

        initToolbarWithHomeIcon(getString(R.string.set_up), R.drawable.ic_home);

        // Must come before both update calls below, because they look up their text views through
        // binding.
        binding = new AQuery(this);

        // Initialize View
        updatePasswordStatusView();
        updatePaperStopStatusView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This one is IMPORTANT for UP!
                finish();
                return true;
        }
        // Items other than home are handled by the base class.
        return super.onOptionsItemSelected(item);
    }
}
