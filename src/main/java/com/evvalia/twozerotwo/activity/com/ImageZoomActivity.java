/*
 * Full-screen, screenshot-blocked viewer for a single image passed as the "url" intent extra,
 * loaded with Picasso into a zoomable PhotoView. If the theme setup fails, the activity finishes
 * before loading anything. An optional "use_top" extra swaps the close and reply button images
 * depending on whether the device language is Korean. URLs containing the app server's IP are
 * loaded through the Picasso instance from PicassoUtil, and any other URL uses the default shared
 * instance. The progress bar is hidden when loading ends, whether it succeeds or fails.
 */
package com.evvalia.twozerotwo.activity.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.PhotoView;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.data.LanguageCode;
import com.evvalia.twozerotwo.framework.UbigNoActionBarFullScreenActivity;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.androidquery.AQuery;

public class ImageZoomActivity extends  UbigNoActionBarFullScreenActivity {

    /**
     * Alias of the activity, passed to helpers that need a Context.
     */
    Context context = this;
    AQuery appHelper;
    ProgressBar progressBar;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before any content is shown, so screenshots and screen recording are blocked from
        // the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The result of the theme setup decides whether the activity continues, yet the content
        // view is still set before a failure finishes it.
        boolean isOk = super.applyNoActionBarTheme(savedInstanceState, this);

        setContentView(R.layout.activity_image_slide);

        if (!isOk) {
            finish();
            return;
        }

        appHelper = new AQuery(this);

        Intent intent = getIntent();

        String url = intent.getStringExtra("url");

        // Defaults to false, so the button images are only swapped when the caller asks for it.
        boolean useTop = intent.getBooleanExtra("use_top", false);

        if(useTop) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            String localeLanguage = DeviceInfo.getDeviceMainLanguage(context);

            // Korean and every other device language each get their own pair of close and reply
            // images.
            if (LanguageCode.KOREAN.getCode().equals(localeLanguage)) {
                appHelper.id(R.id.ibtnSlideClose).image(2131231198);
                appHelper.id(R.id.ibtnSlideReply).image(R.drawable.ic_spon_align_03);
            } else {
                appHelper.id(R.id.ibtnSlideClose).image(2131231197);
                appHelper.id(R.id.ibtnSlideReply).image(R.drawable.ic_spon_align_01);
            }
        }

        PhotoView ivImg = findViewById(R.id.photo_view);
        progressBar = findViewById(R.id.progressBar);

        Picasso picasso;

        // The choice is a plain substring test, so any URL containing the server IP anywhere uses
        // the PicassoUtil instance.
        if (url.contains(COMDATA.getSERVER_IP())) {
            picasso = PicassoUtil.getPicasso(context);
        } else {
            picasso = Picasso.get();
        }

        // On failure Picasso shows the loading-error drawable, and both callbacks only hide the
        // progress bar.
        picasso.load(url)
                .error(R.drawable.ic_social_all_loading_01)
                .into(ivImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
