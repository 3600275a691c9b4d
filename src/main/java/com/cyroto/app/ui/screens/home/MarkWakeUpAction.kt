/*
 * Records waking up in the store, then reloads the shared dashboard state so the cards showing
 * sleep status recompose with the new values.
 */
package com.cyroto.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitDashboard

/** Mark wake up action. */
class MarkWakeUpAction(private val context: Context, private val dashboard: MutableState<HabitDashboard>) : () -> Unit {
    override fun invoke() {
        HabitCenterStore.markWakeUp(context)
        refreshDashboard(context, dashboard)
    }
}
