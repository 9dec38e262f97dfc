/*
 * Creates a WebView with JavaScript and DOM storage, keeps links inside it and loads the URL
 * returned by getPageUrl, which subclasses override to choose the page.
 */
package com.dorsanix.client.component.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page (extra "url") in a WebView; back goes back in the page history first.
 */
public class WebViewCryActivity extends Activity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Overrides run here, during onCreate, so they can use the intent but not fields a
        // subclass sets after calling super.onCreate.
        webView.loadUrl(getPageUrl());
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView to release its resources along with the activity.
        webView.destroy();
        super.onDestroy();
    }
}
