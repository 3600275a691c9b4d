/*
 * Renders HabitWaterSettingsList alone inside a LazyColumn, with state holders the test owns,
 * fills every field, moves the morning slider, flips the switch and saves. It then checks that the
 * store holds the clamped values, and that the settings and notice holders were updated to match.
 */
package com.cyroto.app.habit

import android.content.Context
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.ui.screens.habit.HabitWaterSettingsList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** HabitWaterSettingsList's card: every field it shows goes through its lambda class and is saved. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h2400dp")
class HabitWaterListTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun waterListSavesWhatItShows() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // Indexes 0 to 4 hold the goal, cups 1 to 3 and the reminder; the call below passes them
        // in the list's own parameter order.
        val texts = List(5) { mutableStateOf("") } // goal, cup 1..3, reminder
        val morning = mutableFloatStateOf(35f)
        val afternoon = mutableFloatStateOf(40f)
        val reduce = mutableStateOf(true)
        // Starts from the stored settings; after the save it must equal them.
        val settings = mutableStateOf(HabitCenterStore.getSettings(ctx))
        val notice = mutableStateOf<String?>(null)
        rule.setContent {
            LazyColumn {
                item {
                    // Arguments are positional: afternoon comes before morning, and the reminder
                    // before the cups.
                    HabitWaterSettingsList(
                        texts[0], afternoon, morning, texts[4], texts[1], texts[2], texts[3],
                        reduce, ctx, settings, notice,
                    )
                }
            }
        }
        // The saved values come out as 5000 for the goal, 350 for 3a50 with its letter dropped,
        // and 240 minutes for 3000.
        listOf("每日目标" to "9999", "杯量 1" to "250", "杯量 2" to "3a50", "杯量 3" to "450", "喝水间隔" to "3000")
            .forEach { (label, value) -> rule.onNodeWithText(label).performTextReplacement(value) }
        // The first slider is the morning one: 70 is held at 50 so that 50 + 40 + 10 = 100.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(70f) }
        rule.onNodeWithText("50%").assertExists() // morning capped so that evening keeps 10
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("保存").performClick()

        val s = HabitCenterStore.getSettings(ctx)
        assertEquals(
            listOf(5000, 50, 40, 10, 240),
            listOf(s.waterGoalMl, s.morningRatio, s.afternoonRatio, s.eveningRatio, s.waterReminderMinutes),
        )
        assertEquals(listOf(250, 350, 450), s.cupPresetMl)
        assertFalse(s.reduceReminderAfterNinePm)
        // Saving also writes the saved settings back into the holder.
        assertEquals(s, settings.value)
        assertEquals("饮水设置已保存", notice.value)
    }
}
