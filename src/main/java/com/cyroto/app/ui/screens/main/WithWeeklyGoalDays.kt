/*
 * A settings transform that returns a copy of HabitSettings with both weekly goal-day fields
 * replaced by the constructor values.
 */
package com.cyroto.app.ui.screens.main

import com.cyroto.app.data.preferences.HabitSettings

internal class WithWeeklyGoalDays(
    private val waterDays: Int,
    private val sleepDays: Int,
) : (HabitSettings) -> HabitSettings {
    override fun invoke(settings: HabitSettings): HabitSettings {
        // The copy keeps every other settings field, and the values are stored as given without a
        // range check.
        return settings.copy(
            weeklyWaterGoalDays = waterDays,
            weeklySleepGoalDays = sleepDays,
        )
    }
}
