/*
 * Shows a full-screen dialog that loads a notice page in a WebView, using a query string built
 * from the stored country code, device model, OS release, app version, premium flag and stored
 * gender. The constructor lays out the dialog, checks connectivity and starts loading.
 * OAuthWebClient hides the loading view when the page finishes, reveals the close button, animates
 * a scroll from the bottom to the top, and dismisses the dialog on a main-frame error. Page links
 * go through shouldOverrideUrlLoading, where wrapped web links and mailto go to other apps and the
 * rest stay in the WebView. Closing stores the time and bumps a counter in PrefNotice.
 */
package com.evvalia.twozerotwo.com.dialog;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.pref.PrefNotice;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import com.androidquery.AQuery;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    WebView webView;
    LinearLayout loadingView;
    ImageView closeButton;
    Context context = null;
    Activity activity = null;

    private AQuery viewHelper;

    /**
     * activity may be null, in which case premium is sent as "-". context is used for preferences,
     * toasts and starting activities from links.
     */
    public NoticeDialog(Context context, Activity activity) {
        super(context);
        viewHelper = new AQuery(context);

        this.context = context;
        this.activity = activity;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notice);

        int wid = UbigUtil.getScreenWidth(context);
        LinearLayout llTitleDialog = (LinearLayout) findViewById(R.id.llTitleDialog);
        llTitleDialog.setLayoutParams(new RelativeLayout.LayoutParams(wid, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = (WebView) findViewById(R.id.webView);
        loadingView = (LinearLayout)findViewById(R.id.loadingView);

        closeButton = (ImageView) findViewById(R.id.ivBack);
        closeButton.setOnClickListener(this);

        // When offline, only a toast is shown and the WebView is never given a URL.
        if(UbigUtil.isConnect(this.context)) {
            String url = buildNoticeUrl();
            if(url == null) {
                SToast.show(this.context, "Page address could not be found.", Toast.LENGTH_LONG);
                url = "http://";
            }

            loadNotice(url);
        } else {
            SToast.show(this.context, "Not connected to the Internet.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Appends query parameters to the notice address. premium is Y or N from
     * ApplicationClass.isPremium when an activity is given, otherwise "-". gender is appended last
     * and is -1 when not stored.
     */
    private String buildNoticeUrl() {
        String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        String deviceModel = Build.MODEL;
        String os = Build.VERSION.RELEASE;

        String premium = "-";
        if(null != this.activity) {
            ApplicationClass appClass = (ApplicationClass) this.activity.getApplication();
            premium = appClass.isPremium() ? "Y" : "N";
        }
        String url = "https://service.example/ad/tztNoticeV1" + "?" +
                "country=" + countryCode +
                "&os=Android" +
                "&model=" + deviceModel +
                "&release=" + os +
                "&ver=" + UbigUtil.getAppVersion(context) +
                "&premium=" + premium;

        int gender = StoreM.getInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", -1);
        url += "&gender=" + gender;

        return url;
    }
    /**
     * The client is set before loadUrl so its page-finished and error callbacks apply to this
     * load.
     */
    private void loadNotice(String url) {
        loadingView.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new OAuthWebClient());
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if(UbigUtil.overlapTouch()) {
            return;
        }

        switch(v.getId()) {
            case R.id.ivBack:
                // Closing adds one to a counter and saves the current time, both in PrefNotice,
                // using commit so they are written before dismiss. For example, a stored count of
                // 2 becomes 3, and a missing count becomes 1.
                int cnt = PrefNotice.getPreferences(context).getInt("tzknwyfeqegrmsdwuwwrkesjbej", 0);

                SharedPreferences.Editor editior = PrefNotice.getEditor(context);
                editior.putLong("ecjzyajroxmtvfejfxeejqvfdtk", TimeUtil.getCurTimeInMillis());
                editior.putInt("tzknwyfeqegrmsdwuwwrkesjbej", cnt+1);
                editior.commit();
                dismiss();
                break;
        }
    }


    class OAuthWebClient  extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            loadingView.setVisibility(View.GONE);

            closeButton.setVisibility(View.VISIBLE);

            // The start offset is the rendered content height minus the view height, floored at 0.
            // For example, content of 3000 at scale 1 in a 1000px view gives 2000, so the page
            // scrolls from 2000 to 0 over 800 ms.
            int contentBottom = Math.max(0, (int) (webView.getContentHeight() * webView.getScale()) - webView.getHeight());
            ObjectAnimator animation = ObjectAnimator.ofInt(webView, "scrollY", contentBottom, 0);
            animation.setDuration(800); //in millis
            animation.start();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any main-frame load error closes the dialog without recording a close in PrefNotice.
            loadingView.setVisibility(View.GONE);
            dismiss();
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Errors on subresources are ignored. Only main-frame errors are forwarded to the
            // older overload, which dismisses the dialog.
            if (req.isForMainFrame()) {
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer request form is funnelled into the string overload so every API level
            // routes links the same way.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is split at the first ?web= marker, and everything after it is opened as its
            // own URI with ACTION_VIEW.
            if (url.contains("service.example/?web=")) {
                String strUrl = url.split("service.example/\\?web=", 2)[1];
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true in every branch means the WebView never follows a link by itself;
            // links that stay inside load through view.loadUrl instead.
            return true;
        }
    }
}
