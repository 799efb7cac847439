package com.dalnotor.h5game.http

/**
 * The game server's reply: a code, a message and the data.
 */
class LzyResponse<T>(val code: Int, val msg: String?, val data: T)
