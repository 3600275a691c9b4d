/*
 * Passes the dashboard's timeline events to the timeline card, which recomposes whenever the
 * dashboard state changes.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitDashboard

/** Timeline card item wrapper. */
@Composable
fun LazyItemScope.HomeTimelineItem(dashboard: MutableState<HabitDashboard>) {
    HomeTimelineCard(events = dashboard.value.timeline)
}
