/*
 * Shows a web page in a WebView on a titled screen, with the URL and title taken from intent
 * extras that start() fills in. onCreate closes the screen when no URL was passed or a monkey test
 * run drives the UI. Otherwise it sets the layout, wires the views in initViews and then loads the
 * URL. Page events from both WebView clients drive one shared progress bar, and back presses walk
 * the WebView's history before the screen closes.
 */
package com.ixrilia.mycalendar.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.net.CalendarUtils;

public class WebLinkActivity extends Activity {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Chrome client that initViews gives to the WebView. It uses the progressBar field, so it must
     * only get events after initViews has assigned that field.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Refuses location access: no origin gets it without asking the user, and the false
            // stops WebView from remembering the answer.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Above 90 the bar is hidden 300 ms later rather than at once, so the final value
            // stays on screen briefly. At 90 or below, a hidden bar is shown again. For example,
            // 95 sets the bar to 95 and hides it after the delay, while a later 40 from a new page
            // shows it again at 40.
            if (newProgress > 90) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 300);
            } else {
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Reads the same extra that onCreate checked, so a missing or empty URL loads nothing.
     */
    private void loadUrl() {
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("web_url"))) {
            webView.loadUrl(getIntent().getStringExtra("web_url"));
        }
    }

    /**
     * Must run after setContentView, because every view is looked up in that layout, and before
     * loadUrl, which uses the webView field set here. A null or empty title falls back to the
     * link_title string.
     */
    private void initViews() {
        String title = getIntent().getStringExtra("web_title");
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.link_title) : title);
        // The back arrow goes through onBackPressed, so it steps back through page history first.
        findViewById(R.id.backImage).setOnClickListener(view -> {
            onBackPressed();
        });
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(chromeClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // A wide viewport with overview mode lays pages out at their own width and zooms out to
        // fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * Builds an explicit intent for this screen with the title, URL and ad flag as extras, and
     * starts it from the given context.
     */
    public static void start(Context context, String title, String url, boolean adUrl) {
        Intent intent = new Intent();
        intent.setClass(context, WebLinkActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("web_url", url);
        intent.putExtra("web_ad", adUrl);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检测是否接受到链接
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("web_url"))) {
            finish();
            return;
        }
        // isUserAMonkey is true while the monkey test tool drives the UI; in that case the screen
        // closes before any layout or page loads.
        if (ActivityManager.isUserAMonkey()) {
            finish();
            return;
        }
        CalendarUtils.setNavigationBarDark(this, true);
        setContentView(R.layout.activity_web_linker);
        initViews();
        loadUrl();
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops the load on any certificate error, so the bar is hidden
            // here.
            handler.cancel();
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only http and https stay inside the WebView; true keeps it from loading the URL a
            // second time.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            } else {
                // Any other scheme goes to whatever app handles ACTION_VIEW for that URI. If no
                // app does, startActivity throws and the exception is only printed. True is still
                // returned, so the WebView never tries to load the URL.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode()) {
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
    }
}
