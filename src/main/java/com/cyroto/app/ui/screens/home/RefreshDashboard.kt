package com.cyroto.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitDashboard

/** Reloads the whole dashboard from the store after a record has been saved. */
fun refreshDashboard(context: Context, dashboard: MutableState<HabitDashboard>) {
    dashboard.value = HabitCenterStore.loadDashboard(context)
}
