/*
 * Shows the page at the FILE_PATH extra in a WebView, titled with the FILE_NAME extra. Load errors
 * from both error callbacks appear as a toast with the description. Download requests only hide
 * the progress bar and log their details.
 */
package com.gardavik.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;

import com.gardavik.cleardekho.R;

public class WebViewActivity extends BaseActivity{

    public final static String TAG4 = MediaWebViewActivity.class.getCanonicalName();
    private WebView webView;
    private ContentLoadingProgressBar progressBar;
    private String fileName,filePath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView, because setupToolbar runs inside it and uses fileName.
        fileName = getIntent().getStringExtra("FILE_NAME");
        filePath = getIntent().getStringExtra("FILE_PATH");

        setContentView(R.layout.activity_media_webview);
    }

    /**
     * Nothing is saved to disk; the request details go to the log only.
     */
    private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        progressBar.hide();
        Log.i(TAG4, "setDownloadListener: "+url+" : "+userAgent+" : "+contentDisposition+" : "+mimeType+" : "+contentLength);
    }

    @Override
    public void loadData() {
        // JavaScript is enabled before the page is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebViewActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            // The newer overload forwards to the older one, so both report an error with the same
            // toast.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        webView.loadUrl(filePath);
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                onDownloadRequested(url, userAgent, contentDisposition, mimeType, contentLength));
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle(fileName, false);
    }

    @Override
    public void bindViews() {
        progressBar = findViewById(R.id.pb_loadingContentHorizontal);
        webView = findViewById(R.id.wv_webview);
    }

    @Override
    public void setListeners() {
    }
}
