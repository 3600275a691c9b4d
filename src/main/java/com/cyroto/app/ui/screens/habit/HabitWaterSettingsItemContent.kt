/*
 * Renders the water settings as one full-width card inside a lazy list item, styled with the
 * shared design tokens for radius, colour and elevation. It owns no state of its own. It holds the
 * text, ratio, switch, settings and notice state objects and forwards every one of them to
 * HabitWaterSettingsCardContent. Writes made there land in state that the creator of this object
 * holds.
 */
package com.cyroto.app.ui.screens.habit

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.cyroto.app.data.preferences.HabitSettings
import com.cyroto.app.ui.design.DesignTokens

/**
 * The fields are MutableState and MutableFloatState references. Any write through them is seen by
 * every other holder of the same objects, and composables that read them recompose.
 */
internal class HabitWaterSettingsItemContent(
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
    private val noticeText: MutableState<String>,
) {
    /**
     * Declared as an extension on LazyItemScope so an instance can be invoked as the content of a
     * lazy list item. The body does not use the scope itself.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(DesignTokens.Radius.card),
            colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
            elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card),
        ) {
            // Each argument is passed through by name, unchanged. A new setting must be added both
            // as a field here and as a parameter of this call.
            HabitWaterSettingsCardContent(
                goalText = goalText, afternoonRatio = afternoonRatio,
                morningRatio = morningRatio, reminderText = reminderText,
                cup1Text = cup1Text, cup2Text = cup2Text, cup3Text = cup3Text,
                reduceAfterNine = reduceAfterNine, context = context,
                settings = settings, noticeText = noticeText,
            )
        }
    }
}
