/*
 * Returns a lazy list item body that shows BadgeSectionCard for the given dashboard.
 */
package com.cyroto.app.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyroto.app.data.preferences.HabitDashboard

/**
 * The returned lambda keeps a reference to the dashboard it was given.
 */
internal fun BadgeSectionItem(
    dashboard: HabitDashboard,
): @Composable LazyItemScope.() -> Unit = {
    BadgeSectionCard(dashboard = dashboard)
}
