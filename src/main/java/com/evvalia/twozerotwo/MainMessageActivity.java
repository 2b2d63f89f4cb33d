package com.evvalia.twozerotwo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.OnMainMessageCallBackListener;
import com.evvalia.twozerotwo.util.UbigUtil;

/**
 * Blocking message shown by ApplicationClass.showMainMessage on the start path: an app update, no
 * network, a failed server check, or a permanent stop. Retrying runs the start check again with
 * this screen as the listener, so a repeated failure only updates the message here; a success
 * leaves through the application's own NEW_TASK|CLEAR_TASK navigation.
 */
public class MainMessageActivity extends AppCompatActivity implements OnMainMessageCallBackListener {

    public static String INTENT_KEY_MODE_E = "INTENT_KEY_MODE_E";
    public static String INTENT_KEY_DATA_BD = "INTENT_KEY_DATA_BD";

    public enum Mode {
        APP_UPDATE, NO_NETWORK, FAILURE_NETWORK, FOREVER_STOP
    }

    private Mode mode;

    /**
     * Shows the texts and the button of argMode. For FOREVER_STOP the reason comes from the
     * "reason" entry of argData, which may be missing.
     */
    private void showMode(Mode argMode, Bundle argData) {
        mode = argMode;
        findViewById(R.id.pb_main_message).setVisibility(View.GONE);

        TextView tvTitle = findViewById(R.id.tv_main_message_title);
        TextView tvMsg = findViewById(R.id.tv_main_message_msg);
        TextView tvReason = findViewById(R.id.tv_main_message_reason);
        TextView btn = findViewById(R.id.btn_main_message);
        btn.setEnabled(true);
        tvReason.setVisibility(View.GONE);

        switch (mode) {
            case APP_UPDATE:
                tvTitle.setText(getString(R.string.main_message_app_update_title));
                tvMsg.setText(getString(R.string.main_message_app_update_msg));
                btn.setText(getString(R.string.main_message_app_update_btn));
                break;
            case NO_NETWORK:
                tvTitle.setText(getString(R.string.main_message_no_network_title));
                tvMsg.setText(getString(R.string.main_message_no_network_msg));
                btn.setText(getString(R.string.main_message_retry_btn));
                break;
            case FAILURE_NETWORK:
                tvTitle.setText(getString(R.string.main_message_failure_network_title));
                tvMsg.setText(getString(R.string.main_message_failure_network_msg));
                btn.setText(getString(R.string.main_message_retry_btn));
                break;
            case FOREVER_STOP:
                tvTitle.setText(getString(R.string.main_message_forever_stop_title));
                tvMsg.setText(getString(R.string.main_message_forever_stop_msg));
                String reason = argData != null ? argData.getString("reason", "") : "";
                if (!"".equals(reason)) {
                    tvReason.setText(getString(R.string.main_message_forever_stop_reason, reason));
                    tvReason.setVisibility(View.VISIBLE);
                }
                btn.setText(getString(R.string.main_message_close_btn));
                break;
        }
    }

    /**
     * Called by ApplicationClass instead of starting another MainMessageActivity while a retry
     * started here is running.
     */
    @Override
    public void callBack(Mode argMode, Bundle argData) {
        showMode(argMode, argData);
    }

    public void mOnClick(View v) {
        if (UbigUtil.overlapTouch()) {
            return;
        }

        if (v.getId() == R.id.btn_main_message) {
            switch (mode) {
                case APP_UPDATE:
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                    appStoreIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    try {
                        startActivity(appStoreIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app store on this device; the update message stays on screen.
                    }
                    break;
                case NO_NETWORK:
                case FAILURE_NETWORK:
                    // The button stays disabled until the check reports back or leaves this screen.
                    v.setEnabled(false);
                    findViewById(R.id.pb_main_message).setVisibility(View.VISIBLE);
                    ApplicationClass.getInstance().mainProcessByMainMessageAct(this);
                    break;
                case FOREVER_STOP:
                    finishAffinity();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_message);

        // ApplicationClass.showMainMessage always puts the mode; the data bundle is optional.
        showMode((Mode) getIntent().getSerializableExtra(INTENT_KEY_MODE_E), getIntent().getBundleExtra(INTENT_KEY_DATA_BD));
    }
}
