/*
 * Starts the sleep routine in the store, then reloads the shared dashboard state, so the write
 * must finish before the reload to show the new status.
 */
package com.cyroto.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitDashboard

/** Start sleep routine action. */
class StartSleepRoutineAction(private val context: Context, private val dashboard: MutableState<HabitDashboard>) : () -> Unit {
    override fun invoke() {
        HabitCenterStore.startSleepRoutine(context)
        refreshDashboard(context, dashboard)
    }
}
