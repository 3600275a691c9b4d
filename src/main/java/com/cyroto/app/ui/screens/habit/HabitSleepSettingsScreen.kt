/*
 * Compose screen for editing the sleep bedtime and wake time as text and saving them through
 * HabitCenterStore. The stored settings are read into state, and each time field is formatted from
 * its stored minute value. On save, both texts are parsed back to minutes, with the stored minute
 * passed to the parser as the second argument. The screen then writes the new values, re-reads the
 * settings so the fields re-format from what was stored, and shows a confirmation card below the
 * form.
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.design.DesignTokens

@Composable
fun HabitSleepSettingsScreen(navController: NavController) {
    val context = LocalContext.current
    // The remember block has no key, so the settings are loaded once for as long as this screen
    // stays composed. After that, only the save handler replaces them.
    var settings by remember { mutableStateOf(HabitCenterStore.getSettings(context)) }
    var notice by remember { mutableStateOf<String?>(null) }
    // Keying on the stored minute resets this text whenever a save changes that minute. If the
    // saved minute equals the old one, the key stays the same and the user's typed text is kept as
    // it is.
    var sleepBedtime by remember(settings.sleepBedtimeMinute) { mutableStateOf(HabitCenterStore.formatMinute(settings.sleepBedtimeMinute)) }
    var sleepWake by remember(settings.sleepWakeMinute) { mutableStateOf(HabitCenterStore.formatMinute(settings.sleepWakeMinute)) }

    // The background is applied before the Scaffold padding, so the page colour also fills the
    // area under the inset padding. The horizontal page margin is added on top of that padding.
    Scaffold(
        topBar = { TopAppBarWithBack(title = "睡眠设置", onBack = { navController.popBackStack() }) }
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(DesignTokens.Color.pageBackground)
                .padding(horizontal = DesignTokens.Spacing.pageHorizontal)
                .padding(pad),
            contentPadding = PaddingValues(top = 12.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(DesignTokens.Radius.card),
                    colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
                    elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(DesignTokens.Spacing.cardPadding),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Text("睡眠参数", color = DesignTokens.Color.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                            OutlinedTextField(
                                value = sleepBedtime,
                                onValueChange = { sleepBedtime = it.take(5) },
                                modifier = Modifier.weight(1f),
                                label = { Text("入睡时间") },
                                singleLine = true
                            )
                            OutlinedTextField(
                                value = sleepWake,
                                onValueChange = { sleepWake = it.take(5) },
                                modifier = Modifier.weight(1f),
                                label = { Text("起床时间") },
                                singleLine = true
                            )
                        }
                        Text(
                            "仅保留核心作息参数，其他睡眠流程请在首页快捷操作。",
                            color = DesignTokens.Color.textSecondary,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // Both texts are parsed before the single update call, so the two minutes
                        // are written together. Re-reading the settings afterwards changes the
                        // remember keys on the two text fields, which reformats them from the
                        // values that were actually stored.
                        Button(
                            onClick = {
                                val bedtime = HabitCenterStore.parseMinuteText(sleepBedtime, settings.sleepBedtimeMinute)
                                val wake = HabitCenterStore.parseMinuteText(sleepWake, settings.sleepWakeMinute)
                                HabitCenterStore.updateSettings(context) {
                                    // copy replaces only the two sleep minutes and carries every
                                    // other settings field over unchanged.
                                    it.copy(sleepBedtimeMinute = bedtime, sleepWakeMinute = wake)
                                }
                                settings = HabitCenterStore.getSettings(context)
                                notice = "睡眠设置已保存"
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.primary)
                        ) { Text("保存睡眠设置") }
                    }
                }
            }

            // The notice is null until the first save, so the card is absent on entry. After a
            // save it stays shown, and later saves set the same text again.
            if (notice != null) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(DesignTokens.Radius.card),
                        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.statusInfoContainer)
                    ) {
                        Text(
                            text = notice!!,
                            modifier = Modifier.padding(12.dp),
                            color = DesignTokens.Color.statusInfo,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
