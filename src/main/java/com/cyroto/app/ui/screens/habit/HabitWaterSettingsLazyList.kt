/*
 * Builds the water-habit settings screen content as a function value that fills a LazyColumn. One
 * item hands all the shared editable state to HabitWaterSettingsList, and a second item shows a
 * notice card when a notice is present. The same MutableState objects pass straight through, so
 * whatever HabitWaterSettingsList writes into them, noticeText included, is what the notice check
 * here reads.
 */
package com.cyroto.app.ui.screens.habit

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyroto.app.data.preferences.HabitSettings
import com.cyroto.app.ui.design.DesignTokens

/**
 * Implements the LazyListScope receiver function type, so an instance can go wherever a LazyColumn
 * content lambda is expected. Its only state is references to caller-owned state holders and a
 * Context.
 */
private class HabitWaterSettingsLazyList(
    private val goalText: MutableState<String>,
    private val afternoonRatio: MutableFloatState,
    private val morningRatio: MutableFloatState,
    private val reminderText: MutableState<String>,
    private val cup1Text: MutableState<String>,
    private val cup2Text: MutableState<String>,
    private val cup3Text: MutableState<String>,
    private val reduceAfterNine: MutableState<Boolean>,
    private val context: Context,
    private val settings: MutableState<HabitSettings>,
    private val noticeText: MutableState<String?>,
) : (LazyListScope) -> Unit {
    /**
     * Adds at most two items, and the settings list always comes first, so the notice card appears
     * below it.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            // Passes every holder unchanged, so the settings list and this class read and write
            // the same state.
            HabitWaterSettingsList(
                goalText = goalText,
                afternoonRatio = afternoonRatio,
                morningRatio = morningRatio,
                reminderText = reminderText,
                cup1Text = cup1Text,
                cup2Text = cup2Text,
                cup3Text = cup3Text,
                reduceAfterNine = reduceAfterNine,
                context = context,
                settings = settings,
                noticeText = noticeText,
            )
        }
        // The notice card is only added while a notice is set.
        if (noticeText.value != null) {
            lazyColumn.item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(DesignTokens.Radius.card),
                    colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.statusInfoContainer),
                ) {
                    // Reads noticeText.value again when the card composes, so the text shown is
                    // the current notice.
                    Text(noticeText.value!!, modifier = Modifier.padding(12.dp), color = DesignTokens.Color.statusInfo, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
