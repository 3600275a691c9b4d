/*
 * Stores the signed-in user's profile fields and token in the private user_prefs
 * SharedPreferences. saveUserInfo writes everything at sign-in, the update methods change single
 * fields, and clearUserInfo empties the file. getUserId and getToken return null when absent,
 * while the other getters return an empty string.
 */
package com.cyroto.app.utils

import android.content.Context

/**
 * 当前登录用户和 token，保存在 SharedPreferences（user_prefs）。
 */
object UserManager {
    private const val PREFS = "user_prefs"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USERNAME = "username"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_MOBILE = "mobile"
    private const val KEY_EMAIL = "email"
    private const val KEY_AVATAR = "avatar"
    private const val KEY_TOKEN = "token"

    /**
     * Every method goes through this, so any Context passed in reaches the same file.
     */
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveUserInfo(
        context: Context,
        userId: String,
        username: String,
        nickname: String,
        mobile: String,
        email: String,
        avatar: String,
        token: String
    ) {
        // A single edit with apply() changes the in-memory values at once and writes to disk in
        // the background.
        prefs(context).edit()
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USERNAME, username)
            .putString(KEY_NICKNAME, nickname)
            .putString(KEY_MOBILE, mobile)
            .putString(KEY_EMAIL, email)
            .putString(KEY_AVATAR, avatar)
            .putString(KEY_TOKEN, token)
            .apply()
    }

    fun getUserId(context: Context): String? = prefs(context).getString(KEY_USER_ID, null)

    fun getToken(context: Context): String? = prefs(context).getString(KEY_TOKEN, null)

    fun getUsername(context: Context): String = prefs(context).getString(KEY_USERNAME, null).orEmpty()

    fun getNickname(context: Context): String = prefs(context).getString(KEY_NICKNAME, null).orEmpty()

    fun getAvatar(context: Context): String = prefs(context).getString(KEY_AVATAR, null).orEmpty()

    fun getMobile(context: Context): String = prefs(context).getString(KEY_MOBILE, null).orEmpty()

    fun getEmail(context: Context): String = prefs(context).getString(KEY_EMAIL, null).orEmpty()

    fun updateNickname(context: Context, nickname: String) {
        prefs(context).edit().putString(KEY_NICKNAME, nickname).apply()
    }

    fun updateMobile(context: Context, mobile: String) {
        prefs(context).edit().putString(KEY_MOBILE, mobile).apply()
    }

    /** 退出登录或注销后清除本地用户和 token。 */
    fun clearUserInfo(context: Context) {
        // clear() removes every key in the file, the token included, not only the profile fields.
        prefs(context).edit().clear().apply()
    }

    /**
     * Both an id and a token must be non-empty; having one without the other counts as signed out.
     */
    fun isLoggedIn(context: Context): Boolean =
        !getUserId(context).isNullOrEmpty() && !getToken(context).isNullOrEmpty()
}
