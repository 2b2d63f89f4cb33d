/*
 * Opens a web page in an in-app WebView, taking the page and the toolbar title from the launching
 * intent, and shows load progress in a ProgressBar. onCreate checks connectivity and then calls
 * loadPage, which installs OAuthWebClient and a chrome client that feeds the bar. OAuthWebClient
 * then intercepts every navigation: marked links go to an external app, mailto links go to a mail
 * app, and everything else loads back into the same WebView. When the auto-scroll extra is true,
 * each finished page animates its scroll position back to the top.
 */
package com.evvalia.twozerotwo.activity.com;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import com.androidquery.AQuery;

/**
 * 웹페이지 불러오는 기능들 구현한 좋은 클래스
 *
 * 웹뷰에서 외부연결 시키는 방법 알 수 있음.
 * 외부 연결은 mailto 이런거 바탕으로 연결시킨다.
 * 그대신 intent에 넘길땐 Uri로
 */
public class WebViewActivity extends UbigNoActionBarActivity {

    AQuery ui;
    Context context = this;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Read once from INTENT_KEY_AUTO_SCROLL_B in onCreate and checked by onPageFinished on every
     * page load, not only the first.
     */
    boolean autoScroll = false;

    public static String INTENT_KEY_TITLE_S = "INTENT_KEY_TITLE_S";
    public static String INTENT_KEY_URL_S = "INTENT_KEY_URL_S";

    /**
     * 오토스크롤 값이 true면 자동으로 기능 수행
     */
    public static String INTENT_KEY_AUTO_SCROLL_B = "INTENT_KEY_AUTO_SCROLL_B";

    private void loadPage(String url) {
        // Both clients are installed before loadUrl, so the first page's start, progress and
        // finish callbacks reach the progress bar.
        webView.setWebViewClient(new OAuthWebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewActivity.this.progressBar.setProgress(newProgress);
            }
        });
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate; a missing boolean defaults to false.
        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_KEY_TITLE_S);
        String fullUrl = intent.getStringExtra(INTENT_KEY_URL_S);
        autoScroll = intent.getBooleanExtra(INTENT_KEY_AUTO_SCROLL_B, false);
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.webview);

        initToolbarWithHomeIcon(title, R.drawable.x_icon2_white);
        ui = new AQuery(this);
        this.webView = findViewById(R.id.webView);
        this.progressBar = findViewById(R.id.progress);


        // Without a connection nothing is loaded, and the screen shows only the toast above an
        // empty WebView.
        if (UbigUtil.isConnect(context)) {
            String url = fullUrl;

            // A missing URL shows a toast and falls back to the bare scheme string, so loadPage
            // still runs and installs the clients.
            if (url == null) {
                SToast.show(context, "Page address could not be found.", 0);
                url = "http://";
            }

            loadPage(url);
        } else {
            SToast.show(context, "Not connected to the Internet.", 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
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

    @SuppressWarnings("deprecation")
    class OAuthWebClient extends WebViewClient {

        @Override
        public void onReceivedError(final WebView view, int errorCode, final String description,
                final String failingUrl) {
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
            // Redirect to deprecated method, so you can use it in all SDK versions
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                    req.getUrl().toString());
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Redirect to deprecated method, so you can use it in all SDK versions
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Always returns true, so the WebView never navigates on its own and every URL goes
         * through one of the three branches below. For a URL that contains the marker text, the
         * split pattern treats the slash as optional and the question mark as literal, so a URL of
         * the form prefix + marker + target splits into [prefix, target], and only the target is
         * opened with ACTION_VIEW.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("webapp.example/?")) {
                String subUrl = url.split("webapp.example/?\\?", 2)[1];
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SToast.show(context, "No app can open this link.", 0);
                }
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SToast.show(context, "No app can open this link.", 0);
                }
            } else {
                // Plain links are loaded explicitly into the same view, which triggers
                // onPageStarted and onPageFinished again.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(ProgressBar.INVISIBLE);

            if (autoScroll) {
                // ObjectAnimator drives setScrollY from the view's bottom coordinate down to 0
                // over 800 ms, so the page visibly scrolls back to the top instead of jumping
                // there.
                ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", new int[]{webView.getBottom(), 0});
                animator.setDuration(800);
                animator.start();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at every page start and hidden again in onPageFinished.
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

    }


}
