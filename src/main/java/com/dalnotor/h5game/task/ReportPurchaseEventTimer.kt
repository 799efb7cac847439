/*
 * Confirms a purchase by polling the server. Each tick of the countdown posts the order number and
 * channel to the order report endpoint. The first response with a positive amount becomes a
 * purchase event on App.channel and stops the timer. The Authorization header is set globally on
 * OkGo, so it also applies to other requests. onFinish does nothing, so an order not confirmed
 * within the window is never reported.
 */
package com.dalnotor.h5game.task

import android.os.CountDownTimer
import com.dalnotor.h5game.App
import com.dalnotor.h5game.bean.ReportPurchaseBean
import com.dalnotor.h5game.http.JsonCallback
import com.dalnotor.h5game.http.LzyResponse
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response

/**
 * Polls the order report endpoint every 15 seconds for up to 10 minutes and
 * tracks the purchase once the server reports a positive amount.
 */
class ReportPurchaseEventTimer(var channel: String?,
    var orderNo: String, var auth: String? = null): CountDownTimer(1000 * 60 * 10, 1000 * 15) {

    override fun onFinish() {
    }

    override fun onTick(millisUntilFinished: Long) {
        queryOrderStatus()
    }

    private fun queryOrderStatus()  {
         // The header is re-added only when it is missing or differs from auth, so repeated ticks
         // don't keep resetting it.
         if (OkGo.getInstance().commonHeaders?.get("Authorization") == null ||
             OkGo.getInstance().commonHeaders?.get("Authorization") != auth) {
            OkGo.getInstance().addCommonHeaders(HttpHeaders("Authorization", auth))
        }

        OkGo.post<LzyResponse<ReportPurchaseBean>>("https://api.game.example/v1/order/sdk/report")
            .params("order_num", orderNo)
            .params("channel", channel ?: "toutiao")
            .execute(object : JsonCallback<LzyResponse<ReportPurchaseBean>>() {
                override fun onSuccess(response: Response<LzyResponse<ReportPurchaseBean>>) {
                    val data = response.body().data
                    // The amount is scaled by 100 before tracking, e.g. a money value of 6 is sent
                    // as the string for 600. cancel then stops the remaining ticks.
                    if (data.money * 100 > 0) {
                        hashMapOf("purchase" to (data.money * 100).toString()).let {
                            App.channel.trackEvent(it)
                        }
                        cancel()
                    }
                }
            })
    }
}
