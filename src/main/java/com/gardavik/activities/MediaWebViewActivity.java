/*
 * Opens the URL from the FILE_PATH extra in a WebView with JavaScript enabled, titled with the
 * EXTRA_FILE_INFO caption or else the file name. Errors from either error callback end in a short
 * toast with the error description. A download request only hides the progress bar and logs the
 * URL, user agent, content disposition, MIME type and length. Back returns RESULT_CANCELED.
 */
package com.gardavik.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;

import com.gardavik.cleardekho.R;
import com.gardavik.util.Logger;
import com.gardavik.util.StringUtils;

public class MediaWebViewActivity extends BaseActivity {
  public static final String TAG3 = MediaWebViewActivity.class.getCanonicalName();
  private String fileName;
  private String filePath;
  private String fileExtra;

  private WebView webView;
  private ContentLoadingProgressBar progressBar;


  private void onDownloadStart(String url, String userAgent, String contentDisposition,
                               String mimeType, long contentLength) {
    progressBar.hide();
    Log.i(TAG3, "setDownloadListener: "+url+" : "+userAgent+" : "+contentDisposition+" : "+
      mimeType+" : "+contentLength);
  }

  @Override
  public void loadData() {
    Logger.i("fileName = "
      + fileName + "\nfilePath = "
      + filePath + "\nfileExtra = "
      + fileExtra);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(MediaWebViewActivity.this, description, Toast.LENGTH_SHORT).show();
      }

      @TargetApi(android.os.Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // Redirect to the deprecated method
        onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
      }
    });
    // The client is installed before loadUrl, so the first load already reports its errors through
    // it.
    webView.loadUrl(filePath);
    webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
      onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength));
  }

  @Override
  public void setupToolbar() {
    // A null or empty caption falls back to the file name.
    setToolbarTitle(StringUtils.isNullOrEmpty(fileExtra) ? fileName : fileExtra
      , true);
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getIntent().getStringExtra("FILE_FROM");
    fileName = getIntent().getStringExtra("FILE_NAME");
    filePath = getIntent().getStringExtra("FILE_PATH");
    fileExtra = getIntent().getStringExtra("EXTRA_FILE_INFO");
    setContentView(R.layout.activity_media_webview);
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
