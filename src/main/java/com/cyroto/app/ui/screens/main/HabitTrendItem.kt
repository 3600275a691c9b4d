/*
 * Returns a lazy list item body that shows HabitTrendCard using three dashboard fields: water
 * streak days, sleep streak days and the seven-day trend.
 */
package com.cyroto.app.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyroto.app.data.preferences.HabitDashboard

/**
 * The fields are read when the item composes, not when this function is called.
 */
internal fun HabitTrendItem(
    dashboard: HabitDashboard,
): @Composable LazyItemScope.() -> Unit = {
    HabitTrendCard(
        waterStreak = dashboard.waterStreakDays,
        sleepStreak = dashboard.sleepStreakDays,
        trend = dashboard.trend7Days,
    )
}
