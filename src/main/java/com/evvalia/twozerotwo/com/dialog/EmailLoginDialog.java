/*
 * Collects an email id and password in a full-width, title-less dialog and verifies them with the
 * COM server's checkEmailLogin.json before handing them to the listener. Pressing the login button
 * checks that both fields are non-empty; requestLogin then hides the button, shows a progress bar
 * and posts the two values. A SUCCESS result passes them to listener.login and dismisses, and any
 * other outcome shows a message and brings the button back for another try. Nothing is sent when
 * no listener was given.
 */
package com.evvalia.twozerotwo.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.component.OnEmailLoginDialogListener;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigAppCompatActivity;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.androidquery.AQuery;

public class EmailLoginDialog extends Dialog implements View.OnClickListener {

    Context context = null;
    UbigAppCompatActivity activity = null;
    OnEmailLoginDialogListener listener = null;
    private AQuery helper = null;

    EditText idInput = null;
    EditText passwordInput = null;
    TextView errorView = null;
    ProgressBar progressBar = null;
    TextView loginButton = null;

    public EmailLoginDialog(Context context, UbigAppCompatActivity activity, OnEmailLoginDialogListener listener) {
        super(context);
        helper = new AQuery(context);
        this.context = context;
        this.activity = activity;
        this.listener = listener;

        // Must precede setContentView, because Android rejects feature requests once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.dialog_email_login);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(UbigUtil.getScreenWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));

        PrefTheme.getPreferences(context);
        idInput = (EditText) findViewById(R.id.id_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        errorView = (TextView) findViewById(R.id.error);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loginButton = (TextView) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
    }

    /**
     * Only reached from onClick after the listener was checked for null, so the success path can
     * call it directly.
     */
    private void requestLogin(final String id, final String password) {
        if (!UbigUtil.isConnectedNetwork(context, true)) {
            return;
        }

        // Uses plain post rather than postWithAuth, and sends only the id and password without the
        // common parameters.
        Call<JSONObject> request = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context)
                .create(RetrofitService.class).post("checkEmailLogin.json", buildLoginParams(id, password));

        // The button is removed from the layout entirely, not just hidden, while the request is
        // pending.
        loginButton.setVisibility(View.GONE);
        RetrofitUtil.showProgressBar(progressBar);

        request.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar(progressBar);
                JSONObject obj = response.body();
                // A null body, which Retrofit returns for unsuccessful HTTP responses, and a
                // missing "result" object are both handled as a failed request that can be
                // retried.
                if (obj == null) {
                    SToast.show(context, context.getString(R.string.app_check_request), Toast.LENGTH_SHORT);
                    loginButton.setVisibility(View.VISIBLE);
                    return;
                }

                obj = obj.optJSONObject("result");
                if (obj == null) {
                    SToast.show(context, context.getString(R.string.app_check_request), Toast.LENGTH_SHORT);
                    loginButton.setVisibility(View.VISIBLE);
                    return;
                }

                //성공
                boolean result = obj.optBoolean("SUCCESS", false);

                if (result) {
                    listener.login(id, password);
                    dismiss();
                } else {
                    SToast.show(context, context.getString(R.string.app_login_warning), Toast.LENGTH_SHORT);
                    // The inline error is formatted from three other string resources and stays
                    // visible until the dialog closes, even after later attempts.
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(context.getString(R.string.dd_login_invalid, context.getString(R.string.unsub_zlxo_qjmt_email), context.getString(R.string.unsub_zlxo_qjmt_account), context.getString(R.string.login_remail_textview)));
                    loginButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A network failure restores the button but leaves any earlier inline error as it
                // was.
                RetrofitUtil.hideProgressBar(progressBar);
                loginButton.setVisibility(View.VISIBLE);

                CLog.d("network error reason:" + t.getMessage());
                SToast.show(context, context.getString(R.string.TIMEOUT_MSG), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * A plain map with only the keys id and pass, which the server expects as given.
     */
    private Map buildLoginParams(String id, String password) {
        Map params = new HashMap();
        params.put("id", id);
        params.put("pass", password);
        return params;
    }

    /**
     * Only delegates to Dialog.dismiss, so callers and the success path get the standard
     * behaviour.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (UbigUtil.overlapTouch()) {
            return;
        }
        if (v == loginButton) {
            if (listener != null) {
                String id = idInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Only fully empty fields are rejected here; a value made only of spaces is still
                // sent to the server.
                if ("".equals(id) || "".equals(password)) {
                    SToast.show(context, context.getString(R.string.app_check_email), Toast.LENGTH_SHORT);
                    return;
                }

                requestLogin(id, password);
            }
        }
    }

}
