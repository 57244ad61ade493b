/*
 * Builds a WebView in code as the activity's whole content, turns JavaScript on, and loads the
 * address passed in the URL extra, which the menu's buttons set, as StartTest checks.
 */
package com.sylavik.torello;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the URL extra in a WebView; the manifest gives it a dialog's theme.
 */
public class WebViewDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the dialog
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
