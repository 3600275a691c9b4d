package com.cyroto.app.support

import com.cyroto.app.utils.NetworkUtils
import com.cyroto.stubs.ApiStub

/** Starts a fresh API stand-in on a free loopback port and points the app at it. */
object TestStub {
    fun start(): ApiStub = ApiStub().start().also {
        System.setProperty(NetworkUtils.ORIGIN_PROPERTY, it.origin)
    }
}
