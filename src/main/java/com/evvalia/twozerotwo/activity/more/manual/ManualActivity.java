/*
 * Shows the user manual as a swipeable banner of images, picking the image set from the device's
 * main language and loading each page with Picasso. In onCreate, the URL array defaults to the
 * default set and is replaced by the Korean or Japanese set only on an exact code match. Each
 * banner page binds its URL to the holder's image view. The load callbacks drive a shared overlay:
 * a failure shows it with an error message and no progress bar, and a success hides it. The
 * toolbar home icon finishes the activity. A static field points at the live instance from
 * onCreate until that same instance is destroyed.
 */
package com.evvalia.twozerotwo.activity.more.manual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.data.LanguageCode;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.Arrays;

import com.androidquery.AQuery;

public class ManualActivity extends UbigNoActionBarActivity {
    // Default
    protected static final String[] defaultBannerUrls   = {
            "https://i.imgur.com/GYMOZ2p.png",
            "https://i.imgur.com/vdUD0Dm.png",
    };

    // Korean
    protected static final String[] koreanBannerUrls = {
            "https://i.imgur.com/44FAPUx.png",
            "https://i.imgur.com/FhEQk8u.png",
    };

    // Japanese
    protected static final String[] japaneseBannerUrls = {
            "https://i.imgur.com/XdmuA4A.png",
            "https://i.imgur.com/fWFH96D.png",
    };

    /**
     * Set in onCreate and cleared in onDestroy only when it still refers to the instance being
     * destroyed, so an older instance's teardown cannot null out a newer one.
     */
    private static Context activityInstance;

    protected AQuery helper;
    Banner banner;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls the base class's two-argument onCreate, passing the activity itself, rather than
        // the single-argument platform method.
        super.onCreate(savedInstanceState, this);

        // Screen setting
        setContentView(R.layout.activity_manual);

        // Set toolbar with home icon
        initToolbarWithHomeIcon(getString(R.string.manual_caption), R.drawable.custom_back_icon);

        // Initializing Helper
        helper = new AQuery(this);
        activityInstance = this;

        // Get the language code from device to show the manual in the same language with device system
        String deviceLang = DeviceInfo.getDeviceMainLanguage(ctx);
        // Any language other than Korean or Japanese keeps this default set, including a null
        // result from the device lookup.
        String[] banners = defaultBannerUrls;

        // The enum code is on the left of equals, so a null device language simply fails both
        // tests instead of throwing.
        if (LanguageCode.KOREAN.getCode().equals(deviceLang)) {
            banners = koreanBannerUrls;
        } else if (LanguageCode.JAPANESE.getCode().equals(deviceLang)) {
            banners = japaneseBannerUrls;
        }

        //初始化方式
        banner = findViewById(R.id.my_banner);
        // The false passed with the adapter is the banner's infinite-loop flag, so swiping stops
        // at the first and last pages.
        banner.setAdapter(new BannerImageAdapter<String>(Arrays.asList(banners)) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                // CENTER draws the image at its own size in the middle of the view, without
                // scaling it to fit.
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                PicassoUtil.getPicassoForOtherHosts(ctx)
                    .load(data)
                    .error(R.drawable.default_product_image)
                    .into(holder.imageView, new Callback() {

                        @Override
                        public void onError(Exception e) {
                            // The overlay views are found through helper on the activity layout,
                            // not inside the page holder, so one failing page changes the single
                            // overlay for the whole screen.
                            helper.id(R.id.onLoadingProgressBg).visible();
                            helper.id(R.id.loadErrMsgTxt).text("Image loading failed!").textColor(UbigUtil.getColor(ctx, R.color.uBlue));
                            helper.id(R.id.loadingProgressBar).gone();
                        }

                        @Override
                        public void onSuccess() {
                            // Success only hides the overlay; a later page that fails shows it
                            // again.
                            helper.id(R.id.onLoadingProgressBg).gone();
                        }
                    });
            }
        }, false)
        .addBannerLifecycleObserver(ManualActivity.this)//添加生命周期观察者
        .setIndicator(new CircleIndicator(this));

        // The dot for the current page is drawn in the selected colour and all other dots in the
        // normal colour.
        banner.setIndicatorSelectedColorRes(R.color.uGreen);
        banner.setIndicatorNormalColorRes(R.color.uGray);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home icon set by initToolbarWithHomeIcon arrives as android.R.id.home and closes
            // the screen; every other item goes to the base class.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (activityInstance == this) {
            activityInstance = null;
        }
        super.onDestroy();
    }
}
