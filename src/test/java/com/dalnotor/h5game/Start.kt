/*
 * Runs the launch path end to end under Robolectric. It starts whatever activity the launch intent
 * names and lets the splash timer fire. It then starts the activity the splash asked for, with
 * GameServer answering its calls.
 */
package com.dalnotor.h5game

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.toutiao.yjkb.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start (mvn -B -q test -Dtest=Start): the launcher activity with both permissions granted,
 * 2.5 s of splash, then prints the activity shown and the URL its WebView loaded.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val server = GameServer()

    /**
     * The cast is unchecked because the class comes from a name read out of the intent.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        // Queued before the game screen starts, because its device report is the request this
        // reply answers. channelActive false leaves the ad SDK uninitialized.
        server.reply("""{"data":{"channelActive":false}}""")
        val shown = launch(shadowOf(splash).nextStartedActivity)
        // Lets the device report finish and its callback run before anything is printed.
        server.settle()
        println("Activity shown: ${shown.javaClass.name}")
        println("WebView loaded: ${shadowOf(shown.findViewById<WebView>(R.id.webView)).lastLoadedUrl}")
    }
}
