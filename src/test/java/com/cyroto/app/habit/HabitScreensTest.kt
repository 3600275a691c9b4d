/*
 * Drives the habit features through MainActivity's own screens and uses HabitCenterStore directly
 * to plant state, such as a bed-ready time, and to check what the screens saved. The tests cover
 * recording water and sleep on the home tab, saving the three water settings cards as the store
 * clamps them, saving sleep times, and the habit center's progress, weekly goal and navigation.
 * The helpers find nodes by text, by index among equal texts, or, for the gear buttons, as
 * clickable nodes without text.
 */
package com.cyroto.app.habit

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.cyroto.app.MainActivity
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitDayRecord
import com.cyroto.app.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The habit jobs, each driven from the app's own screens, starting on route main.
 * Tall enough for every card; 320dp wide because under Robolectric a default-width dialog holding a
 * text field (SleepSummaryDialog) never gets idle at 360dp or wider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h2400dp")
class HabitScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use reads the rule's current activity as the context.
     */
    private val ctx get() = rule.activity

    /**
     * index picks among several nodes with the same text, such as the three 保存 buttons of the
     * water settings.
     */
    private fun click(text: String, index: Int = 0) {
        rule.onAllNodesWithText(text)[index].performClick()
        rule.waitForIdle()
    }

    private fun type(label: String, value: String) {
        rule.onNodeWithText(label).performTextReplacement(value)
        rule.waitForIdle()
    }

    /**
     * Counts substring matches exactly, so a count of 0 checks that a text is gone.
     */
    private fun shows(text: String, count: Int = 1) =
        rule.onAllNodesWithText(text, substring = true).assertCountEquals(count)

    /** The ⚙ buttons carry no text: 0 is on the water card, 1 on the sleep card. */
    private fun gear(index: Int) = rule.onAllNodes(
        hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config }
    )[index].performClick().also { rule.waitForIdle() }

    /**
     * Back goes through the activity's dispatcher on the UI thread, as a system back press would.
     */
    private fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    @Test
    fun homeTabRecordsWaterSleepAndSummary() {
        // A fresh store shows score 0, the full 2000ml still to drink and this sleep message.
        shows("今日健康分 0")
        shows("距离饮水目标还差 2000ml，今晚 23:00 前")
        shows("连续 2 天睡眠未达标")
        click("300ml")
        shows("今日已饮水 300ml / 目标 2000ml")
        shows("饮水 +300ml")
        // 300 of 2000 ml gives a progress of 0.15.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.15f, 0f..1f))).assertExists()

        click("开始睡前流程")
        shows("进入睡前准备")
        click("已上床")
        shows("准备入睡")
        // Bed-ready 7 h 45 min before the wake-up: inferred as 7.8 h.
        HabitCenterStore.updateRecord(ctx) { it.copy(bedReadyAt = System.currentTimeMillis() - 465 * 60_000L) }
        click("已起床")
        shows("完成起床记录")
        shows("当前：达标")
        shows("今日健康分 58")
        // The hint's remainder is 2000 - 300 = 1700 ml.
        shows("睡眠表现不错，今天重点补足饮水，距离目标还差 1700ml。")

        click("记录睡眠")
        // The sleep dialog opens filled with the inferred 7.8.
        rule.onNode(hasSetTextAction() and hasText("7.8")).assertExists()
        type("睡眠时长（小时）", "0")
        click("保存")
        // 0 h is refused and the dialog stays open with this message.
        shows("请输入有效的睡眠时长")
        type("睡眠时长（小时）", "6.2")
        type("备注", "晚睡")
        click("保存")
        shows("请输入有效的睡眠时长", 0)
        val record = HabitCenterStore.getRecord(ctx)
        // Quality stays 3 because the test never changes it.
        assertEquals(listOf(6.2, 3, "晚睡"), listOf(record.sleepDurationHours, record.sleepQuality, record.sleepNote))
        shows("当前：偏少")
        shows("连续 2 天睡眠未达标")
    }

    @Test
    fun waterSettingsCardsSaveAsTheStoreClamps() {
        gear(0)
        // A goal of 9000, a cup of 50, a blank cup and a cup of 1500 are typed; what is saved is
        // what the store's rules turn them into.
        type("每日目标", "9000")
        type("杯量 1", "50")
        type("杯量 2", "")
        type("杯量 3", "1500")
        click("保存", 0)
        shows("饮水设置已保存")
        var s = HabitCenterStore.getSettings(ctx)
        assertEquals(5000, s.waterGoalMl)
        assertEquals(listOf(100, 1200, 200), s.cupPresetMl)

        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // Morning 65 plus afternoon 60 exceeds the total, so afternoon is cut to 25 and evening
        // keeps 10: 65 + 25 + 10 = 100.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(65f) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(60f) }
        click("保存", 1)
        shows("自动补点比例已保存")
        s = HabitCenterStore.getSettings(ctx)
        assertEquals(listOf(65, 25, 10), listOf(s.morningRatio, s.afternoonRatio, s.eveningRatio))

        // The switch is saved as soon as it is toggled, without pressing 保存.
        rule.onNode(isToggleable()).performClick()
        assertFalse(HabitCenterStore.getSettings(ctx).reduceReminderAfterNinePm)
        // The reminder field holding 90 gets 5, which is saved as 20.
        rule.onNode(hasSetTextAction() and hasText("90")).performTextReplacement("5")
        click("保存", 2)
        shows("提醒规则已保存")
        assertEquals(20, HabitCenterStore.getSettings(ctx).waterReminderMinutes)
    }

    @Test
    fun sleepSettingsStoreTypedTimesAndKeepRefusedOnes() {
        gear(1)
        type("入睡时间", "22:30")
        // 25:00 is refused, so the wake time keeps its earlier 07:00 (420) while the bedtime
        // becomes 22 * 60 + 30 = 1350.
        type("起床时间", "25:00")
        click("保存睡眠设置")
        shows("睡眠设置已保存")
        val s = HabitCenterStore.getSettings(ctx)
        assertEquals(listOf(22 * 60 + 30, 7 * 60), listOf(s.sleepBedtimeMinute, s.sleepWakeMinute))
        back()
        // Back on the home tab the hint uses the new bedtime.
        shows("今晚 22:30 前入睡")
    }

    @Test
    fun habitCenterShowsProgressSavesGoalsAndNavigates() {
        (0..2).forEach { d ->
            HabitCenterStore.setRecord(ctx, HabitDayRecord(dayKey(d), waterMl = 2000, sleepDurationHours = if (d < 2) 8.0 else null))
        }
        click("我的")
        click("习惯中心")
        shows("健康分 100，饮水 100% ，睡眠 达标")
        rule.onNodeWithText("3 天").assertExists()
        rule.onNodeWithText("2 天").assertExists()
        // The trend labels today's date as MM/dd: yyyy-MM-dd without its year, dashes turned into
        // slashes.
        rule.onNodeWithText(dayKey(0).substring(5).replace('-', '/')).assertExists()
        shows("已达成")
        shows("先保证白天分段饮水")
        // Three water days against a weekly goal of 5.
        shows("3/5")

        // 9 is saved as 7, and the progress becomes 3/7.
        type("饮水每周目标", "9")
        click("保存目标")
        shows("每周目标已更新。")
        shows("3/7")
        assertEquals(7, HabitCenterStore.getSettings(ctx).weeklyWaterGoalDays)
        click("知道了")
        shows("每周目标已更新。", 0)

        click("我的")
        // Signed out, 我的 shows the login.
        shows("账号登录")
        back()
        // Stored user info with a token counts as signed in, so 我的 now opens without the login and
        // the habit center's heading is no longer shown.
        UserManager.saveUserInfo(ctx, "1", "u", "n", "m", "e", "", "t")
        click("我的")
        shows("连续达标与 7 天趋势", 0)
        shows("账号登录", 0)
        back()
        click("首页")
        shows("今日健康分")
    }
}
