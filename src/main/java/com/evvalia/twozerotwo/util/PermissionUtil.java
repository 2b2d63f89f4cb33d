/*
 * Checks runtime permissions and, when one is missing, starts RequestPermissionActivity through
 * the caller's ActivityResultLauncher instead of asking the system directly. The shorter overloads
 * fill in null or boxed arguments and all end in the four-argument check methods. Those return
 * true only when the permission is already held; otherwise they launch the request screen and
 * return false, so the caller should continue from the launcher's result callback.
 * onRequestPermissionsResult handles a permission result and reports back through
 * OnPermissionListener.
 */
package com.evvalia.twozerotwo.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.com.RequestPermissionActivity;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.OnPermissionListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * All Permissions => Location, Camera, Bluetooth, Notification, Record Audio
     */
    public static boolean checkAndRequestPermissionBluetooth(AppCompatActivity aContext, ActivityResultLauncher aLauncher) {
        // Passing null for both code and bundle binds to the Integer overload, so no return-code
        // extra is added to the intent.
        return checkAndRequestPermissionBluetooth(aContext, aLauncher, null, null);
    }
    public static boolean checkAndRequestPermissionCamera(AppCompatActivity aContext, ActivityResultLauncher aLauncher) {
        return checkAndRequestPermissionCamera(aContext, aLauncher, null, null);
    }
    public static boolean checkAndRequestPermissionLocation(AppCompatActivity aContext, ActivityResultLauncher aLauncher) {
        // An int parameter cannot take null, so this call resolves to the Integer overload below,
        // which adds a null bundle.
        return checkAndRequestPermissionLocation(aContext, aLauncher, null);
    }
    public static boolean checkAndRequestPermissionNotification(AppCompatActivity aContext, ActivityResultLauncher aLauncher) {
        return checkAndRequestPermissionNotification(aContext, aLauncher, null, null);
    }
    public static boolean checkAndRequestPermissionRecordAudio(AppCompatActivity aContext, ActivityResultLauncher aLauncher) {
        return checkAndRequestPermissionRecordAudio(aContext, aLauncher, null, null);
    }
    /**
     * Only ACCESS_FINE_LOCATION is checked, here and in the request path, so coarse location alone
     * does not count as granted.
     */
    public static boolean checkPermissionLocation(AppCompatActivity aContext) {
        int permissionLocation = ContextCompat.checkSelfPermission(aContext, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionLocation == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean checkPermissionNotification(AppCompatActivity aContext) {
        int permissionNotification = ContextCompat.checkSelfPermission(aContext, Manifest.permission.POST_NOTIFICATIONS);
        return permissionNotification == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean checkAndRequestPermissionBluetooth(AppCompatActivity aContext, ActivityResultLauncher aLauncher, int requestCode) {
        // The int code is boxed to Integer and so is always put on the intent, unlike the
        // two-argument overloads.
        return checkAndRequestPermissionBluetooth(aContext, aLauncher, requestCode, null);
    }
    public static boolean checkAndRequestPermissionCamera(AppCompatActivity aContext, ActivityResultLauncher aLauncher, int requestCode) {
        return checkAndRequestPermissionCamera(aContext, aLauncher, requestCode, null);
    }
    public static boolean checkAndRequestPermissionLocation(AppCompatActivity aContext, ActivityResultLauncher aLauncher, Integer requestCode) {
        return checkAndRequestPermissionLocation(aContext, aLauncher, requestCode, null);
    }
    public static boolean checkAndRequestPermissionNotification(AppCompatActivity aContext, ActivityResultLauncher aLauncher, int requestCode) {
        return checkAndRequestPermissionNotification(aContext, aLauncher, requestCode, null);
    }
    public static boolean checkAndRequestPermissionRecordAudio(AppCompatActivity aContext, ActivityResultLauncher aLauncher, int requestCode) {
        return checkAndRequestPermissionRecordAudio(aContext, aLauncher, requestCode, null);
    }

    /**
     * permissions and grantResults are read as parallel arrays, index for index, as delivered to
     * an activity's permission result.
     */
    public static void onRequestPermissionsResult(AppCompatActivity aContext, int requestCode, String[] permissions, int[] grantResults, OnPermissionListener listener) {
        List<String> exPermissions = new ArrayList<>();
        // For example, permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] leaves
        // exPermissions as [RECORD_AUDIO]; an empty grantResults array leaves it empty and counts
        // as success.
        for (int i = 0; i < grantResults.length; i ++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) exPermissions.add(permissions[i]);
        }
        if (exPermissions.size() == 0) {
            listener.successPermission(requestCode);
        }else{
            //권한을 새롭게 허용시킬 수 있는 창을 다시 띄어줄 건지에 대한 여부를 가져온다.
            String[] array = exPermissions.toArray(new String[exPermissions.size()]);
            //두번 이상 거부 했을때 true, 권한 묻는 창이 뜨지 않는다.
            if (array.length > 0 && !aContext.shouldShowRequestPermissionRationale(array[0])) {
                //접근권한 거부
                HkDialog tempDialog = new HkDialog();
                // Only the first denied permission decides whether this dialog appears, and the
                // listener is called only once the user taps confirm.
                tempDialog.showDialog(aContext, false, null, aContext.getString(R.string.none_permission_02), aContext.getString(R.string.cm_confirm), new HkDialogOnClickListener() {
                    @Override
                    protected void handleClick(View v, HkDialog dialog, Bundle bundle) {
                        // 사용 계속
                        listener.successPermission(requestCode);
                        // 다이얼로그 종료
                        dialog.dismiss();
                    }
                });
            }else{
                // When the system can still ask again, the listener is called at once with no
                // dialog; every path in this method ends in successPermission.
                listener.successPermission(requestCode);
            }
        }
    }

    /**
     * Returns true only if every Bluetooth permission needed on this Android version is held;
     * otherwise it launches the request screen and returns false.
     */
    public static boolean checkAndRequestPermissionBluetooth(AppCompatActivity aContext, ActivityResultLauncher aLauncher, Integer requestCode, Bundle bundle) {
        boolean isGranted = true;
        // 블루투스 권한
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (API S), Bluetooth needs the separate scan, advertise and connect
            // runtime permissions, and missing any one of the three counts as not granted.
            if (ContextCompat.checkSelfPermission(aContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(aContext, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(aContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
            ) {
                isGranted = false;
            }
        }else{
            // Before Android 12 only the legacy BLUETOOTH permission is checked.
            if (ContextCompat.checkSelfPermission(aContext, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        if (!isGranted) {
            Intent intent = new Intent();
            // The caller's launcher starts the request screen, so its result arrives in the
            // callback registered with that launcher.
            intent.setClass(aContext, RequestPermissionActivity.class);
            if (requestCode != null) {
                // The return code is left off the intent when null, which is the case for the
                // two-argument overloads.
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_PERMISSION_RETURN_CODE_I, requestCode);
            }
            if (bundle != null) {
                // The optional bundle is passed along as-is under its own key.
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_EXTRA_BUNDLE, bundle);
            }
            // The PERMISSION value tells the request screen which permission to ask for; it is the
            // one extra every request intent carries.
            intent.putExtra(RequestPermissionActivity.INTENT_KEY_PERMISSION_E, RequestPermissionActivity.PERMISSION.BLUETOOTH);
            aLauncher.launch(intent);
            return false;
        }
        return true;
    }

    public static boolean checkAndRequestPermissionCamera(AppCompatActivity aContext, ActivityResultLauncher aLauncher, Integer requestCode, Bundle bundle) {
        boolean isGranted = true;
        // Same flow as the Bluetooth method, with a single CAMERA check on every Android version.
        if (ContextCompat.checkSelfPermission(aContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        if (!isGranted) {
            Intent intent = new Intent();
            intent.setClass(aContext, RequestPermissionActivity.class);
            if (requestCode != null) {
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_PERMISSION_RETURN_CODE_I, requestCode);
            }
            if (bundle != null) {
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_EXTRA_BUNDLE, bundle);
            }
            intent.putExtra(RequestPermissionActivity.INTENT_KEY_PERMISSION_E, RequestPermissionActivity.PERMISSION.CAMERA);
            aLauncher.launch(intent);
            return false;
        }
        return true;
    }

    public static boolean checkAndRequestPermissionLocation(AppCompatActivity aContext, ActivityResultLauncher aLauncher, Integer requestCode, Bundle bundle) {
        boolean isGranted = true;
        // Same flow with a single fine-location check, matching checkPermissionLocation.
        if (ContextCompat.checkSelfPermission(aContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }

        if (!isGranted) {
            Intent intent = new Intent();
            intent.setClass(aContext, RequestPermissionActivity.class);
            if (requestCode != null) {
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_PERMISSION_RETURN_CODE_I, requestCode);
            }
            if (bundle != null) {
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_EXTRA_BUNDLE, bundle);
            }
            // LOCATION selects the request screen's location prompt; the return code and bundle
            // are handled as in the other methods.
            intent.putExtra(RequestPermissionActivity.INTENT_KEY_PERMISSION_E, RequestPermissionActivity.PERMISSION.LOCATION);
            aLauncher.launch(intent);
            return false;
        }
        return true;
    }

    public static boolean checkAndRequestPermissionNotification(AppCompatActivity aContext, ActivityResultLauncher aLauncher, Integer requestCode, Bundle bundle) {
        boolean isGranted = true;
        // Same flow with a single POST_NOTIFICATIONS check, matching checkPermissionNotification.
        if (ContextCompat.checkSelfPermission(aContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        if (!isGranted) {
            Intent intent = new Intent();
            intent.setClass(aContext, RequestPermissionActivity.class);
            if (requestCode != null) {
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_PERMISSION_RETURN_CODE_I, requestCode);
            }
            if (bundle != null) {
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_EXTRA_BUNDLE, bundle);
            }
            intent.putExtra(RequestPermissionActivity.INTENT_KEY_PERMISSION_E, RequestPermissionActivity.PERMISSION.NOTIFICATION);
            aLauncher.launch(intent);
            return false;
        }
        return true;
    }

    public static boolean checkAndRequestPermissionRecordAudio(AppCompatActivity aContext, ActivityResultLauncher aLauncher, Integer requestCode, Bundle bundle) {
        boolean isGranted = true;
        // Same flow with a single RECORD_AUDIO check.
        if (ContextCompat.checkSelfPermission(aContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        if (!isGranted) {
            Intent intent = new Intent();
            intent.setClass(aContext, RequestPermissionActivity.class);
            if (requestCode != null) {
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_PERMISSION_RETURN_CODE_I, requestCode);
            }
            if (bundle != null) {
                intent.putExtra(RequestPermissionActivity.C_INTENT_KEY_EXTRA_BUNDLE, bundle);
            }
            // RECORD_AUDIO selects the request screen's microphone prompt.
            intent.putExtra(RequestPermissionActivity.INTENT_KEY_PERMISSION_E, RequestPermissionActivity.PERMISSION.RECORD_AUDIO);
            aLauncher.launch(intent);
            return false;
        }
        return true;
    }
}
