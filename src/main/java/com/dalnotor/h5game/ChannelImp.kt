/*
 * Implements the channel interface mostly as no-ops: lifecycle, login, logout, pay and listener
 * calls do nothing, and getGameKey returns an empty string. Only initInActivity and trackEvent do
 * work. Both pass through to ChannelUtil only when App.sp.channelActiveFromServer is set, so that
 * server-side flag gates all channel reporting. getUrl supplies the fixed page that WebActivity
 * loads into its web view.
 */
package com.dalnotor.h5game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.dalnotor.h5game.channel.ChannelListener
import com.dalnotor.h5game.channel.IChannel
import com.sh.loadingdialog.LoadingDialog

class ChannelImp: IChannel {
    private val NORMAL_URL_PATH = "#/play"

    override fun getGameKey(): String {
        return ""
    }

    override fun init(context: Context) {
    }

    override fun login(context: Context) {
    }

    override fun logout() {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onCreate(activity: Activity) {
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun handleIntent(intent: Intent?) {
    }

    override fun pay(context: Context, amount: String, platformOrderNo: String) {
    }


    override fun initInActivity(context: Context) {
        // The flag is read on each call, so it must already be loaded when WebActivity's onCreate
        // runs.
        if (App.sp.channelActiveFromServer) {
            ChannelUtil.init(context)
        }
    }

    override fun exitApp() {
    }

    override fun setListener(channelListener: ChannelListener) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }


    /**
     * Each key is handled on its own, so a map holding both register and purchase reports both,
     * and other keys are ignored. The purchase value is parsed as a float, e.g. "600.0" from
     * ReportPurchaseEventTimer becomes 600.0f, and is sent with currency CNY. A null value skips
     * the report, and a non-numeric one makes toFloat throw.
     */
    override fun trackEvent(eventParams: HashMap<String, String>) {
        if (App.sp.channelActiveFromServer) {
            for (key in eventParams.keys) {
                if (key == "register") {
                    ChannelUtil.onRegister()
                } else if (key == "purchase") {
                    eventParams["purchase"]?.toFloat()?.let { money ->
                        ChannelUtil.onPay("", "", "", 1, "", "CNY", true, money)
                    }
                }
            }
        }
    }

    override fun webViewRegisterJavaScriptMethod(
        webView: BridgeWebView, loadingDialog: LoadingDialog?, ivPlaceholder: View?
    ) {
    }

    override fun getUrl(): String {
        return "https://h5.game.example/#/mtplay"
    }
}
