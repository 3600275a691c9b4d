package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitDashboard

/** Mark wake up action. */
class MarkWakeUpAction(private val context: android.content.Context, private val dashboard: MutableState<HabitDashboard>) : () -> Unit {
    override fun invoke() {
        // Saves the wake-up first, then reloads the dashboard so the card shows the change.
        com.cyroto.app.data.preferences.HabitCenterStore.markWakeUp(context)
        com.cyroto.app.ui.screens.home.refreshDashboard(context, dashboard)
    }
}
