/* Stand-in for JsBridge's BridgeHandler (see BridgeWebView.java): a handler that the page calls. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
