/*
 * Feeds the score card from the current dashboard snapshot, and reading dashboard.value during
 * composition makes the card recompose whenever the state is replaced.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitDashboard

/** Score card item wrapper. */
@Composable
fun LazyItemScope.HomeScoreItem(dashboard: MutableState<HabitDashboard>) {
    // The bedtime minute setting is turned into display text by HabitCenterStore.formatMinute.
    HomeScoreCard(
        score = dashboard.value.healthScore,
        waterRemainingMl = dashboard.value.waterRemainingMl,
        bedtimeText = HabitCenterStore.formatMinute(dashboard.value.settings.sleepBedtimeMinute)
    )
}
