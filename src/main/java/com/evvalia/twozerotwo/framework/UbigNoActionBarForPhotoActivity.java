/*
 * Camera-permission flow for photo screens. checkCameraPermission asks PermissionUtil and, if the
 * permission is held, calls onPermissionGranted("camera") in the subclass. Otherwise
 * PermissionUtil is given the launcher below, and when RequestPermissionActivity returns RESULT_OK
 * naming CAMERA, the check runs again.
 */
package com.evvalia.twozerotwo.framework;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.evvalia.twozerotwo.activity.com.RequestPermissionActivity;
import com.evvalia.twozerotwo.util.PermissionUtil;

public abstract class UbigNoActionBarForPhotoActivity extends UbigNoActionBarActivity {

    /**
     * Registered as a field so it exists before the activity starts; only a RESULT_OK reply
     * carrying the CAMERA value triggers anything.
     */
    public ActivityResultLauncher launcherForRequestPermissionActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Rechecking instead of trusting the reply means onPermissionGranted fires
                    // only if PermissionUtil now reports the permission as held.
                    if (result.getResultCode() == RESULT_OK) {
                        RequestPermissionActivity.PERMISSION permission = (RequestPermissionActivity.PERMISSION) result.getData().getSerializableExtra(RequestPermissionActivity.R_INTENT_KEY_PERMISSION_E);
                        if (permission == RequestPermissionActivity.PERMISSION.CAMERA) {
                            checkCameraPermission();
                        }
                    }
                }
            });

    /**
     * Called both directly and from the launcher callback, so onPermissionGranted can run once per
     * successful check.
     */
    protected void checkCameraPermission() {
        //카메라 권한을 체크해서 있으면 onPermissionGranted를 호출함.
        boolean havePermission = PermissionUtil.checkAndRequestPermissionCamera(this, launcherForRequestPermissionActivity);
        if (havePermission == true) {
            onPermissionGranted("camera");
        }
    }

    /**
     * Takes a photo: through the camera-permission check, which calls onPermissionGranted("camera")
     * once the permission is held.
     */
    protected void openCamera() {
        // Goes straight to the permission check.
        checkCameraPermission();
    }

    /**
     * Hook for subclasses that hold a pending photo action. The base holds none.
     */
    protected void resetPhotoAction() {
    }

    /**
     * 권한이 부여되었을 때
     */
    protected abstract void onPermissionGranted(String permission);
}
