/*
 * Runs the home screen: five tab fragments share one container, and each one is looked up by its
 * tag in the FragmentManager, so only curTab has to be saved across a recreation. Activity-result
 * launchers reload the visible tab's list after the auth, send or filter screens return, or
 * recreate the screen after a theme change. One IronSource banner is made in onCreate and
 * destroyed in onDestroy. destroyIronSourceIfViewedIronSource and
 * reInitIronSourceIfViewedIronSource take it down and bring it back around a detail screen, with
 * the viewedIronSource flag linking the two calls.
 */
package com.evvalia.twozerotwo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvalia.twozerotwo.activity.megaphone.MegaphoneFilterActivity;
import com.evvalia.twozerotwo.activity.more.AlarmActivity;
import com.evvalia.twozerotwo.activity.more.BlockUserActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.GoodsActivity;
import com.evvalia.twozerotwo.activity.more.MyMegaphoneActivity;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.activity.more.ReportActivity;
import com.evvalia.twozerotwo.activity.more.SetUpActivity;
import com.evvalia.twozerotwo.activity.more.ThemeActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.activity.more.manual.ManualActivity;
import com.evvalia.twozerotwo.activity.send.SendActivity;
import com.evvalia.twozerotwo.activity.submain.FunctionFragment;
import com.evvalia.twozerotwo.activity.submain.MenuFragment;
import com.evvalia.twozerotwo.activity.submain.PreMegaphoneListFragment;
import com.evvalia.twozerotwo.activity.submain.ReadMainFragment;
import com.evvalia.twozerotwo.activity.submain.UserListFragment;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.TwoZeroTwoUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

/**
 * Home screen. Hosts the five tabs of activity/submain (messages, users, megaphones, functions,
 * menu) in one container, keeping each fragment once it was created: switching detaches the
 * current tab and attaches the chosen one, so each tab's onCreateView sets the title again.
 * The menu rows of fragment_menu call mOnClick here.
 */
public class SubMainActivity extends UbigNoActionBarActivity {

    /**
     * Set by the megaphone board from the server's limit info and by ChargingActivity after a
     * megaphone was registered.
     */
    public static boolean limitRegMegaphone = false;

    /**
     * These constants serve both as FragmentManager tags and as the saved value of curTab, so they
     * must stay distinct; getTabFragment finds a tab's fragment only by this tag.
     */
    private static final String TAB_READ = "tab_read";
    private static final String TAB_USER = "tab_user";
    private static final String TAB_MEGAPHONE = "tab_megaphone";
    private static final String TAB_FUNCTION = "tab_function";
    private static final String TAB_MENU = "tab_menu";
    /**
     * Bundle key under which onSaveInstanceState stores curTab.
     */
    private static final String STATE_CUR_TAB_S = "cur_tab";

    /**
     * Null until the first showTab, so that first call never matches the early return; after a
     * recreation it is read back from the saved bundle.
     */
    private String curTab = null;

    /**
     * Non-null from initBannerAd until destroyBanner; destroyBanner and
     * destroyIronSourceIfViewedIronSource read null as "no banner on screen".
     */
    private IronSourceBannerLayout bannerLayout;
    /**
     * True while the banner is taken down for ReadDetailActivity, which shows its own banner.
     */
    private boolean viewedIronSource = false;

    /**
     * The auth screen gives no result; on return the shown list is reloaded, since the user's auth
     * level decides what the lists offer.
     */
    public ActivityResultLauncher<Intent> launcherForAuthCenterActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The result can arrive after a recreation; the fragment is still found,
                    // because the manager restores it under the same tag.
                    Fragment fragment = getTabFragment(curTab);
                    // A detached tab has no view, and neither does a fragment whose view is not
                    // yet created; in those cases nothing is reloaded.
                    if (fragment == null || fragment.getView() == null) {
                        return;
                    }
                    if (fragment instanceof ReadMainFragment) {
                        ((ReadMainFragment) fragment).getReadList();
                    } else if (fragment instanceof UserListFragment) {
                        ((UserListFragment) fragment).init();
                    } else if (fragment instanceof PreMegaphoneListFragment) {
                        ((PreMegaphoneListFragment) fragment).init();
                    }
                }
            });

    /**
     * SendActivity returns RESULT_OK after a message was sent; the message list is then reloaded.
     */
    ActivityResultLauncher<Intent> launcherForSendActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The cast holds because createTabFragment's default branch makes a
                    // ReadMainFragment for TAB_READ; the lookup gives null if the message tab was
                    // never shown.
                    ReadMainFragment fragment = (ReadMainFragment) getTabFragment(TAB_READ);
                    // A cancelled send (any code but RESULT_OK) leaves the list as it is.
                    if (result.getResultCode() == Activity.RESULT_OK && fragment != null && fragment.getView() != null) {
                        fragment.getReadList();
                    }
                }
            });

    ActivityResultLauncher<Intent> launcherForMegaphoneFilterActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Unlike the other launchers, the result code and data are passed on even when
                    // the fragment has no view; reloadByMegaphonefilter decides what a cancel
                    // means.
                    PreMegaphoneListFragment fragment = (PreMegaphoneListFragment) getTabFragment(TAB_MEGAPHONE);
                    if (fragment != null) {
                        fragment.reloadByMegaphonefilter(result.getResultCode(), result.getData());
                    }
                }
            });

    /**
     * A theme chosen in ThemeActivity comes back as RESULT_OK; the screen is recreated so that
     * UbigNoActionBarActivity applies the new theme.
     */
    ActivityResultLauncher<Intent> launcherForThemeActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // recreate() runs onSaveInstanceState, so the current tab comes back; the
                        // old banner is destroyed in onDestroy and a new one is made in onCreate.
                        recreate();
                    }
                }
            });

    /**
     * RequestPermissionActivity returns RESULT_OK once the location permission is granted.
     */
    ActivityResultLauncher<Intent> launcherForLocationPermission = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The location request is made again with force set, now that the
                        // permission exists; the same launcher is passed on, so any further
                        // request returns here.
                        requestCurrentLocation(true);
                    }
                }
            });

    /**
     * Each tab sets its title here when its view is created. The toolbar itself is set up once in
     * onCreate.
     */
    public void setTitleText(String title) {
        // The view is looked up on every call; it is the title of the toolbar that
        // initTitleOnlyToolbar sets up.
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    public void goRandomSend() {
        Intent intent = new Intent();
        intent.setClass(this, SendActivity.class);
        // Started through launcherForSendActivity, so that a successful send reloads the message
        // list.
        cStartActivity(intent, launcherForSendActivity);
    }

    public void requestCurrentLocation(boolean force) {
        ApplicationClass.getInstance().requestCurLocationInfo(force, this, launcherForLocationPermission);
    }

    public void showShareDialog() {
        UbigUtil.share(this);
    }

    public void moveGoodsActivity() {
        Intent intent = new Intent();
        intent.setClass(this, GoodsActivity.class);
        cStartActivity(intent);
    }

    public void filterMegaphone() {
        Intent intent = new Intent();
        intent.setClass(this, MegaphoneFilterActivity.class);
        // The outcome is handed to the megaphone tab by launcherForMegaphoneFilterActivity.
        cStartActivity(intent, launcherForMegaphoneFilterActivity);
    }

    /**
     * Called from a worker thread before ReadDetailActivity opens, so the work is posted to the UI
     * thread.
     */
    public void destroyIronSourceIfViewedIronSource() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no banner exists (never created, or already removed), the flag stays false,
                // so reInitIronSourceIfViewedIronSource will not add one.
                if (bannerLayout != null) {
                    destroyBanner();
                    // The flag is set only when a banner was actually removed.
                    viewedIronSource = true;
                }
            }
        });
    }

    public void reInitIronSourceIfViewedIronSource() {
        if (viewedIronSource) {
            // The flag is cleared first, so a repeated call does not build a second banner.
            viewedIronSource = false;
            initBannerAd();
        }
    }

    private void initBannerAd() {
        FrameLayout adView = findViewById(R.id.fl_sub_main_banner);
        // The container is shown again because an earlier failed load may have hidden it.
        adView.setVisibility(View.VISIBLE);
        // A fresh banner is made on each call; destroyBanner must have released and nulled the
        // previous one before this runs.
        bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the banner first in the container.
        adView.addView(bannerLayout, 0, layoutParams);

        bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                CLog.d("IronSource - onBannerAdLoaded");
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                CLog.d("IronSource - onBannerAdLoadFailed:" + error.getErrorMessage());
                // On a failed load the container is emptied and hidden, so no blank strip remains;
                // bannerLayout stays non-null, so destroyBanner still calls
                // IronSource.destroyBanner on it.
                adView.removeAllViews();
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                CLog.d("IronSource - onAdClicked");
            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {
                CLog.d("IronSource - onAdScreenPresented");
            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {
                CLog.d("IronSource - onAdScreenDismissed");
            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {
                CLog.d("IronSource - onAdLeftApplication");
            }
        });

        // "SubMainBanner" is the placement name passed with the load.
        IronSource.loadBanner(bannerLayout, "SubMainBanner");
    }

    private void destroyBanner() {
        if (bannerLayout != null) {
            FrameLayout adView = findViewById(R.id.fl_sub_main_banner);
            // The banner view is detached from the container before IronSource releases it.
            adView.removeAllViews();
            IronSource.destroyBanner(bannerLayout);
            // Null marks that no banner exists, so a second call does nothing.
            bannerLayout = null;
        }
    }

    /**
     * The fragment of a tab, restored ones included, or null while the tab was never shown.
     */
    private Fragment getTabFragment(String tab) {
        // A null tag gives null, as before the first showTab.
        return tab == null ? null : getSupportFragmentManager().findFragmentByTag(tab);
    }

    private Fragment createTabFragment(String tab) {
        // Any unknown tag falls through to the default, which also serves TAB_READ.
        switch (tab) {
            case TAB_USER:
                return new UserListFragment();
            case TAB_MEGAPHONE:
                return new PreMegaphoneListFragment();
            case TAB_FUNCTION:
                return new FunctionFragment();
            case TAB_MENU:
                return new MenuFragment();
            default:
                return new ReadMainFragment();
        }
    }

    private void showTab(String tab) {
        // Tapping the tab already shown does nothing; in particular it does not reload the tab.
        if (tab.equals(curTab)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment current = getTabFragment(curTab);
        if (current != null) {
            // Detaching keeps the fragment and its state in the manager but destroys its view;
            // this is why the launchers check getView() for null.
            ft.detach(current);
        }
        Fragment fragment = getTabFragment(tab);
        if (fragment == null) {
            // On the first visit the tab is created and added under its tag. For example, the read
            // tab is added at start; tapping users detaches read and adds UserListFragment;
            // tapping read again detaches users and re-attaches the kept ReadMainFragment.
            ft.add(R.id.fl_sub_main_container, createTabFragment(tab), tab);
        } else {
            ft.attach(fragment);
        }
        // commit() is asynchronous, so curTab and the tab highlights change before the fragment's
        // view appears.
        ft.commit();
        curTab = tab;
        updateTabs();
    }

    private void updateTabs() {
        // Once curTab is set, exactly one of the five tabs is selected; while curTab is null, none
        // is.
        findViewById(R.id.tv_sub_main_tab_read).setSelected(TAB_READ.equals(curTab));
        findViewById(R.id.tv_sub_main_tab_user).setSelected(TAB_USER.equals(curTab));
        findViewById(R.id.tv_sub_main_tab_megaphone).setSelected(TAB_MEGAPHONE.equals(curTab));
        findViewById(R.id.tv_sub_main_tab_function).setSelected(TAB_FUNCTION.equals(curTab));
        findViewById(R.id.tv_sub_main_tab_menu).setSelected(TAB_MENU.equals(curTab));
    }

    /*******************************************************************************
     ****** UI EVENTS
     ********************************************************************************/
    public void mOnClick(View v) {
        // When UbigUtil.overlapTouch() returns true, the click is dropped before any tab switch or
        // screen start.
        if (UbigUtil.overlapTouch()) {
            return;
        }

        // A single Intent serves every case; it is started only in the branches that set a class
        // on it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // tabs
            case R.id.tv_sub_main_tab_read:
                showTab(TAB_READ);
                break;
            case R.id.tv_sub_main_tab_user:
                showTab(TAB_USER);
                break;
            case R.id.tv_sub_main_tab_megaphone:
                showTab(TAB_MEGAPHONE);
                break;
            case R.id.tv_sub_main_tab_function:
                showTab(TAB_FUNCTION);
                break;
            case R.id.tv_sub_main_tab_menu:
                showTab(TAB_MENU);
                break;
            // menu rows of fragment_menu
            case R.id.ll_menu_profile:
                intent.setClass(this, ProfileActivity.class);
                // Profile opens in MODIFY mode.
                intent.putExtra(ProfileActivity.INTENT_KEY_MODE_E, ProfileActivity.MODE.MODIFY);
                cStartActivity(intent);
                break;
            case R.id.ll_menu_charging:
                intent.setClass(this, ChargingActivity.class);
                cStartActivity(intent);
                break;
            case R.id.ll_menu_my_megaphone:
                intent.setClass(this, MyMegaphoneActivity.class);
                cStartActivity(intent);
                break;
            case R.id.ll_menu_block_user:
                intent.setClass(this, BlockUserActivity.class);
                cStartActivity(intent);
                break;
            case R.id.ll_menu_report:
                intent.setClass(this, ReportActivity.class);
                cStartActivity(intent);
                break;
            case R.id.ll_menu_auth:
                intent.setClass(this, AuthCenterActivity.class);
                // Started through its launcher, so the visible list reloads when the user comes
                // back.
                cStartActivity(intent, launcherForAuthCenterActivity);
                break;
            case R.id.ll_menu_blind_date:
                // Starting the blind-date screen is left to TwoZeroTwoUtil, using the launcher
                // inherited from the base class.
                TwoZeroTwoUtil.goBlindDate(this, launcherForDefaultActivity);
                break;
            case R.id.ll_menu_setup:
                intent.setClass(this, SetUpActivity.class);
                cStartActivity(intent);
                break;
            case R.id.ll_menu_alarm:
                intent.setClass(this, AlarmActivity.class);
                cStartActivity(intent);
                break;
            case R.id.ll_menu_theme:
                intent.setClass(this, ThemeActivity.class);
                // Started through launcherForThemeActivity, so a chosen theme leads to recreate().
                cStartActivity(intent, launcherForThemeActivity);
                break;
            case R.id.ll_menu_manual:
                intent.setClass(this, ManualActivity.class);
                cStartActivity(intent);
                break;
            case R.id.ll_menu_goods:
                // Uses the same path as fragments that call moveGoodsActivity.
                moveGoodsActivity();
                break;
        }
    }

    /*******************************************************************************
     ****** LIFECYCLE
     ********************************************************************************/
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two-argument onCreate of UbigNoActionBarActivity is called instead of the framework
        // one, which is why lint's missing-super check is suppressed.
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_sub_main);

        // The toolbar starts with an empty title; each tab fills it through setTitleText.
        initTitleOnlyToolbar("");

        // The user-list tab is offered only where ApplicationClass says so (Korea).
        if (ApplicationClass.getInstance().isExceptUserMenu()) {
            findViewById(R.id.tv_sub_main_tab_user).setVisibility(View.GONE);
        }

        // After a recreation the fragment manager has restored the tabs itself.
        if (savedInstanceState == null) {
            showTab(TAB_READ);
        } else {
            // No transaction is needed here, since the manager restored which fragment is
            // attached; curTab may be null if it was never saved, and updateTabs only restores the
            // highlight.
            curTab = savedInstanceState.getString(STATE_CUR_TAB_S, null);
            updateTabs();
        }

        // A banner is created on every create, including recreations; the previous instance
        // released its own in onDestroy.
        initBannerAd();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, so the tab key is added to the same bundle the framework fills.
        outState.putString(STATE_CUR_TAB_S, curTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IronSource is told about resume and pause so it can follow the activity's lifecycle.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The banner is released before super.onDestroy; destroyBanner skips the work if a failed
        // or earlier teardown already nulled it.
        destroyBanner();
        super.onDestroy();
    }
}
