/*
 * Opens the sleep dialog by setting the shared visibility flag to true.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableState

/** Show sleep dialog action. */
class ShowSleepDialogAction(private val showSleepDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSleepDialog.value = true
    }
}
