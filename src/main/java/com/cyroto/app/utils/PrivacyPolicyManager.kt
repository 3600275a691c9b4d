/*
 * Keeps in private SharedPreferences whether the user accepted the privacy policy, and when.
 */
package com.cyroto.app.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 隐私政策同意状态，保存在 SharedPreferences（privacy_policy_prefs）。
 */
object PrivacyPolicyManager {
    private const val PREFS = "privacy_policy_prefs"
    private const val KEY_AGREED = "user_agreed"
    private const val KEY_AGREED_AT = "agreed_at"

    /**
     * Set only by initialize; any read or write before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun initialize(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun hasUserAgreedToPrivacyPolicy(): Boolean = prefs.getBoolean(KEY_AGREED, false)

    /**
     * Stores the acceptance time in epoch milliseconds together with the flag, in a single edit.
     */
    fun recordUserAgreement() {
        prefs.edit()
            .putBoolean(KEY_AGREED, true)
            .putLong(KEY_AGREED_AT, System.currentTimeMillis())
            .apply()
    }
}
