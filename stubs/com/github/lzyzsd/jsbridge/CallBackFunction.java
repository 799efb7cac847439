/* Stand-in for JsBridge's CallBackFunction (see BridgeWebView.java): receives an answer. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
