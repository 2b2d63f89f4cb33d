/*
 * Opens a page in an in-app WebView, reading the toolbar title from the "title" extra and the
 * address from "link_url", and adds a toolbar submenu with a legal-notice entry. Choosing that
 * entry makes the drawer_layout view visible, and tapping that view hides it again through
 * mOnClick. OAuthWebClient intercepts every navigation: marked links and mailto links go to
 * outside apps, the rest loads in place, and load errors show a toast.
 */
package com.evvalia.twozerotwo.activity.com;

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
import android.view.SubMenu;
import android.view.View;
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
public class WebViewForGoodsActivity extends UbigNoActionBarActivity {

    AQuery ui;
    Context context = this;
    WebView webView;
    ProgressBar progressBar;
    /**
     * menuGroupId is the submenu's group, menuItemId (3000) is both the submenu item's id and the
     * group of its children, and legalNoticeItemId is the only id besides home that
     * onOptionsItemSelected handles.
     */
    protected final int menuGroupId = 1;
    protected final int menuIconItemId = 11;
    protected final int legalNoticeItemId = 12;

    private final int menuItemId = 3000;

    private boolean pendingLoad = false;
    private void loadPage(String url) {
        webView.setWebViewClient(new OAuthWebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewForGoodsActivity.this.progressBar.setProgress(newProgress);
            }
        });
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void mOnClick(View v) {
        if (UbigUtil.overlapTouch()) return;

        // drawer_layout is the view the legal-notice menu entry shows; clicking it calls gone, so
        // it takes up no layout space while hidden.
        if (v.getId() == R.id.drawer_layout) {
            ((AQuery) ui.id(R.id.drawer_layout)).gone();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The extras are read under the literal keys "title" and "link_url", so callers must use
        // exactly those strings.
        Intent intent = getIntent();

        String title = intent.getStringExtra("title");

        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.webview_for_good);

        initToolbarWithHomeIcon(title, R.drawable.x_icon2_white);
        ui = new AQuery(this);
        this.webView = findViewById(R.id.webView);
        this.progressBar = findViewById(R.id.progress);

        if (UbigUtil.isConnect(context)) {
            String url = intent.getStringExtra("link_url");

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

        // The submenu appears as a single toolbar item, and the legal-notice entry sits inside it
        // with order 2.
        SubMenu subMenu = menu.addSubMenu(menuGroupId, menuItemId, 0, getString(R.string.OTHER_FUNCTIONS_S));
        subMenu.add(menuItemId, legalNoticeItemId, 2, "법적 고지");

        // getItem returns the toolbar item that opens the submenu, so the icon and the always-show
        // setting apply to that item rather than to its children.
        MenuItem menu_icon = subMenu.getItem();
        menu_icon.setIcon(R.drawable.x_icon_withe);
        menu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // After showing the view, the item still goes on to super, so the base class also sees
            // it.
            case legalNoticeItemId:
                ((AQuery) ui.id(R.id.drawer_layout)).visible();
                break;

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
            // The description is appended right after the prefix with no separator; on API 23 and
            // later, the newer overload below forwards here, so the toast appears there too.
            SToast.show(context, "Loading Error" + description, 0);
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

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Always returns true. The part after the marker is opened with ACTION_VIEW, mailto
            // links go to ACTION_SENDTO, and anything else reloads into this view; when no app can
            // handle a link, the page stays as it is and no toast appears.
            if (url.contains("webapp.example/?")) {
                String subUrl = url.split("webapp.example/?\\?", 2)[1];
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No application can open the link; stay on the current page.
                }
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No mail application is installed; stay on the current page.
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden after each load and shown again in onPageStarted.
            progressBar.setVisibility(ProgressBar.INVISIBLE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

    }


}
