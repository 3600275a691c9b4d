package com.cyroto.app.support

import android.content.Context
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.UserManager
import com.cyroto.stubs.ApiStub
import com.cyroto.stubs.User

/** Starts a fresh API stand-in on a free loopback port and points the app at it. */
object TestStub {
    fun start(seedDir: java.io.File = java.io.File("stubs/seed")): ApiStub = ApiStub(seedDir).start().also {
        System.setProperty(NetworkUtils.ORIGIN_PROPERTY, it.origin)
    }

    /** A user of the stand-in, signed in on the device as a login would leave it. */
    fun signIn(stub: ApiStub, context: Context, username: String = "tester"): User {
        val user = stub.findUser(username) ?: stub.newUser(username, "secret123")
        val token = stub.loginData(user)["token"] as String
        UserManager.saveUserInfo(context, user.id.toString(), user.username, user.nickname, user.mobile, user.email, "", token)
        return user
    }
}
