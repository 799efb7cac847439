/*
 * Declares what a channel offers: setup, login and payment, forwarding of activity lifecycle calls
 * and results, event tracking, bridge setup on the game's WebView, and the game URL. App keeps the
 * one in use in App.channel.
 */
package com.dalnotor.h5game.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.sh.loadingdialog.LoadingDialog

interface IChannel {
    fun getGameKey(): String
    fun init(context: Context)
    fun login(context: Context)
    fun logout()
    fun onPause(activity: Activity)
    fun onDestroy(activity: Activity)
    fun onResume(activity: Activity)
    fun onCreate(activity: Activity)
    fun onRestart(activity: Activity)
    fun onStop(activity: Activity)
    fun handleIntent(intent: Intent?)
    /**
     * The amount arrives as a String, alongside the platform's order number.
     */
    fun pay(context: Context, amount: String, platformOrderNo: String)
    fun initInActivity(context: Context)
    fun exitApp()
    fun setListener(channelListener: ChannelListener)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    /**
     * ShWebView passes each map it parses from the page's trackEvent call here.
     */
    fun trackEvent(eventParams: HashMap<String, String>)
    /**
     * Both the loading dialog and the placeholder view may be null.
     */
    fun webViewRegisterJavaScriptMethod(webView: BridgeWebView, loadingDialog: LoadingDialog?, ivPlaceholder: View?)
    fun getUrl(): String
}
