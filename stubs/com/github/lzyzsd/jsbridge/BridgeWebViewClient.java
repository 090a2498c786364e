// Stand-in for the JsBridge library's BridgeWebViewClient, written for this app (the library is
// not available from any registry here). Only the members the app uses are provided.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that injects the page-side bridge script (WebViewJavascriptBridge.js) into every
 * page when it has finished loading. Subclasses that override
 * {@link #onPageFinished(WebView, String)} must call super.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectPageScript();
    }
}
