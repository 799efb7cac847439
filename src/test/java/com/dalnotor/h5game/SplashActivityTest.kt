/*
 * Robolectric tests of the launch screen. They cover the splash image and its delay before the
 * game opens, and the permission dialogs after a denial with or without rationale. They also cover
 * the return from app settings, and the tencent channel keeping one splash instance while passing
 * every intent on to the channel.
 */
package com.dalnotor.h5game

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalnotor.h5game.channel.IChannel
import com.dalnotor.h5game.ui.SplashActivity
import com.dalnotor.h5game.ui.WebActivity
import com.toutiao.yjkb.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val perms = arrayOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)

    private fun startSplash(intent: Intent? = null) = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()

    /**
     * Reads the most recent dialog, so each check sees the one the last step opened.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reading nextStartedActivity removes that intent from Robolectric's queue, so a second call
     * sees the following one.
     */
    private fun openedGame(activity: Activity) =
        shadowOf(activity).nextStartedActivity?.component?.className == WebActivity::class.java.name

    @Test
    fun launchShowsTheSplashThenOpensTheGame() {
        // Both permissions are granted up front, so no dialog appears and the timer runs.
        shadowOf(app).grantPermissions(*perms)
        val splash = startSplash().get()
        val image = splash.findViewById<ImageView>(com.dalnotor.h5gameupdate.R.id.iv_splash)
        assertEquals(R.mipmap.splash_bg_portrait, shadowOf(image.drawable).createdFromResId)

        // Nothing has started at 2400 ms and the game has at 2500 ms, so the delay lies between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertFalse(openedGame(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(openedGame(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun deniedWithRationaleAsksAgainOrCloses() {
        val splash = startSplash().get()
        val request = shadowOf(splash).lastRequestedPermission
        assertArrayEquals(perms, request.requestedPermissions)
        // Rationale is set only for the phone permission, the one that is denied next.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true)

        // After the positive button, only the denied permission is requested again, as the next
        // assertion checks.
        splash.onRequestPermissionsResult(request.requestCode, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED))
        assertEquals("为了能够正常的进入游戏，请您允许游戏获取必要权限", message())
        click(BUTTON_POSITIVE)
        assertArrayEquals(arrayOf(READ_PHONE_STATE), shadowOf(splash).lastRequestedPermission.requestedPermissions)

        splash.onRequestPermissionsResult(request.requestCode, arrayOf(READ_PHONE_STATE), intArrayOf(PERMISSION_DENIED))
        // After a second denial, the negative button closes the splash without opening the game.
        click(BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
        assertFalse(openedGame(splash))
    }

    @Test
    fun deniedForGoodGoesToSettingsAndChecksAgainOnReturn() {
        val splash = startSplash().get()
        // With no rationale set, the dialog points to settings and names both denied permissions.
        splash.onRequestPermissionsResult(2333, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        assertTrue(message().contains("电话") && message().contains("存储"))
        click(BUTTON_POSITIVE)
        val settings = shadowOf(splash).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.toutiao.yjkb", settings.dataString)

        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        // Coming back from settings rechecks the permissions, and with storage still missing the
        // dialog names only that one.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals("为了能够正常的进入游戏，请您在设置中打开存储权限", message())
        assertFalse(openedGame(splash))

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertTrue(openedGame(splash))
    }

    @Test
    fun tencentKeepsOnlyTheFirstSplash() {
        // Sets the CHANNEL meta-data that ConfigUtils.isTencent reads.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "tencent")
        val intents = mutableListOf<Intent?>()
        // Delegates to ChannelImp but records every intent handed to handleIntent.
        App.channel = object : IChannel by ChannelImp() {
            override fun handleIntent(intent: Intent?) {
                intents += intent
            }
        }
        // Clears the static instance that an earlier test may have left behind.
        SplashActivity.splashActivity = null

        val first = startSplash()
        // A second splash started while the first lives finishes itself, yet its intent still
        // reaches the channel.
        val later = startSplash(Intent().putExtra("from", "push")).get()
        assertFalse(first.get().isFinishing)
        assertTrue(later.isFinishing)
        assertEquals(listOf(first.get().intent, later.intent), intents)

        val newIntent = Intent().putExtra("from", "share")
        // A new intent on the kept splash is passed on as the very same object.
        first.newIntent(newIntent)
        assertSame(newIntent, intents.last())

        // Once the first splash is destroyed, a newly started one stays open.
        first.destroy()
        assertFalse(startSplash().get().isFinishing)
    }
}
