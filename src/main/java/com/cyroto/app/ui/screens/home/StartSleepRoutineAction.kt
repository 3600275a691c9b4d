package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitDashboard

/** Start sleep routine action. */
class StartSleepRoutineAction(private val context: android.content.Context, private val dashboard: MutableState<HabitDashboard>) : () -> Unit {
    override fun invoke() {
        // Saves the routine start first, then reloads the dashboard so the card shows it.
        com.cyroto.app.data.preferences.HabitCenterStore.startSleepRoutine(context)
        com.cyroto.app.ui.screens.home.refreshDashboard(context, dashboard)
    }
}
