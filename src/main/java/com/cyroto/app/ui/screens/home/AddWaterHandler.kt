package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitDashboard

/** Handle water add from home cards. */
class AddWaterHandler(private val context: android.content.Context, private val dashboard: MutableState<HabitDashboard>) : (Int) -> Unit {
    override fun invoke(amount: Int) {
        // Saves to the store before refreshing, so the reloaded dashboard already includes the
        // added amount.
        com.cyroto.app.data.preferences.HabitCenterStore.addWater(context, amount)
        com.cyroto.app.ui.screens.home.refreshDashboard(context, dashboard)
    }
}
