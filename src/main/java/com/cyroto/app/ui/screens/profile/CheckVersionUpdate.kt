/*
 * Click action for the version-update menu entry, choosing at call time between the hosting
 * activity's manual check and the update manager's own check.
 */
package com.cyroto.app.ui.screens.profile

import android.content.Context
import com.cyroto.app.MainActivity
import com.cyroto.app.utils.VersionUpdateManager

internal class CheckVersionUpdate(
    private val context: Context,
    private val versionUpdateManager: VersionUpdateManager
) : () -> Unit {
    override fun invoke() {
        if (context is MainActivity) {
            context.checkVersionUpdateManually()
        } else {
            versionUpdateManager.checkForUpdate(true)
        }
    }
}
