/*
 * Update function applied to stored HabitSettings that copies in the parsed water values. It
 * clamps the goal to 800–5000 ml and the reminder to 20–240 minutes. The ratio and switch states
 * are read when the function runs, not when it is built.
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitSettings
import kotlin.math.roundToInt

internal class SettingsUpdateLambda(
    private val goal: Int,
    private val cups: List<Int>,
    private val reminder: Int,
    private val morningRatio: MutableFloatState,
    private val afternoonRatio: MutableFloatState,
    private val reduceAfterNine: MutableState<Boolean>,
) : (HabitSettings) -> HabitSettings {
    override fun invoke(settings: HabitSettings): HabitSettings {
        return settings.copy(
            waterGoalMl = goal.coerceIn(800, 5000),
            cupPresetMl = cups,
            morningRatio = morningRatio.floatValue.roundToInt(),
            afternoonRatio = afternoonRatio.floatValue.roundToInt(),
            eveningRatio = (100 - morningRatio.floatValue.roundToInt() - afternoonRatio.floatValue.roundToInt()).coerceAtLeast(10),
            waterReminderMinutes = reminder.coerceIn(20, 240),
            reduceReminderAfterNinePm = reduceAfterNine.value,
        )
    }
}
