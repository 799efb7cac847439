package com.dalnotor.h5game

import android.os.Looper
import com.dalnotor.h5game.ui.WebActivity
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.lzy.okgo.OkGo
import com.toutiao.yjkb.R
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * The game server on this machine: OkGo's client sends every request here, whatever its URL, and
 * the replies are taken in the order given.
 */
class GameServer : ExternalResource() {
    val server = MockWebServer()
    lateinit var deviceReport: RecordedRequest
    /**
     * Every URL's scheme, host and port are rewritten to the mock server; path and query are kept,
     * so tests can check them.
     */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url().newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()

    override fun before() {
        // With no queued reply a request gets an error response at once instead of waiting.
        server.dispatcher = QueueDispatcher().apply { setFailFast(true) }
        server.start()
        // Installed before any activity starts, so the device report also comes here.
        OkGo.getInstance().setOkHttpClient(client)
    }

    override fun after() = server.shutdown()

    fun reply(body: String) = server.enqueue(MockResponse().setBody(body))

    /**
     * Waits up to 5 s; no request then makes the null assertion fail the test.
     */
    fun take() = server.takeRequest(5, TimeUnit.SECONDS)!!

    /** Waits until OkGo's calls have ended, then runs their callbacks on the main looper. */
    fun settle() {
        // OkGo's calls run on OkHttp threads, so this polls until none run, giving up after 5 s.
        val deadline = System.currentTimeMillis() + 5000
        while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        // Callbacks are posted to the main looper, which Robolectric runs only when idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the game screen; the device report is answered with the given channel state. */
    fun startGame(channelActive: Boolean = false): WebActivity {
        // Queued first: the game screen sends the device report while it is created.
        reply("""{"data":{"channelActive":$channelActive}}""")
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        deviceReport = take()
        settle()
        return activity
    }
}

val WebActivity.bridgeWebView: BridgeWebView get() = findViewById(R.id.webView)

/** Hands a URL to the WebView's client, as the page does when it navigates. */
fun BridgeWebView.open(url: String) = shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, url)

/** Plays the page: hands it bridge messages in through a yy://return/ URL. */
fun BridgeWebView.fromPage(vararg messages: JSONObject) =
    open("yy://return/" + URLEncoder.encode(JSONArray(messages.toList()).toString(), "UTF-8"))

/** The last message that native code sent to the page. */
fun BridgeWebView.lastMessage() = JSONObject(
    shadowOf(this).lastLoadedUrl.substringAfter("('").substringBeforeLast("')").replace("\\\\", "\\")
)

fun BridgeWebView.lastHandler() = lastMessage().getString("handlerName")
