/*
 * Shows the splash screen, makes sure two runtime permissions are granted, then opens WebActivity
 * and finishes. Control runs from onCreate to requestPermission. If both permissions are granted,
 * the game opens after 2.5 s. Otherwise the system prompt's answer arrives in
 * onRequestPermissionsResult, which either asks again with an explanation or sends the user to the
 * app settings, and the return from settings is checked in onActivityResult. These steps share
 * perms, which is narrowed to the still-denied permissions after the first answer. Under one
 * config, a static reference makes a single splash instance handle channel intents.
 */
package com.dalnotor.h5game.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalnotor.h5game.App
import com.dalnotor.h5game.channel.ConfigUtils
import com.dalnotor.h5game.util.convertPermissionLanguageToChinese
import com.dalnotor.h5game.util.hideSystemNavigationBar
import com.toutiao.yjkb.R

class SplashActivity: BaseActivity() {

    companion object {
        /**
         * Separate request codes tell the return from the settings screen apart from the answer to
         * the permission prompt.
         */
        const val REQUEST_SETTING_CODE = 1100
        const val REQUEST_PHONE_STORAGE_CODE = 2333
        @JvmField
        var splashActivity: SplashActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // When the ConfigUtils check passes, a second splash instance forwards its intent to the
        // channel and finishes at once, leaving the first instance to carry on.
        if (ConfigUtils.isTencent(this)) {
            if (splashActivity != null && !this.equals(splashActivity)) {
                App.channel.handleIntent(intent)
                finish()
                return
            }
            App.channel.onCreate(this)
            App.channel.handleIntent(this.intent)
            // The static reference, cleared in onDestroy, marks this instance as the one that later
            // instances defer to.
            splashActivity = this
        }
        hideSystemNavigationBar(window)
        requestPermission()

        // The splash image follows the declared orientation: landscape gets the landscape image,
        // and every other value gets the portrait one.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            findViewById<ImageView>(com.dalnotor.h5gameupdate.R.id.iv_splash).setImageResource(R.mipmap.splash_bg_land)
        } else {
            findViewById<ImageView>(com.dalnotor.h5gameupdate.R.id.iv_splash).setImageResource(R.mipmap.splash_bg_portrait)
        }
    }

    /**
     * Starts with both permissions. After a denial it holds only the denied ones, which
     * onActivityResult rechecks.
     */
    var perms: Array<String> = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun requestPermission() {
        // Both must be granted; if either is missing, the whole array goes to the system prompt.
        if (ContextCompat.checkSelfPermission(this, perms[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, perms[1]) == PackageManager.PERMISSION_GRANTED) {
            delayOpenGame()
        } else {
            ActivityCompat.requestPermissions(this, perms, REQUEST_PHONE_STORAGE_CODE)
        }
    }

    private fun delayOpenGame() {
        // The 2500 ms delay keeps the splash visible. The isFinishing check keeps an activity that
        // is already finishing from starting WebActivity.
        Handler().postDelayed({ if (!isFinishing) goNext() }, 2500)
    }

    val TAG = "QbSdk"

    /**
     * Uses no transition animation, and the splash finishes so that back does not return to it.
     */
    private fun goNext() {
        val i = Intent(this, WebActivity::class.java)
        startActivity(i)
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PHONE_STORAGE_CODE) {
            // grantResults lines up with permissions by index, so the map pairs each permission
            // with its result.
            val mapPermission = HashMap<String, Int>()
            permissions.forEachIndexed { index, permission ->
                mapPermission[permission] = grantResults[index]
            }
            val denied = mapPermission.filter { it.value != PackageManager.PERMISSION_GRANTED }
            if (denied.isNotEmpty()) {
                perms = denied.keys.toTypedArray()
                // Only the first denied entry decides which dialog appears, since both branches
                // return. For example, with both denied and a rationale for the first, only the
                // explanation dialog shows.
                for (entry in denied.toList()) {
                    // After a denial, a false rationale means the user chose not to be asked
                    // again, so only the settings screen can still grant the permission.
                    var shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, entry.first)
                    if (shouldRequest) {
                        Log.d("permission", entry.first + " rationale true")
                        // The dialog can't be cancelled, so the user either retries, which runs
                        // requestPermission again, or leaves by finishing the activity.
                        AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle("提示")
                            .setMessage("为了能够正常的进入游戏，请您允许${getString(R.string.app_name)}获取必要权限")
                            .setPositiveButton(
                                android.R.string.yes,
                                DialogInterface.OnClickListener { dialog, which ->
                                    requestPermission()
                                    dialog.dismiss()
                                })
                            .setNegativeButton(android.R.string.no) { dialog, which ->
                                finish()
                            }.show()

                        return
                    } else {
                        Log.d("permission", entry.first + " rationale false")
                        // The settings message lists every denied permission, not just this entry.
                        showGotoSettingDialog(this, convertPermissionLanguageToChinese(this, denied.keys.toList()))
                        return
                    }
                }
            } else {
                delayOpenGame()
            }
        }
    }

    private fun toSelfSetting() {
        val localIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI opens this app's own details page, and the result comes back under
        // REQUEST_SETTING_CODE.
        localIntent.data = Uri.parse("package:" + packageName)
        startActivityForResult(localIntent, REQUEST_SETTING_CODE)
    }

    private var settingAlertDialog: AlertDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_SETTING_CODE){
            val mapPermission = HashMap<String, Int>()
            // Rechecks the current perms directly, because the settings screen returns no
            // permission results; resultCode is only logged.
            for (permission in perms) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    mapPermission[permission] = PackageManager.PERMISSION_DENIED
                } else {
                    mapPermission[permission] = PackageManager.PERMISSION_GRANTED
                }
            }
            val denied = mapPermission.filter {
                it.value == PackageManager.PERMISSION_DENIED
            }
            // If all are granted, the game opens at once without the splash delay. Otherwise the
            // settings dialog shows again, so the user loops until they grant the permissions or
            // decline.
            if (denied.isEmpty()) {
                settingAlertDialog?.dismiss()
                goNext()
            } else {
                showGotoSettingDialog(this, convertPermissionLanguageToChinese(this, denied.keys.toList()))
            }
            Log.e(TAG, "onActivityResult ${resultCode}")
        }
    }

    /**
     * Yes opens settings and no finishes the activity; the dialog can't be dismissed any other
     * way.
     */
    private fun showGotoSettingDialog(context: Context, str: String) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle("提示")
            .setMessage("为了能够正常的进入游戏，请您在设置中打开${str}权限").setPositiveButton(
                android.R.string.yes,
                DialogInterface.OnClickListener { dialog, which ->
                toSelfSetting()
            }).setNegativeButton(android.R.string.no) { dialog, which ->
            finish()
        }.show()
    }

    /**
     * Intents that reach this existing instance are also forwarded to the channel.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        App.channel.handleIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the instance that set the reference clears it, so a duplicate that finishes early
        // doesn't drop the first instance's reference.
        if (this.equals(splashActivity)) splashActivity = null
    }
}
