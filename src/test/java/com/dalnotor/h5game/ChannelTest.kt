/*
 * Robolectric tests of the channel paths. They cover the device report deciding whether the ad SDK
 * starts, a paid order reported to the server and later to the ad SDK, and register events.
 * Because AppLog's stub logs each SDK call, the first word of each log line shows which call ran.
 */
package com.dalnotor.h5game

import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    @get:Rule
    val server = GameServer()

    private fun adSdkLogs() = ShadowLog.getLogsForTag("AppLog").map { it.msg.substringBefore(' ') }

    private fun pageCall(handlerName: String, data: String) =
        JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", "cb_$handlerName")

    @Test
    fun deviceReportTellsWhetherTheChannelIsActive() {
        server.startGame(channelActive = false)
        assertEquals("/v1/device/report", server.deviceReport.path)
        // android_id may be empty, which matches the empty fallback in uploadDeviceInfo.
        assertTrue(server.deviceReport.body.readUtf8().matches(Regex("model=.+&android_version=.+&android_id=.*")))
        assertFalse(App.sp.channelActiveFromServer)
        assertEquals(emptyList<String>(), adSdkLogs())

        server.startGame(channelActive = true)
        assertTrue(App.sp.channelActiveFromServer)
        assertEquals(listOf("init"), adSdkLogs())
    }

    @Test
    fun paidOrderIsReportedOnceTheServerSeesTheMoney() {
        val webView = server.startGame(channelActive = true).bridgeWebView
        // The page hands over the order number first, so the later report carries ORDER1.
        webView.fromPage(pageCall("setOrderNo", "ORDER1"))
        // The pay page's body has no WeChat link. Opening it makes the client ask the page for a
        // token through the bridge.
        server.reply("<html>paid elsewhere</html>")
        webView.open("https://wx.tenpay.com/checkmweb?prepay_id=wx4")
        val tokenCall = webView.lastMessage()
        server.take()
        server.settle()

        // Both replies are queued for the calls that follow the token: the report gets money 0 and
        // the next check gets 6.0.
        server.reply("""{"data":{"money":0}}""")
        server.reply("""{"data":{"money":6.0}}""")
        // Answers the native token request by its callbackId, which lets the client send the
        // report with T1.
        webView.fromPage(JSONObject().put("responseId", tokenCall.getString("callbackId")).put("responseData", """{"token":"T1"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        val report = server.take()
        assertEquals("/v1/order/sdk/report", report.path)
        assertEquals("T1", report.getHeader("Authorization"))
        assertEquals("order_num=ORDER1&channel=toutiao", report.body.readUtf8())
        server.settle()
        // The report's reply showed money 0, so nothing has reached the SDK yet.
        assertFalse(adSdkLogs().contains("purchase"))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        server.take()
        server.settle()
        // The 6.0 from the recheck 15 s later reaches the SDK as 600.0, 100 times the server's
        // figure, and the blank fields print as empty.
        assertEquals("purchase    1  CNY true 600.0", ShadowLog.getLogsForTag("AppLog").last().msg)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // There are four requests in all: the device report, the pay page, the report and one
        // recheck. Nothing more is polled after the paid answer.
        assertEquals(4, server.server.requestCount)
    }

    @Test
    fun registerEventReachesTheAdSdkOnlyWhenTheChannelIsActive() {
        val webView = server.startGame(channelActive = false).bridgeWebView
        // While the channel is inactive, even a register event stays out of the SDK.
        webView.fromPage(pageCall("trackEvent", """{"register":"1"}"""))
        assertEquals(emptyList<String>(), adSdkLogs())

        App.sp.channelActiveFromServer = true
        // With the channel active, an event without the register key still reaches nothing, as the
        // next assertion checks.
        webView.fromPage(pageCall("trackEvent", """{"level":"3"}"""))
        assertEquals(emptyList<String>(), adSdkLogs())
        webView.fromPage(pageCall("trackEvent", """{"register":"1"}"""))
        assertEquals(listOf("register"), adSdkLogs())
    }
}
