/*
 * On each process start, writes update_dialog_shown as false, so that flag only carries over
 * within one process lifetime.
 */
package com.cyroto.app

import android.app.Application
import android.util.Log

class ShenHuoBaoApplication : Application() {

    companion object {
        private const val TAG = "ShenHuoBaoApplication"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Application started")
        // A failed preference write is ignored and startup continues.
        try {
            val sp = getSharedPreferences("version_update_prefs", MODE_PRIVATE)
            sp.edit().putBoolean("update_dialog_shown", false).apply()
        } catch (e: Exception) {
        }
    }
}
