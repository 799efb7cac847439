package com.dalnotor.h5game.channel

import android.content.Context
import android.content.pm.PackageManager

object ConfigUtils {

    /**
     * True when the manifest's meta-data CHANNEL is "tencent".
     */
    fun isTencent(context: Context): Boolean {
        // The app's own package is always installed, so NameNotFoundException is not expected
        // here.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // An app with no meta-data at all gives null metaData, so the result is false.
        return info.metaData?.getString("CHANNEL") == "tencent"
    }
}
