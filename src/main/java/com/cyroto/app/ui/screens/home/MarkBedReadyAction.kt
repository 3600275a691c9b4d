package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitDashboard

/** Mark bed ready action. */
class MarkBedReadyAction(private val context: android.content.Context, private val dashboard: MutableState<HabitDashboard>) : () -> Unit {
    override fun invoke() {
        // Saves bed-ready first, then reloads the dashboard so the card shows the change.
        com.cyroto.app.data.preferences.HabitCenterStore.markBedReady(context)
        com.cyroto.app.ui.screens.home.refreshDashboard(context, dashboard)
    }
}
