package com.dalnotor.h5game.channel

/**
 * What a channel's login hands to ChannelListener.onLoginSuccess.
 */
class LoginResult
