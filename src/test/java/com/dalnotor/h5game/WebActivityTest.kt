/*
 * Robolectric tests of the game screen. They cover loading the channel's URL behind a placeholder,
 * the error view with its retry, and how the WebView's client treats WeChat H5 pay pages, WeChat
 * and Alipay app links, and plain URLs. GameServer answers the network calls, and the bridge's
 * last native message shows which page handler the client called.
 */
package com.dalnotor.h5game

import android.view.View
import android.view.WindowManager
import com.cybefen.rxhj.webview.AppWebViewClient
import com.dalnotor.h5game.channel.IChannel
import com.toutiao.yjkb.R
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    @get:Rule
    val server = GameServer()
    /**
     * Shadow of the application, whose queue of started activities receives the pay apps' intents.
     */
    private val started = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun gameScreenLoadsTheGameBehindThePlaceholder() {
        // Only getUrl is replaced, so the test knows which URL the screen must load.
        App.channel = object : IChannel by ChannelImp() {
            override fun getUrl() = "https://h5.game.example/#/play"
        }
        val web = server.startGame()
        val webView = web.bridgeWebView
        assertEquals("https://h5.game.example/#/play", shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).webViewClient is AppWebViewClient)
        assertTrue(webView.settings.javaScriptEnabled)
        // The game screen keeps the display on.
        assertTrue(web.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        val placeholder = web.findViewById<View>(R.id.iv_placeholder)
        // Progress below 100 leaves the placeholder showing, and 100 hides it.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 99)
        assertEquals(View.VISIBLE, placeholder.visibility)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertEquals(View.GONE, placeholder.visibility)
    }

    @Test
    fun loadErrorShowsRetryWhichReloadsTheFailingUrl() {
        val web = server.startGame()
        val webView = web.bridgeWebView
        // A failed load replaces the page with about:blank and shows the error layout.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://h5.game.example/#/pay")
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        val errorLayout = web.findViewById<View>(R.id.errorLayout)
        assertEquals(View.VISIBLE, errorLayout.visibility)

        web.findViewById<View>(R.id.retry).performClick()
        // Retry reloads the URL that failed, not the blank page, and hides the error layout.
        assertEquals("https://h5.game.example/#/pay", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, errorLayout.visibility)
    }

    @Test
    fun wechatH5PayOpensTheWechatLinkOfTheFetchedPage() {
        val webView = server.startGame().bridgeWebView
        // The fetched pay page carries the weixin link inside a script.
        server.reply("""<script>location.href="weixin://wap/pay?prepayid%3Dwx1&noncestr=2"</script>""")
        assertTrue(webView.open("https://wx.tenpay.com/checkmweb?prepay_id=wx1"))
        // Before fetching, the client calls the page's getUBearer handler, and open returns true
        // because the client takes the URL itself.
        assertEquals("getUBearer", webView.lastHandler())
        val request = server.take()
        assertEquals("GET /checkmweb?prepay_id=wx1 HTTP/1.1", request.requestLine)
        // The fetch sends this fixed Referer header.
        assertEquals("https://pt.h5game.example/mobile.php/?s=Game/open_game/game_id/", request.getHeader("Referer"))
        server.settle()
        // The weixin link is pulled out of the page body and opened, and the page then receives
        // finishConnect.
        assertEquals("weixin://wap/pay?prepayid%3Dwx1&noncestr=2", started.nextStartedActivity.dataString)
        assertEquals("finishConnect", webView.lastHandler())

        // A page with no weixin link opens nothing, so getUBearer stays the last handler called.
        server.reply("<html>order closed</html>")
        webView.open("https://wx.tenpay.com/checkmweb?prepay_id=wx2")
        server.settle()
        assertNull(started.nextStartedActivity)
        assertEquals("getUBearer", webView.lastHandler())
    }

    @Test
    fun wechatDirectPayOpensWechatOrSaysItIsMissing() {
        val webView = server.startGame().bridgeWebView
        assertTrue(webView.open("weixin://wap/pay?prepayid%3Dwx3"))
        assertEquals("weixin://wap/pay?prepayid%3Dwx3", started.nextStartedActivity.dataString)
        assertEquals("finishConnect", webView.lastHandler())

        // Makes startActivity throw when no activity resolves the intent, as on a device without
        // the app.
        started.checkActivities(true)
        webView.open("weixin://wap/pay?prepayid%3Dwx3")
        assertEquals("未安装微信，请安装后尝试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun alipayOpensAlipayOrSaysItIsMissing() {
        val webView = server.startGame().bridgeWebView
        val url = "alipays://platformapi/startapp?appId=20000067"
        assertTrue(webView.open(url))
        assertEquals(url, started.nextStartedActivity.dataString)
        assertEquals("finishConnect", webView.lastHandler())

        started.checkActivities(true)
        webView.open(url)
        assertEquals("未安装支付宝，请安装后尝试", ShadowToast.getTextOfLatestToast())
        // After the failure, getUBearer is still the last handler call, and a plain https URL is
        // not overridden.
        assertEquals("getUBearer", webView.lastHandler())
        assertFalse(webView.open("https://h5.game.example/#/shop"))
    }
}
