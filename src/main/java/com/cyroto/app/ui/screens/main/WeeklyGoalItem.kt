/*
 * Builds the lazy item for editing the weekly water and sleep goals, backed by two text states
 * that the caller owns. Each edit writes filtered text into its state, and saving parses both
 * states and passes the two goals to onSaveWeeklySettings.
 */
package com.cyroto.app.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.cyroto.app.data.preferences.HabitSettings

/**
 * Each edit keeps only digits and at most one character, so "12" becomes "1" and "a5" becomes "5".
 * On save, "0" becomes 1, and an empty field falls back to the goal stored in settings. Both
 * change callbacks are remembered per state object.
 */
internal fun WeeklyGoalItem(
    waterState: MutableState<String>,
    sleepState: MutableState<String>,
    settings: HabitSettings,
    onSaveWeeklySettings: (Int, Int) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    WeeklyGoalCard(
        weeklyWaterText = waterState.value,
        weeklySleepText = sleepState.value,
        onWaterTextChange = remember(waterState) {
            { text: String ->
                waterState.value = text.filter(Char::isDigit).take(1)
            }
        },
        onSleepTextChange = remember(sleepState) {
            { text: String ->
                sleepState.value = text.filter(Char::isDigit).take(1)
            }
        },
        onSave = {
            // Entered values are clamped to 1..7; unparsable input keeps the saved goal
            val waterGoal = waterState.value.toIntOrNull()?.coerceIn(1, 7) ?: settings.weeklyWaterGoalDays
            val sleepGoal = sleepState.value.toIntOrNull()?.coerceIn(1, 7) ?: settings.weeklySleepGoalDays
            onSaveWeeklySettings(waterGoal, sleepGoal)
        },
    )
}
