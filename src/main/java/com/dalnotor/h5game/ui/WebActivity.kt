/*
 * Hosts the game page in a web view and forwards the activity's lifecycle to App.channel. onCreate
 * sets things up in order: it keeps the screen on, uploads device info, loads the channel's URL
 * through ShWebView, applies AndroidBug5497Workround, then initializes the channel and registers
 * itself as the channel's listener. Every login and pay callback is empty, so results reported by
 * the channel change nothing here.
 */
package com.dalnotor.h5game.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import com.cybefen.rxhj.webview.ShWebView
import com.dalnotor.h5game.App
import com.dalnotor.h5game.channel.ChannelListener
import com.dalnotor.h5game.channel.LoginResult
import com.dalnotor.h5game.util.AndroidBug5497Workround
import com.dalnotor.h5game.util.hideSystemNavigationBar
import com.dalnotor.h5game.util.uploadDeviceInfo
import com.sh.loadingdialog.LoadingDialog
import com.toutiao.yjkb.R
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity(),ChannelListener {
    private var loadingDialog: LoadingDialog? = null
    private val GAME_URL = "https://h5.game.example/#/play"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        uploadDeviceInfo(this)
        initWebView()
        AndroidBug5497Workround.assistActivity(this)
        // The channel is initialized only after the web view is built, and the listener is set
        // last, after onCreate has been forwarded.
        App.channel.initInActivity(this)
        App.channel.onCreate(this)
        App.channel.setListener(this)
    }

    override fun onResume() {
        super.onResume()
        App.channel.onResume(this)
    }

    override fun onRestart() {
        super.onRestart()
        App.channel.onRestart(this)
    }

    override fun onPause() {
        super.onPause()
        App.channel.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        App.channel.onStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        App.channel.onDestroy(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        App.channel.handleIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The channel sees the result before super handles it.
        App.channel.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The navigation bar is hidden again on each focus change, not just once at creation.
        hideSystemNavigationBar(window)
    }

    private fun initWebView() {
        webView.setBackgroundColor(Color.TRANSPARENT)

        // The URL comes from App.channel.getUrl, and the placeholder image is handed to the
        // builder along with the web view.
        ShWebView.Builder()
            .webView(webView)
            .url(App.channel.getUrl())
            .addIvPlaceholder(iv_placeholder)
            .build()
    }

    override fun onLoginFail(msg: String, code: Int) {}

    override fun onLoginSuccess(loginResult: LoginResult) { }

    override fun onLogout() { }

    override fun onPayCancel() { }

    override fun onPayFail(msg: String) { }

    override fun onPaySuccess() { }
}
