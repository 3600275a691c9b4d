/*
 * Returns a lazy list item body that shows HabitOverviewCard, passing the dashboard through
 * unchanged.
 */
package com.cyroto.app.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyroto.app.data.preferences.HabitDashboard

/**
 * Each call creates a new lambda, and nothing in it is remembered.
 */
internal fun HabitOverviewItem(
    dashboard: HabitDashboard,
): @Composable LazyItemScope.() -> Unit = {
    HabitOverviewCard(dashboard = dashboard)
}
