/*
 * Turns an amount from the home water card into a store write followed by a dashboard reload, so
 * the card callback needs only an Int.
 */
package com.cyroto.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitDashboard

/** Handle water add from home cards. */
class AddWaterHandler(private val context: Context, private val dashboard: MutableState<HabitDashboard>) : (Int) -> Unit {
    override fun invoke(amount: Int) {
        HabitCenterStore.addWater(context, amount)
        // Reloads after the write so every card reading the shared state shows the new intake.
        refreshDashboard(context, dashboard)
    }
}
