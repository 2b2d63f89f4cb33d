package com.evvalia.twozerotwo.activity.more.auth.mobileIdentity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.util.AES256Util;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

/**
 * Korean mobile identity check. No carrier identity service can be reached here, so the user
 * enters name and mobile number, and the number is then proven by the app's own SMS-code step:
 * the result asks AuthCenterActivity for it with req_sms "Y", and auth_info carries the number
 * AES-encrypted under "n2", where AuthCenterDtActivity reads it.
 */
public class MobileIdentityAuthActivity extends UbigNoActionBarActivity {

    public void mOnClick(View v) {
        if (UbigUtil.overlapTouch()) {
            return;
        }

        if (v.getId() == R.id.btn_mobile_identity_confirm) {
            String name = ((EditText) findViewById(R.id.et_mobile_identity_name)).getText().toString().trim();
            String no = ((EditText) findViewById(R.id.et_mobile_identity_phone)).getText().toString().replaceAll("[^0-9]", "");

            if ("".equals(name)) {
                SToast.show(ctx, getString(R.string.mobile_identity_err_name), Toast.LENGTH_SHORT);
                return;
            }
            // A Korean mobile number with its leading 0: the caller sends no.substring(1) with
            // country code 82.
            if (!no.matches("01[0-9]{8,9}")) {
                SToast.show(ctx, getString(R.string.mobile_identity_err_phone), Toast.LENGTH_SHORT);
                return;
            }

            Bundle authInfo = new Bundle();
            try {
                authInfo.putString("n2", AES256Util.aesEncode(ctx, no));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra("name", name);
            resultIntent.putExtra("no", no);
            resultIntent.putExtra("req_sms", "Y");
            resultIntent.putExtra("auth_info", authInfo);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_mobile_identity_auth);

        initToolbarWithHomeIcon(getString(R.string.mobile_identity_title), R.drawable.back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
