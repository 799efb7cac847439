/*
 * Stand-in for JsBridge's BridgeWebViewClient (see BridgeWebView.java): takes the page's bridge
 * URLs; every other URL goes on to the WebView.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.RETURN_URL)) {
            webView.handleReturnUrl(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
