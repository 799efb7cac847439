/*
 * Stand-in for the JsBridge library, which no registry here serves. A native call loads
 * javascript:WebViewJavascriptBridge._handleMessageFromNative('<json>') with {"handlerName","data",
 * "callbackId"}. The page loads yy://return/<URL-encoded JSON array> (see BridgeWebViewClient):
 * {"responseId","responseData"} answers a native call; {"handlerName","data","callbackId"} calls a
 * registered handler, whose answer goes back as {"responseId","responseData"}.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String RETURN_URL = "yy://return/";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private long lastCallbackId = 0;

    /**
     * Unlike JsBridge's BridgeWebView, which installs its own BridgeWebViewClient when created,
     * this stub sets no client.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "JAVA_CB_" + (++lastCallbackId);
        callbacks.put(callbackId, callBack);
        send("handlerName", handlerName, "data", data, "callbackId", callbackId);
    }

    void handleReturnUrl(String url) {
        try {
            JSONArray messages = new JSONArray(URLDecoder.decode(url.substring(RETURN_URL.length()), "UTF-8"));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String callbackId = message.optString("callbackId", null);
                if (message.has("responseId")) {
                    CallBackFunction callBack = callbacks.remove(message.getString("responseId"));
                    if (callBack != null) {
                        callBack.onCallBack(message.optString("responseData"));
                    }
                } else if (handlers.containsKey(message.optString("handlerName"))) {
                    handlers.get(message.optString("handlerName")).handler(message.optString("data"), data -> {
                        if (callbackId != null) {
                            send("responseId", callbackId, "responseData", data);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("BridgeWebView", url, e);
        }
    }

    private void send(String... keysAndValues) {
        Map<String, String> message = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String json = new JSONObject(message).toString().replace("\\", "\\\\").replace("'", "\\'");
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('" + json + "')");
    }
}
