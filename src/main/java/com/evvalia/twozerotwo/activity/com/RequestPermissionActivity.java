/*
 * Shows a screen that explains one runtime permission, asks the system for it, and returns the
 * chosen PERMISSION to the caller once it is granted. onCreate reads the enum from the intent,
 * fills the title and description, and calls requestPermissions right away. The system's answer
 * arrives in onRequestPermissionsResult, which maps the request code back to a title and passes
 * the grant array to showDeniedDialog. A full grant ends through finishWithResult; any denial
 * opens a dialog that leads to this app's settings page, and onResume checks the grant again when
 * the user comes back. NON closes without a result.
 */
package com.evvalia.twozerotwo.activity.com;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import java.util.ArrayList;
import java.util.List;

import com.androidquery.AQuery;

public class RequestPermissionActivity extends UbigNoActionBarActivity {

    /**
     * Intent extra keys: INTENT_KEY_PERMISSION_E carries the PERMISSION to ask for, the R_ key
     * carries it back in the result, and the two C_ keys are copied from the launching intent into
     * the result when they are present.
     */
    public static String INTENT_KEY_PERMISSION_E = "INTENT_KEY_PERMISSION_E";
    public static String R_INTENT_KEY_PERMISSION_E = "R_INTENT_KEY_PERMISSION_E";
    public static String C_INTENT_KEY_PERMISSION_RETURN_CODE_I = "C_INTENT_KEY_PERMISSION_RETURN_CODE_I";
    public static String C_INTENT_KEY_EXTRA_BUNDLE = "C_INTENT_KEY_EXTRA_BUNDLE";
    AQuery ui;
    Context context = this;

    /**
     * The request codes are distinct, so onRequestPermissionsResult can tell which permission a
     * callback answers; it ignores any code not listed there.
     */
    private final int cameraRequestCode = 10;
    private final int notificationRequestCode = 30;
    private final int locationRequestCode = 40;
    private final int recordAudioRequestCode = 50;
    private final int bluetoothRequestCode = 60;

    /**
     * Set from the launching intent in onCreate and read by requestPermissions, onResume and
     * finishWithResult; it must be non-null, because a switch over a null enum throws
     * NullPointerException.
     */
    private PERMISSION permission = null;

    public enum PERMISSION {CAMERA, NOTIFICATION, LOCATION, RECORD_AUDIO, BLUETOOTH, NON}

    // 퍼미션 모두 허용 되었는지 확인 errorString은 퍼미션 제목임
    private void showDeniedDialog(String[] permissions, int[] grantResults, String errorString) {
        // permissions and grantResults are parallel arrays from the system callback. If
        // grantResults is empty, the request was interrupted and the screen stays open.
        if (grantResults.length == 0) {
            return;
        }
        // Collects each entry whose grant result is not PERMISSION_GRANTED; for the three
        // Bluetooth permissions, one denial among them is enough to show the dialog.
        List<String> deniedPermissions = new ArrayList<>();
        for (int idx = 0; idx < grantResults.length; idx++) {
            if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[idx]);
            }
        }
        if (deniedPermissions.size() == 0) {
            finishWithResult();
        } else {
            // Inserts the permission title into PERMISSION_ALERT1_S; the dialog button opens the
            // system details page for this package, and this screen stays open underneath so that
            // onResume can finish it once the user grants the permission there.
            new HkDialog().showDialog(context, true, null, getString(R.string.PERMISSION_ALERT1_S, errorString), getString(R.string.OPEN_SETTING_Alert_S), new HkDialogOnClickListener() {
                @Override
                protected void handleClick(View view, HkDialog dialog, Bundle bundle) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
    }

    // 퍼미션을 시스템에 요청
    private void requestPermissions() {
        // Starts at -1 and is overwritten by every case except NON, which returns before any
        // request is made.
        int requestCode = -1;
        List<String> permissionList = new ArrayList<>();
        switch (permission) {
            case CAMERA:
                permissionList.add(Manifest.permission.CAMERA);
                requestCode = cameraRequestCode;
                break;
            case NOTIFICATION:
                permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
                requestCode = notificationRequestCode;
                break;
            case LOCATION:
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                requestCode = locationRequestCode;
                break;
            case RECORD_AUDIO:
                permissionList.add(Manifest.permission.RECORD_AUDIO);
                requestCode = recordAudioRequestCode;
                break;
            case BLUETOOTH:
                // From API 31 (VERSION_CODES.S), Bluetooth access is split into three runtime
                // permissions, requested together under one code; older versions ask for the
                // single BLUETOOTH permission. onResume checks the same set, so both lists must
                // change together.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
                    permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                    permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
                } else {
                    permissionList.add(Manifest.permission.BLUETOOTH);
                }
                requestCode = bluetoothRequestCode;
                break;
            case NON: // 없음은 그냥 닫음.
                finish();
                return;
        }

        //TODO - App 실행이 모두 끝나면 각 퍼미션에 설명 붙여보슈
        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), requestCode);
    }

    // 결과를 반환하고 종료
    private void finishWithResult() {
        // The result holds the PERMISSION under R_INTENT_KEY_PERMISSION_E, plus the caller's extra
        // bundle and return code, both echoed back unchanged. A return code of -1 counts as
        // absent: a caller that passed 7 gets 7 back, while a caller that passed -1 or nothing
        // gets no code extra.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(R_INTENT_KEY_PERMISSION_E, permission);
        Bundle extraBundle = getIntent().getBundleExtra(C_INTENT_KEY_EXTRA_BUNDLE);
        if (extraBundle != null) {
            resultIntent.putExtra(C_INTENT_KEY_EXTRA_BUNDLE, extraBundle);
        }
        int returnCode =  getIntent().getIntExtra(C_INTENT_KEY_PERMISSION_RETURN_CODE_I, -1);
        if (returnCode != -1) {
            resultIntent.putExtra(C_INTENT_KEY_PERMISSION_RETURN_CODE_I, returnCode);
        }
        // setResult must run before finish, or the caller does not receive RESULT_OK with this
        // intent.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Click handler for the request button, which lets the user ask again after the system prompt
     * closes; the click is dropped whenever UbigUtil.overlapTouch() returns true.
     */
    public void mOnClick(View v) {
        if (UbigUtil.overlapTouch()) return;

        if (v.getId() == R.id.buttonRequestPermission) {
            requestPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_request_permission);

        initToolbarWithHomeIcon("", R.drawable.x_icon2_white);
        ui = new AQuery(this);

        // The subject string picked below appears twice: in the headline through
        // PERMISSION_PLEASE_ALLOW_S and in textViewAllow.
        permission = (PERMISSION) getIntent().getSerializableExtra(INTENT_KEY_PERMISSION_E);
        String subject = "";
        String description = "";
        switch (permission) {
            case CAMERA:
                subject = getString(R.string.CAMERA_S);
                description = getString(R.string.CAMERA_DESCRIPTION_S);
                break;
            case NOTIFICATION:
                subject = getString(R.string.NOTIFICATION_S);
                description = getString(R.string.NOTIFICATION_DESCRIPTION_S);
                break;
            case LOCATION:
                subject = getString(R.string.LOCATION_S);
                description = getString(R.string.LOCATION_DESCRIPTION_S);
                break;
            case RECORD_AUDIO:
                subject = getString(R.string.RECORD_S);
                description = getString(R.string.RECORD_DESCRIPTION_S);
                break;
            case BLUETOOTH:
                subject = getString(R.string.BLUETOOTH_S);
                description = getString(R.string.BLUETOOTH_DESCRIPTION_S);
                break;
            case NON: // 없음은 그냥 닫음.
                // finish only schedules the close, so onCreate still runs to the end with an empty
                // subject and description; requestPermissions then calls finish again and returns
                // for NON.
                finish();
                break;
        }
        ui.id(R.id.textViewPermissionSubject).text(getString(R.string.PERMISSION_PLEASE_ALLOW_S, subject));
        ui.id(R.id.textViewDescription).text(description);

        ui.id(R.id.textViewDescription).textColor(ColorUtil.getColorAccent(this));
        ui.id(R.id.divider).backgroundColor(ColorUtil.getColorAccent(this));
        ui.id(R.id.textViewAllow).text(subject);
        requestPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Closing through the toolbar home icon calls finish without setResult, so the
                // caller receives RESULT_CANCELED and no data.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Application API call의 결과를 받음
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permissionSubject;
        // Each branch picks the title that matches the request code and hands the raw arrays to
        // showDeniedDialog, which either finishes or shows the settings dialog.
        switch (requestCode) {
            case cameraRequestCode:
                permissionSubject = getString(R.string.CAMERA_S);
                showDeniedDialog(permissions, grantResults, permissionSubject);
                break;
            case notificationRequestCode:
                permissionSubject = getString(R.string.NOTIFICATION_S);
                showDeniedDialog(permissions, grantResults, permissionSubject);
                break;
            case locationRequestCode:
                permissionSubject = getString(R.string.LOCATION_S);
                showDeniedDialog(permissions, grantResults, permissionSubject);
                break;
            case recordAudioRequestCode:
                permissionSubject = getString(R.string.RECORD_S);
                showDeniedDialog(permissions, grantResults, permissionSubject);
                break;
            case bluetoothRequestCode:
                permissionSubject = getString(R.string.BLUETOOTH_S);
                showDeniedDialog(permissions, grantResults, permissionSubject);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and again each time the screen returns to the foreground, for
        // example after the settings page. If the permission is already granted, the screen closes
        // with a result; otherwise it stays open and waits. For BLUETOOTH on API 31 and later, all
        // three permissions must be granted.
        switch (permission) {
            case CAMERA:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    finishWithResult();
                }
                break;
            case NOTIFICATION:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    finishWithResult();
                }
                break;
            case LOCATION:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    finishWithResult();
                }
                break;
            case RECORD_AUDIO:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    finishWithResult();
                }
                break;
            case BLUETOOTH:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    ) {
                        finishWithResult();
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                        finishWithResult();
                    }
                }
                break;
            case NON: // 없음은 그냥 닫음.
                finish();
                break;
        }
    }
}
