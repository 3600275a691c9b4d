/*
 * Builds the water settings card body and offers it as a lazy-list item. HabitWaterSettingsList
 * turns a nullable notice state into the non-null MutableState<String> the card expects, then
 * calls HabitWaterSettingsItemContent through its invoke. HabitWaterSettingsCardContent draws the
 * fields, filters the goal and cup 1 input itself, passes the other changes to separate callback
 * objects, and gives the save button SaveWaterSettingsAction built from every field state and the
 * notice holder.
 */
package com.cyroto.app.ui.screens.habit

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyroto.app.data.preferences.HabitSettings
import com.cyroto.app.ui.design.DesignTokens

/**
 * The water settings card as one list item. Its notice holder is nullable, so a small bridge
 * hands the card's non-null notice on to it.
 */
@Composable
internal fun LazyItemScope.HabitWaterSettingsList(
    goalText: MutableState<String>,
    afternoonRatio: MutableFloatState,
    morningRatio: MutableFloatState,
    reminderText: MutableState<String>,
    cup1Text: MutableState<String>,
    cup2Text: MutableState<String>,
    cup3Text: MutableState<String>,
    reduceAfterNine: MutableState<Boolean>,
    context: Context,
    settings: MutableState<HabitSettings>,
    noticeText: MutableState<String?>,
) {
    // Keyed on the noticeText holder, so one bridge is reused across recompositions and a new
    // holder gets a new bridge.
    val notice = remember(noticeText) { NoticeBridge(noticeText) }
    // with makes the content object the receiver, so invoke() calls that object's own invoke.
    with(
        HabitWaterSettingsItemContent(
            goalText, afternoonRatio, morningRatio, reminderText, cup1Text, cup2Text, cup3Text,
            reduceAfterNine, context, settings, notice,
        ),
    ) { invoke() }
}

/**
 * Reading turns a null target into an empty string; writing stores a non-null string, so the
 * target cannot be set back to null through the bridge.
 */
private class NoticeBridge(private val target: MutableState<String?>) : MutableState<String> {
    override var value: String
        get() = target.value.orEmpty()
        set(value) { target.value = value }
    /**
     * The component functions let the bridge be destructured as val (text, setText), the same as
     * any other MutableState.
     */
    override fun component1(): String = value
    override fun component2(): (String) -> Unit = { value = it }
}

/**
 * Every water field in one card body. The save button writes all of them at once through
 * SaveWaterSettingsAction, so what the card shows is what gets stored.
 */
@Composable
internal fun HabitWaterSettingsCardContent(
    goalText: MutableState<String>,
    afternoonRatio: MutableFloatState,
    morningRatio: MutableFloatState,
    reminderText: MutableState<String>,
    cup1Text: MutableState<String>,
    cup2Text: MutableState<String>,
    cup3Text: MutableState<String>,
    reduceAfterNine: MutableState<Boolean>,
    context: Context,
    settings: MutableState<HabitSettings>,
    noticeText: MutableState<String>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(DesignTokens.Spacing.cardPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("饮水设置", style = DesignTokens.CardTitleStyle)
        // Keeps only digits, then the first four; for example, "12a345" becomes "12345" and then
        // "1234", so the goal never exceeds 9999.
        CupNumberInput("每日目标", goalText.value, "ml") { input -> goalText.value = input.filter { it.isDigit() }.take(4) }
        // Cup 1 uses the same digits-only, four-character rule as the goal.
        CupNumberInput("杯量 1", cup1Text.value, "ml") { input -> cup1Text.value = input.filter { it.isDigit() }.take(4) }
        CupNumberInput("杯量 2", cup2Text.value, "ml", Cup2TextLambda(cup2Text))
        CupNumberInput("杯量 3", cup3Text.value, "ml", Cup3TextLambda(cup3Text))
        // Each ratio slider's callback is built with both ratio states, the other slider's first.
        SliderRow("上午比例", morningRatio.floatValue, MorningRatioLambda(afternoonRatio, morningRatio))
        SliderRow("下午比例", afternoonRatio.floatValue, AfternoonRatioLambda(morningRatio, afternoonRatio))
        CupNumberInput("喝水间隔", reminderText.value, "分钟", ReminderTextLambda(reminderText))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text("晚间提醒减弱", color = DesignTokens.Color.textPrimary)
            Switch(checked = reduceAfterNine.value, onCheckedChange = ReduceAfterNineLambda(reduceAfterNine))
        }
        // The action gets the state holders rather than their values, so it reads whatever they
        // hold when it runs.
        OutlinedButton(
            onClick = SaveWaterSettingsAction(
                context, goalText, settings, cup1Text, cup2Text, cup3Text, reminderText,
                morningRatio, afternoonRatio, reduceAfterNine, noticeText,
            ),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(DesignTokens.CornerRadius.smallButton),
            border = BorderStroke(1.dp, DesignTokens.Color.divider.copy(alpha = 0.9f)),
        ) { Text("保存") }
    }
}
