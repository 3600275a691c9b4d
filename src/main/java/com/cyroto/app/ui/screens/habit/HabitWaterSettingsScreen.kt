/*
 * Lets the user edit water-habit settings (daily goal, up to three cup sizes, morning and
 * afternoon ratios, reminder interval and a reduced evening reminder flag) and persists them
 * through HabitCenterStore. The stored settings object is read into state, and each editable field
 * is mirrored in local state keyed on its stored value. Each card's save button copies the current
 * settings with only that card's fields replaced, writes the copy, then re-reads the store so the
 * fields show what was actually kept. The evening switch saves on every toggle, and each save sets
 * a status line shown below the cards.
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.design.DesignTokens

@Composable
fun HabitWaterSettingsScreen(navController: NavController) {
    val context = LocalContext.current
    // Read once when the screen enters composition; after that it changes only when a save handler
    // re-reads the store, so the store stays the source of what the fields reset to.
    var settings by remember { mutableStateOf(HabitCenterStore.getSettings(context)) }
    // Null means no save has happened yet, so no status line is added to the list.
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on the stored value; a save that leaves it unchanged sets the text back to it as well.
    var goalText by remember(settings.waterGoalMl) { mutableStateOf(settings.waterGoalMl.toString()) }
    // With fewer than three stored presets the missing fields start empty, e.g. presets [250, 500]
    // give cup3Text "".
    var cup1Text by remember(settings.cupPresetMl) { mutableStateOf(settings.cupPresetMl.getOrNull(0)?.toString().orEmpty()) }
    var cup2Text by remember(settings.cupPresetMl) { mutableStateOf(settings.cupPresetMl.getOrNull(1)?.toString().orEmpty()) }
    var cup3Text by remember(settings.cupPresetMl) { mutableStateOf(settings.cupPresetMl.getOrNull(2)?.toString().orEmpty()) }
    // Ratios are stored as whole numbers but held here as floats so the slider can move them; the
    // fraction is dropped only on save.
    var morningRatio by remember(settings.morningRatio) { mutableFloatStateOf(settings.morningRatio.toFloat()) }
    var afternoonRatio by remember(settings.afternoonRatio) { mutableFloatStateOf(settings.afternoonRatio.toFloat()) }
    var reminderText by remember(settings.waterReminderMinutes) { mutableStateOf(settings.waterReminderMinutes.toString()) }
    var reduceAfterNine by remember(settings.reduceReminderAfterNinePm) { mutableStateOf(settings.reduceReminderAfterNinePm) }

    // The page's horizontal padding is applied before the Scaffold's inner padding, so the top
    // bar's space is added inside the page margin.
    Scaffold(
        topBar = { TopAppBarWithBack(title = "饮水设置", onBack = { navController.popBackStack() }) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(DesignTokens.Color.pageBackground)
                .padding(horizontal = DesignTokens.Spacing.pageHorizontal)
                .padding(padding),
            contentPadding = PaddingValues(top = 12.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                CenterCard(cornerRadius = DesignTokens.CornerRadius.innerCard) {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("水目标与杯量", style = DesignTokens.CardTitleStyle, fontWeight = FontWeight.SemiBold)
                        // Non-digits are stripped and the text is cut to four characters, e.g.
                        // "12a345" becomes "1234"; the allowed range is enforced only on save.
                        CupNumberInput(
                            label = "每日目标",
                            value = goalText,
                            suffix = "ml",
                            onValueChange = { input ->
                                goalText = input.filter { it.isDigit() }.take(4)
                            },
                        )
                        // Cup fields use the same digits-only, four-character filter as the goal
                        // and may be left blank to drop that cup.
                        CupNumberInput(label = "杯量 1", value = cup1Text, suffix = "ml", onValueChange = { input -> cup1Text = input.filter { it.isDigit() }.take(4) })
                        CupNumberInput(label = "杯量 2", value = cup2Text, suffix = "ml", onValueChange = { input -> cup2Text = input.filter { it.isDigit() }.take(4) })
                        CupNumberInput(label = "杯量 3", value = cup3Text, suffix = "ml", onValueChange = { input -> cup3Text = input.filter { it.isDigit() }.take(4) })
                        // The goal is clamped to 500–8000 and blank text keeps the stored goal.
                        // Each cup is parsed and clamped to 100–1200, blanks are dropped, and if
                        // all three are blank the stored list is kept, e.g. "50", "", "2000" save
                        // as [100, 1200]. Fields are then rewritten from the re-read settings, so
                        // "50" shows as "100" and the emptied third field stays empty. Unsaved
                        // edits in the other cards are not written, because the copy starts from
                        // the stored settings.
                        OutlinedButton(
                            onClick = {
                                HabitCenterStore.saveSettings(
                                    context,
                                    settings.copy(
                                        waterGoalMl = goalText.toIntOrNull()?.coerceIn(500, 8000) ?: settings.waterGoalMl,
                                        cupPresetMl = listOf(cup1Text, cup2Text, cup3Text)
                                            .mapNotNull { it.toIntOrNull()?.coerceIn(100, 1200) }
                                            .ifEmpty { settings.cupPresetMl },
                                    ),
                                )
                                settings = HabitCenterStore.getSettings(context)
                                goalText = settings.waterGoalMl.toString()
                                cup1Text = settings.cupPresetMl.getOrNull(0)?.toString().orEmpty()
                                cup2Text = settings.cupPresetMl.getOrNull(1)?.toString().orEmpty()
                                cup3Text = settings.cupPresetMl.getOrNull(2)?.toString().orEmpty()
                                message = "饮水设置已保存"
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(DesignTokens.CornerRadius.smallButton),
                            border = BorderStroke(1.dp, DesignTokens.Color.divider.copy(alpha = 0.9f)),
                        ) { Text("保存") }
                    }
                }
            }

            // Ratio edits stay local until this card's save button is pressed.
            item {
                CenterCard(cornerRadius = DesignTokens.CornerRadius.innerCard) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("自动补点比例", style = DesignTokens.CardTitleStyle, fontWeight = FontWeight.SemiBold)
                        // The lambdas only update local state; nothing is persisted while the
                        // slider moves.
                        SliderRow("上午比例", morningRatio) { morningRatio = it }
                        SliderRow("下午比例", afternoonRatio) { afternoonRatio = it }
                        // Writes only the two ratios, truncated with toInt, e.g. 62.7 is saved as
                        // 62; no range is applied here. The slider values are not reset after the
                        // re-read.
                        OutlinedButton(
                            onClick = {
                                HabitCenterStore.saveSettings(
                                    context,
                                    settings.copy(
                                        morningRatio = morningRatio.toInt(),
                                        afternoonRatio = afternoonRatio.toInt(),
                                    ),
                                )
                                settings = HabitCenterStore.getSettings(context)
                                message = "自动补点比例已保存"
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(DesignTokens.CornerRadius.smallButton),
                            border = BorderStroke(1.dp, DesignTokens.Color.divider.copy(alpha = 0.9f)),
                        ) { Text("保存") }
                    }
                }
            }

            item {
                CenterCard(cornerRadius = DesignTokens.CornerRadius.innerCard) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("提醒规则", style = DesignTokens.CardTitleStyle, fontWeight = FontWeight.SemiBold)
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("喝水间隔（分钟）", color = DesignTokens.Color.textSecondary)
                            // Digits only and at most three characters, so the largest value that
                            // can reach the save clamp is 999.
                            OutlinedTextField(
                                value = reminderText,
                                onValueChange = { input -> reminderText = input.filter { it.isDigit() }.take(3) },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                                shape = RoundedCornerShape(10.dp),
                            )
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // The weighted text column takes the remaining width, so long wording
                            // wraps instead of pushing the switch off the row.
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text("晚间提醒减弱", color = DesignTokens.Color.textPrimary, fontWeight = FontWeight.SemiBold)
                                Text("22:00 之后只提醒箱子空、低温和宠物陪伴", color = DesignTokens.Color.textSecondary, style = DesignTokens.BodyStyle, lineHeight = DesignTokens.BodyLineHeight)
                            }
                            // Unlike the other fields, the switch saves as soon as it is toggled.
                            // Local state is set first so the switch shows the new position at
                            // once, and only the evening flag is changed in the copy, so unsaved
                            // interval text is neither saved nor cleared. No status message is
                            // set.
                            Switch(
                                checked = reduceAfterNine,
                                onCheckedChange = {
                                    reduceAfterNine = it
                                    HabitCenterStore.saveSettings(
                                        context,
                                        settings.copy(reduceReminderAfterNinePm = it),
                                        )
                                        settings = HabitCenterStore.getSettings(context)
                                    },
                                    colors = SwitchDefaults.colors(
                                        checkedThumbColor = Color.White,
                                        checkedTrackColor = DesignTokens.Color.primary,
                                    ),
                            )
                        }
                        // The interval is clamped to 15–240 minutes, e.g. "5" becomes 15 and "999"
                        // becomes 240, and blank text keeps the stored interval. The field is
                        // rewritten from the re-read settings so the clamped value is shown. The
                        // switch value is written again here as well, though the toggle already
                        // saved it.
                        OutlinedButton(
                            onClick = {
                                HabitCenterStore.saveSettings(
                                    context,
                                    settings.copy(
                                        waterReminderMinutes = reminderText.toIntOrNull()?.coerceIn(15, 240)
                                            ?: settings.waterReminderMinutes,
                                        reduceReminderAfterNinePm = reduceAfterNine,
                                    ),
                                )
                                settings = HabitCenterStore.getSettings(context)
                                reminderText = settings.waterReminderMinutes.toString()
                                message = "提醒规则已保存"
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(DesignTokens.CornerRadius.smallButton),
                            border = BorderStroke(1.dp, DesignTokens.Color.divider.copy(alpha = 0.9f)),
                        ) { Text("保存") }
                    }
                }
            }

            // Only the latest save's message is shown, since each handler overwrites the same
            // state; it stays until another save replaces it or the screen leaves composition.
            message?.let { text ->
                item {
                    Text(text, color = DesignTokens.Color.textSecondary, fontSize = 12.sp, lineHeight = 16.sp)
                }
            }
            item {
                // Extra space after the last item, on top of the list's bottom content padding.
                Spacer(modifier = Modifier.height(6.dp))
            }
        }
    }
}
