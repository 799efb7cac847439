package com.cybefen.rxhj.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.dalnotor.h5game.task.ReportPurchaseEventTimer
import com.dalnotor.h5game.util.showToast
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.toutiao.yjkb.R
import java.util.HashMap
import java.util.regex.Pattern

/**
 * webView is both handed to the bridge base client and used directly for callHandler calls;
 * headers may be null and then adds nothing to pay-page requests.
 */
class AppWebViewClient(
    private val context: Context,
    private val headers: HashMap<String, String>?,
    private val reg: String?,
    private val webView: BridgeWebView
) : BridgeWebViewClient(webView) {

    companion object {
        val HTTP_WX_PAY = "http://wx.tenpay.com"
        val HTTPS_WX_PAY = "https://wx.tenpay.com"
        val WX_PAY = "weixin://wap/pay?"
        val ALI_PAYS = "alipays:"
        val ALI_PAY = "alipay"
    }

    private val TAG = "AppWebViewClient"
    private var purchaseEventTimer: ReportPurchaseEventTimer? = null
    /**
     * orderNo is read only when the report timer is created or refreshed, so it should be set
     * before a payment URL is hit; an empty value is passed on unchanged.
     */
    var orderNo: String = ""
    var token = ""

    /**
     * Returns true for every payment and Facebook oauth URL, so the WebView never loads them
     * itself; all other URLs fall through to the bridge base client.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith(HTTPS_WX_PAY) || url.startsWith(HTTP_WX_PAY)) {
            startReportPurchaseLoop()
            OkGo.get<String>(url)
                .headers("Referer", "https://pt.h5game.example/mobile.php/?s=Game/open_game/game_id/")
                .headers(hashHeadersToHttpHeaders(headers))
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // A null response or body ends the callback with no app opened and the pay
                        // dialog left as is.
                        val html = response?.body() ?: return
                        // Pull the weixin:// pay link out of the returned page
                        val pattern = Pattern.compile("weixin://[\\w\\/\\?\\%\\&\\=]+")
                        val matcher = pattern.matcher(html)
                        if (matcher.find()) {
                            val wxUrl = matcher.group()
                            startWxByUrl(wxUrl)
                            closePayJsDialog()
                        }
                    }
                })
        } else if (url.startsWith(WX_PAY)) {
            startReportPurchaseLoop()
            startWxByUrl(url)
            closePayJsDialog()
        } else if (url.startsWith(ALI_PAYS) || url.startsWith(ALI_PAY)) {
            startReportPurchaseLoop()
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                closePayJsDialog()
            } catch (e: Exception) {
                showToast(context, "未安装支付宝，请安装后尝试")
            }
        } else if (url.startsWith("https://m.facebook.com/v6.0/dialog/oauth")) {
            println("url = $url")
        } else {
            return super.shouldOverrideUrlLoading(view, url)
        }
        return true
    }

    private fun startReportPurchaseLoop() {
        // The token arrives asynchronously, so reporting starts only once the page answers; data
        // must be JSON carrying a token field.
        webView.callHandler("getUBearer", "", object: CallBackFunction{
            override fun onCallBack(data: String) {
                val auth = Gson().fromJson(data, Auth::class.java)
                token = auth.token
                startReportPurchaseEvent()
            }
        })
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        Log.e(TAG, "errorCode:$errorCode description:$description failingUrl:$failingUrl")
        // failingUrl is captured before blanking, so retry reloads the original address rather
        // than about:blank.
        view.loadUrl("about:blank")
        // Expects the WebView's parent to hold errorLayout with a retry child; a missing view
        // throws here.
        val errorLayout = (view.parent as View).findViewById<View>(R.id.errorLayout)
        val retry = errorLayout.findViewById<View>(R.id.retry)
        errorLayout.visibility = View.VISIBLE
        retry.setOnClickListener {
            view.loadUrl(failingUrl)
            errorLayout.visibility = View.GONE
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Every SSL error cancels the request, so no page with a certificate problem is shown.
        handler?.cancel()
    }

    private fun startWxByUrl(wxUrl: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(wxUrl)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showToast(context, "未安装微信，请安装后尝试")
        }
    }

    private fun hashHeadersToHttpHeaders(headers: HashMap<String, String>?): HttpHeaders {
        val httpHeaders = HttpHeaders()
        headers?.entries?.forEach {
            httpHeaders.put(it.key, it.value)
        }
        return httpHeaders
    }

    private fun closePayJsDialog() {
        // The reply is ignored; the call only signals the page.
        webView.callHandler("finishConnect", "", CallBackFunction { })
    }

    private fun startReportPurchaseEvent() {
        // One timer per client: a later payment overwrites its auth and orderNo and calls start()
        // again on the same instance.
        if (purchaseEventTimer == null) {
            purchaseEventTimer = ReportPurchaseEventTimer("toutiao", orderNo, token)
        } else {
            purchaseEventTimer!!.auth = token
            purchaseEventTimer!!.orderNo = orderNo
        }
        purchaseEventTimer!!.start()
    }

    data class Auth(val token: String)
}
