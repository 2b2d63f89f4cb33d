/*
 * Takes a photo with the camera app or picks one from the gallery, then shows it at screen width
 * for the user to accept or cancel. onCreate reads the "type" extra and calls launchCamera or
 * launchGallery, each launcher's callback passes through deliverResult into loadBitmap, and
 * mOnClick turns the two buttons into RESULT_OK or RESULT_CANCELED. loadBitmap decodes with
 * sampling, corrects rotation, resizes to maxSize and writes the result back to the image file
 * from PhotoUtil.getImgFile. The static firstCall flag is shared by every instance and must be
 * true for a launch to happen.
 */
package com.evvalia.twozerotwo.activity.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.framework.UbigNoActionBarFullScreenActivity;
import com.evvalia.twozerotwo.util.BitmapUtil;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.PhotoUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 카메라 & 갤러리 촬영 Activity
 * <p>
 * type : camera
 * 플로우 - 카메라 실행하여 파일 저장후 bitmap resize해서 bitmap보여주기함
 * type : gellary
 * 플로우 - 갤러리 실행하여 이미지 선택후 resize해서 bitmap보여주기함
 * <p>
 */
public class PhotoActivity extends UbigNoActionBarFullScreenActivity {
    AQuery viewBinder;
    private File imageFile;
    /**
     * Only ever set to false in this class; setFirstCall(true) must be called before the next
     * visit, or onCreate skips the launch and shows an empty view.
     */
    private static boolean firstCall = true;
    /**
     * Passed to BitmapUtil.resizeBitmap as the size limit for the shown and saved bitmap.
     */
    private final int maxSize = 800;
    String imageSource;
    Context context=this;
    Bitmap bitmap;
    ImageView imageView;
    public boolean initPlay = true;


    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires. The camera wrote to the EXTRA_OUTPUT file, so no intent
     * data is read here.
     */
    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        deliverResult(PhotoActivity.this, "camera", null);
                    } else if (result.getResultCode() == RESULT_CANCELED) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        // Result codes other than OK and CANCELED close the screen without setting
                        // a result.
                        finish();
                    }
                }
            });

    ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // Content URI of the picked image; loadBitmap decodes it and then saves
                        // the resized copy into the app's image file.
                        Uri uri = result.getData().getData();
                        uri.getPath();
                        deliverResult(PhotoActivity.this, "gallery", uri);
                    } else if (result.getResultCode() == RESULT_CANCELED) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        finish();
                    }
                }
            });

    private void initViews() {
        viewBinder = new AQuery(this);
        imageView = findViewById(R.id.photo_view);
    }

    /**
     * The capture intent gets a URI for imageFile as EXTRA_OUTPUT so the camera app saves the full
     * image there; a null file means storage is unavailable and the screen closes.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageFile = PhotoUtil.getImgFile(ctx);
        if (imageFile == null) {
            SToast.show(context, getString(R.string.err_sdcard), 0);
            CLog.d("SD 카드가 없거나 장착 해제되어 사진 이용을 할 수 없습니다.");
            finish();
            return;
        }

        Uri fileUri = PhotoUtil.getImgUri(ctx, imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        cStartActivity(intent, cameraLauncher);
    }

    private void launchGallery() {
        // The file is fetched before picking to confirm storage is available; the chosen image is
        // written to it later in loadBitmap.
        imageFile = PhotoUtil.getImgFile(ctx);
        if (imageFile == null) {
            SToast.show(context, getString(R.string.err_sdcard), 0);
            CLog.d("SD 카드가 없거나 장착 해제되어 사진 이용을 할 수 없습니다.");
            finish();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        cStartActivity(intent, galleryLauncher);
    }

    /**
     * Frees the bitmap's pixels and drops the reference; called from onDestroy.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Both reads sample against the screen's pixel size, so large images are decoded below full
     * resolution. The camera path reads the file PhotoUtil.getImgFile returns now, so it relies on
     * that being the file handed to the camera at launch. An unknown type returns without showing
     * anything.
     */
    private void loadBitmap(String type, Uri uri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        imageFile = PhotoUtil.getImgFile(ctx);
        if ("camera".equals(type)) {
            bitmap = BitmapUtil.readImageWithSampling(imageFile.getAbsolutePath(), width, height);
            bitmap = BitmapUtil.rotateAutoBitmap(bitmap, imageFile.getAbsolutePath());
        } else if ("gallery".equals(type)) {
            try {
                bitmap = BitmapUtil.readImageWithSamplingByGallery(context, uri, width, height);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bitmap = BitmapUtil.rotateAutoBitmapByGallery(context, bitmap, uri);
        } else {
            return;
        }

        // A failed decode shows the storage error and closes the screen.
        if (bitmap == null) {
            SToast.show(context, getString(R.string.err_sdcard), 0);
            finish();
            return;
        }

        bitmap = BitmapUtil.resizeBitmap(bitmap, maxSize);

        // The resized bitmap overwrites the image file, so the file holds the version the user
        // sees.
        BitmapUtil.saveBitmapToFileCache(bitmap, imageFile.getAbsolutePath());
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        // Portrait images keep their aspect ratio at full screen width: a 600 by 800 bitmap on a
        // 1080-pixel-wide screen gives a multiple of about 1.333 and a height of 1440. Landscape
        // and square images get a square box, screen width on each side.
        if (height > width) {
            double multiple = (double) height / width;
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels, (int) (metrics.widthPixels * multiple)));
        } else {
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.widthPixels));
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Static bridge from the launcher callbacks to the instance's loadBitmap; source must be
     * "camera" or "gallery" for anything to load.
     */
    static void deliverResult(PhotoActivity context, String source, Uri uri) {
        context.loadBitmap(source, uri);
    }

    public static boolean isFirstCall() {
        return firstCall;
    }

    public static void setFirstCall(boolean isWork) {
        PhotoActivity.firstCall = isWork;
    }


    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class reports whether the theme was applied; the layout is set either way, and
        // a false result closes the screen before any launch.
        boolean isLayout = super.applyNoActionBarTheme(savedInstanceState, this);
        setContentView(R.layout.activity_photo);
        if (!isLayout) {
            finish();
            return;
        }
        initViews();

        if (isFirstCall()) {
            setFirstCall(false);
            imageSource = getIntent().getStringExtra("type");

            // Callers request the gallery with the value "gellary"; any other value launches
            // nothing.
            if ("camera".equals(imageSource)) {
                launchCamera();
            } else if ("gellary".equals(imageSource)) {
                launchGallery();
            }
        }
    }


    @Override
    protected void onDestroy() {
        recycleBitmap();
        super.onDestroy();
    }


    public void mOnClick(View v) {
        // A tap is dropped when UbigUtil.overlapTouch reports true.
        if (UbigUtil.overlapTouch())
            return;

        switch (v.getId()) {
            case R.id.photo_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.photo_yes:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
