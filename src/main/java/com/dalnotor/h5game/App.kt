/*
 * Sets up the process-wide settings store and the channel once at startup and then initializes
 * that channel, so both companion fields are set before any other code reads them.
 */
package com.dalnotor.h5game

import android.app.Application
import android.content.Context
import com.dalnotor.h5game.channel.IChannel

class App : Application() {

    companion object {
        lateinit var sp: AppPreferences
        lateinit var channel: IChannel
    }

    override fun onCreate() {
        super.onCreate()
        sp = AppPreferences(this)
        channel = ChannelImp()
        channel.init(this)
    }
}

/**
 * The app's settings, kept across starts.
 */
class AppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE)

    /**
     * Reads false until the device report's answer has been stored.
     */
    var channelActiveFromServer: Boolean
        get() = prefs.getBoolean("channelActiveFromServer", false)
        set(value) = prefs.edit().putBoolean("channelActiveFromServer", value).apply()
}
