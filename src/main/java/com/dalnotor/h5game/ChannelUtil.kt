package com.dalnotor.h5game

import android.content.Context
import com.bytedance.applog.AppLog

/**
 * Reports to the ad channel's SDK; ChannelImp calls it only once the channel is active.
 */
object ChannelUtil {

    fun init(context: Context) {
        AppLog.init(context, "toutiao")
    }

    fun onRegister() {
        AppLog.onEventRegister("mobile", true)
    }

    /**
     * Arguments reach the SDK in this same order; the amount goes through unchanged.
     */
    fun onPay(
        type: String, name: String, id: String, num: Int,
        channel: String, currency: String, isSuccess: Boolean, amount: Float
    ) {
        AppLog.onEventPurchase(type, name, id, num, channel, currency, isSuccess, amount)
    }
}
