/*
 * Holds helpers for toasts, full-screen mode, permission names and the startup device report.
 * uploadDeviceInfo posts the model, the Android version and the Android ID. It stores the server's
 * channelActive answer in App.sp and starts the channel's in-activity setup only when that answer
 * is true.
 */
package com.dalnotor.h5game.util

import android.Manifest
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.Toast
import com.dalnotor.h5game.App
import com.dalnotor.h5game.http.JsonCallback
import com.dalnotor.h5game.http.LzyResponse
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

fun showToast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun hideSystemNavigationBar(window: Window) {
    // Hides the navigation bar and the status bar. With the sticky immersive flag, a swipe shows
    // them only briefly before they hide again.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
}

/**
 * Names the permissions in Chinese, e.g. "电话、存储".
 */
fun convertPermissionLanguageToChinese(context: Context, permissions: List<String>): String {
    // Any other permission keeps its raw name, so [READ_PHONE_STATE, CAMERA] gives
    // "电话、android.permission.CAMERA".
    return permissions.joinToString("、") {
        when (it) {
            Manifest.permission.READ_PHONE_STATE -> "电话"
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> "存储"
            else -> it
        }
    }
}

/**
 * Reports the device to the game server; its reply tells whether the channel is active, and only
 * then is the channel set up.
 */
fun uploadDeviceInfo(context: Context) {
    OkGo.post<LzyResponse<HashMap<String, Boolean>>>("https://api.game.example/v1/device/report")
        .params("model", Build.MODEL)
        .params("android_version", Build.VERSION.RELEASE)
        .params("android_id", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
        .execute(object : JsonCallback<LzyResponse<HashMap<String, Boolean>>>() {
            override fun onSuccess(response: Response<LzyResponse<HashMap<String, Boolean>>>) {
                // A missing key or any value other than true stores false, which overwrites an
                // earlier true.
                App.sp.channelActiveFromServer = response.body().data["channelActive"] == true
                if (App.sp.channelActiveFromServer) {
                    App.channel.initInActivity(context)
                }
            }
        })
}
