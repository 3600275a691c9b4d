/*
 * Save handler that parses the goal, cup and reminder text fields, falling back when they don't
 * parse. It passes the results to HabitCenterStore.updateSettings through a SettingsUpdateLambda.
 * It then re-reads the stored settings into the shared state and sets the notice text.
 */
package com.cyroto.app.ui.screens.habit

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitSettings

internal class SaveWaterSettingsAction(
    private val context: Context,
    private val goalText: MutableState<String>,
    private val settings: MutableState<HabitSettings>,
    private val cup1Text: MutableState<String>,
    private val cup2Text: MutableState<String>,
    private val cup3Text: MutableState<String>,
    private val reminderText: MutableState<String>,
    private val morningRatio: MutableFloatState,
    private val afternoonRatio: MutableFloatState,
    private val reduceAfterNine: MutableState<Boolean>,
    private val noticeText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Empty or non-numeric goal text keeps the current goal; range clamping happens later in
        // SettingsUpdateLambda.
        val goal = goalText.value.toIntOrNull() ?: settings.value.waterGoalMl
        // Cup fields that don't parse are dropped, so "250", "" and "x" give [250]. Only when all
        // three fail are 200, 300 and 500 used.
        val cups = listOf(cup1Text.value, cup2Text.value, cup3Text.value)
            .mapNotNull { it.toIntOrNull() }
            .ifEmpty { listOf(200, 300, 500) }
        val reminder = reminderText.value.toIntOrNull() ?: settings.value.waterReminderMinutes
        HabitCenterStore.updateSettings(context, SettingsUpdateLambda(
                goal = goal, cups = cups, reminder = reminder,
                morningRatio = morningRatio, afternoonRatio = afternoonRatio,
                reduceAfterNine = reduceAfterNine,
            ),)
        // The shared settings state is taken from the store after the update rather than built
        // locally.
        settings.value = HabitCenterStore.getSettings(context)
        noticeText.value = "饮水设置已保存"
    }
}
