/*
 * Shows a Facebook or Twitter connect page inside a WebView. The "socialMediaType" string extra of
 * the starting intent picks which one. setupContent, run by BaseActivity.onCreate, sets the
 * toolbar title, picks a WebViewClient by API level, wipes cookies and then loads the connect URL
 * built from AppConstants. Both nested clients keep every navigation inside the same WebView. They
 * also share the progress bar, showing it when a page starts and hiding it when it finishes.
 */
package com.welravo.ivchannels.viewcontroller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;

/**
 * Displays the Facebook or Twitter connect page in a WebView.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Value of the "socialMediaType" extra. Only "facebook" and "twitter" lead to a title and a
     * loaded page; any other value leaves the WebView empty.
     */
    String socialMediaType;

    private WebView webView = null;
    private ProgressBar progressBar;

    @Override
    public final void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.about);
        // The extra must be present. A null value makes the equals call below throw, which
        // BaseActivity.onCreate catches and turns into the application-error dialog.
        socialMediaType = getIntent().getStringExtra("socialMediaType");
        if (socialMediaType.equals("facebook")) {
            setupToolbar(false, true, true, true, getString(R.string.connect_to_facebook));
        }
        if (socialMediaType.equals("twitter")) {
            setupToolbar(false, true, true, true, getString(R.string.connect_to_twitter));
        }

        webView = (WebView) findViewById(R.id.wv_social_medeia);
        progressBar = (ProgressBar) findViewById(R.id.progressBarWeb);
        // On API 24 and later, the client that overrides only the String-URL callback is used.
        // Older devices get the client that also overrides the request-based callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webView.setWebViewClient(new ProgressWebViewClient());
        } else {
            webView.setWebViewClient(new CompatWebViewClient());
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }

        // Removes every stored cookie before the page loads, so the connect page opens without a
        // session left from an earlier visit. API 22 and later use the asynchronous
        // removeAllCookies plus flush; older versions go through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }


        switch (socialMediaType) {
            case "facebook":
                webView.loadUrl(AppConstants.getFacebookConnectUrl() + AppConstants.getUrlSuffix());
                // Result code 1 with an empty intent is set only on the Facebook path; the Twitter
                // path leaves the result unset.
                setResult(1, new Intent());
                break;
            case "twitter":
                webView.loadUrl(AppConstants.getTwitterConnectUrl() + AppConstants.getUrlSuffix());
                break;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also deletes cached files on disk, not only the in-memory cache.
        webView.clearCache(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back key, and the event is still passed on to
        // the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final class ProgressWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps links inside this WebView instead of
            // handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is the one found in setupContent, shared by both clients.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    public final class CompatWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().getPath());
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

}
