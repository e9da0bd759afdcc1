/*
 * Shows a web page, given as the "ARG_URL" extra, in a WebView dialog. setupContent checks the URL
 * against Patterns.WEB_URL and, when it matches, sets up the WebView and loads
 * AppConstants.resolveUrl(url). Otherwise it shows an invalid-URL message and finishes.
 * WebPageClient keeps link navigation inside the same WebView and shows the progress bar while a
 * page loads.
 */
package com.welravo.ivchannels.viewcontroller;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.viewcontroller.base.DialogBaseActivity;

public class WebDialogActivity extends DialogBaseActivity implements View.OnClickListener {

    private String url = null;

    private ImageButton closeButton;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public final void setupContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_web_dialog);

        // Stays false when there are no extras, the key is absent, the value is null or the
        // pattern does not match, and every one of these cases ends in the finish branch.
        boolean validUrl = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ARG_URL")) {
                url = bundle.getString("ARG_URL");
                if(url != null)
                    validUrl = Patterns.WEB_URL.matcher(url).matches();
            }
        }

        if(validUrl) {
            // The views are looked up only for a valid URL, so these fields stay null in the
            // finish branch.
            closeButton = (ImageButton) findViewById(R.id.ib_close);
            webView = (WebView) findViewById(R.id.wv_terms);
            progressBar = (ProgressBar)findViewById(R.id.progressBarWeb);

            closeButton.setOnClickListener(this);
            webView.setWebViewClient(new WebPageClient());

            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);

            // Hardware layer on KitKat and later, software layer on older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webView.loadUrl(AppConstants.resolveUrl(url));

        } else {
            showMessageIfResumed(getString(R.string.invalid_url));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ib_close:
            {
                finish();
            }
            break;
            default:
                // do nothing
        }
    }

    /**
     * There are two shouldOverrideUrlLoading overloads, one taking a WebResourceRequest and one
     * taking a String, so link taps are caught on both newer and older platform versions. Each
     * reloads the link in this WebView.
     */
    public final class WebPageClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true; // Indicates WebView to NOT load the url;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar that onPageStarted showed, so it is visible only while a page is
            // loading.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
