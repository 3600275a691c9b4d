/*
 * Builds the water actions card from today's intake, the goal, the percent and the cup preset held
 * in the dashboard.
 */
package com.cyroto.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitDashboard

/** Water actions card item wrapper. */
@Composable
fun LazyItemScope.HomeWaterItem(onOpenWaterSettings: () -> Unit, dashboard: MutableState<HabitDashboard>, context: Context) {
    // Adds go through AddWaterHandler, which writes the amount and reloads the dashboard, so these
    // values refresh after each add.
    HomeWaterActionsCard(
        cupPreset = dashboard.value.settings.cupPresetMl,
        currentWaterMl = dashboard.value.todayRecord.waterMl,
        waterGoalMl = dashboard.value.settings.waterGoalMl,
        waterPercent = dashboard.value.waterPercent,
        onAddWater = AddWaterHandler(context, dashboard),
        onOpenSettings = onOpenWaterSettings
    )
}
