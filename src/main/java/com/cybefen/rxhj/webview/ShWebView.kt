package com.cybefen.rxhj.webview

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dalnotor.h5game.App
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ShWebView {

    /**
     * Sets the game's BridgeWebView up: JavaScript, the app's client, the page's bridge handlers and
     * a placeholder shown until the page has loaded.
     */
    class Builder {
        private lateinit var webView: BridgeWebView
        private lateinit var url: String
        private var ivPlaceholder: View? = null

        fun webView(webView: BridgeWebView) = apply { this.webView = webView }

        fun url(url: String) = apply { this.url = url }

        fun addIvPlaceholder(ivPlaceholder: View) = apply { this.ivPlaceholder = ivPlaceholder }

        /**
         * Call webView() and url() first: an unset lateinit property throws
         * UninitializedPropertyAccessException here.
         */
        fun build() {
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            val client = AppWebViewClient(webView.context, null, null, webView)
            webView.webViewClient = client
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // Progress 100 means the page has finished loading; the placeholder is
                    // optional, so with none nothing happens.
                    if (newProgress == 100) {
                        ivPlaceholder?.visibility = View.GONE
                    }
                }
            }
            // The page hands the order number in before it opens a pay URL.
            webView.registerHandler("setOrderNo") { data, _ -> client.orderNo = data }
            // The page sends a JSON object of string values, parsed into the map that
            // IChannel.trackEvent takes.
            webView.registerHandler("trackEvent") { data, _ ->
                val type = object : TypeToken<HashMap<String, String>>() {}.type
                App.channel.trackEvent(Gson().fromJson(data, type))
            }
            // Loaded last, so the client and both handlers are in place before the page can call
            // them.
            webView.loadUrl(url)
        }
    }
}
