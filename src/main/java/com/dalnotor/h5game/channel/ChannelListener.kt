/*
 * Callbacks through which a channel reports login, logout and payment outcomes.
 */
package com.dalnotor.h5game.channel

interface ChannelListener {
    fun onLoginFail(msg: String, code: Int)
    fun onLoginSuccess(loginResult: LoginResult)
    fun onLogout()
    fun onPayCancel()
    fun onPayFail(msg: String)
    fun onPaySuccess()
}
