/*
 * Checks HabitCenterStore's rules directly, with the application context under Robolectric: how
 * settings are normalised, how streaks, weekly progress, badges and score come out of day records,
 * the order of the linked hint, when a wake-up infers sleep hours, how minute text is parsed and
 * formatted, and how records, logs and fields are trimmed. Most dashboard checks use a fixed now
 * at 22:00 local time, and put writes a whole day record keyed by dayKey, which HabitScreensTest
 * also uses.
 */
package com.cyroto.app.habit

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitDayRecord
import com.cyroto.app.data.preferences.HabitSettings
import com.cyroto.app.data.preferences.HabitWeeklyProgress
import com.cyroto.app.data.preferences.WaterLogEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The store's local "yyyy-MM-dd" key of the day [daysAgo] days before [now]. */
fun dayKey(daysAgo: Int, now: Long = System.currentTimeMillis()): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
        Calendar.getInstance().apply { timeInMillis = now; add(Calendar.DAY_OF_YEAR, -daysAgo) }.time
    )

/** HabitCenterStore's rules that the habit screens rest on. */
@RunWith(RobolectricTestRunner::class)
class HabitStoreRulesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    // A fixed evening at 22:00, so hints that speak of 21:00 and 今晚 have a known time to work
    // from.
    private val now = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 10, 22, 0, 0) }.timeInMillis

    // Each call writes a fresh record for that day, so put(1) with no edit empties yesterday
    // again.
    private fun put(daysAgo: Int, edit: (HabitDayRecord) -> HabitDayRecord = { it }) =
        HabitCenterStore.setRecord(ctx, edit(HabitDayRecord(dayKey(daysAgo, now))))

    private fun dashboard() = HabitCenterStore.loadDashboard(ctx, now)

    // Returns what updateSettings saved after normalising, not the settings passed in.
    private fun normalized(settings: HabitSettings) = HabitCenterStore.updateSettings(ctx) { settings }

    @Test
    fun normalizeSettingsPresetsRatiosAndChecklist() {
        // A duplicate 300 and an oversized 1500 come back as 300, 200, 500.
        assertEquals(listOf(300, 200, 500), normalized(HabitSettings(cupPresetMl = listOf(300, 300, 1500))).cupPresetMl)
        assertEquals(listOf(50, 100, 400), normalized(HabitSettings(cupPresetMl = listOf(600, 100, 400, 50, 20))).cupPresetMl)
        // An empty preset list falls back to 200, 300, 500.
        assertEquals(listOf(200, 300, 500), normalized(HabitSettings(cupPresetMl = emptyList())).cupPresetMl)
        // 70 + 70 leaves no room, so afternoon is cut to 20 and evening keeps 10.
        normalized(HabitSettings(morningRatio = 70, afternoonRatio = 70)).run {
            assertEquals(listOf(70, 20, 10), listOf(morningRatio, afternoonRatio, eveningRatio))
        }
        // Ratios below 10 are raised to 10 and evening takes the rest: 100 - 10 - 10 = 80.
        normalized(HabitSettings(morningRatio = 0, afternoonRatio = 5)).run {
            assertEquals(listOf(10, 10, 80), listOf(morningRatio, afternoonRatio, eveningRatio))
        }
        val items = listOf(" 读书 ", "读书", "", "a", "b", "c", "d")
        // Items are trimmed, and blanks and duplicates dropped.
        assertEquals(listOf("读书", "a", "b", "c", "d"), normalized(HabitSettings(sleepChecklistItems = items)).sleepChecklistItems)
        // A list with nothing but blanks falls back to the default checklist.
        assertEquals(HabitSettings().sleepChecklistItems, normalized(HabitSettings(sleepChecklistItems = listOf(" "))).sleepChecklistItems)
        HabitCenterStore.saveSettings(ctx, HabitSettings(waterGoalMl = 100, weeklyGraceDays = 9))
        // saveSettings normalises too: a goal of 100 is saved as 800 and 9 grace days as 3.
        HabitCenterStore.getSettings(ctx).run { assertEquals(listOf(800, 3), listOf(waterGoalMl, weeklyGraceDays)) }
    }

    @Test
    fun streaksAndWeeklyProgressWithGraceDays() {
        (0..2).forEach { d -> put(d) { it.copy(waterMl = 2000, sleepDurationHours = if (d == 0) 6.8 else 8.0) } }
        // Day 3 uses grace for both habits, and day 4 meets water only.
        put(3) { it.copy(useGraceForWater = true, useGraceForSleep = true) }
        put(4) { it.copy(waterMl = 2000) }
        val d = dashboard()
        // Grace counts for the week but not for a streak; today's 6.8 h reads 达标 yet ends the sleep streak.
        assertEquals(3, d.waterStreakDays)
        assertEquals(0, d.sleepStreakDays)
        assertEquals("达标", d.sleepStatusText)
        assertEquals(HabitWeeklyProgress(5, 3, 5, 5, usedGraceDays = 2, graceLeftDays = 0), d.weeklyProgress)
        assertEquals(listOf("water_3"), d.badges.filter { it.achieved }.map { it.key })
        assertEquals(90, d.healthScore)
        // The trend runs from 6 days ago to today.
        assertEquals(listOf(dayKey(6, now), dayKey(0, now)), listOf(d.trend7Days.first().dateKey, d.trend7Days.last().dateKey))
    }

    @Test
    fun linkedHintFollowsItsOrder() {
        // 21:30 on the fixed evening.
        val at2130 = now - 30 * 60_000L
        put(1) { it.copy(sleepDurationHours = 5.0) }
        // Two 300ml entries after 21:00 put this hint first.
        put(0) { it.copy(waterMl = 600, waterLogs = listOf(WaterLogEntry(at2130, 300), WaterLogEntry(at2130 + 1, 300))) }
        assertTrue(dashboard().linkedHint.startsWith("21:00 后已饮水 600ml"))
        // Without late logs, last night's 5.0 h leads.
        put(0) { it.copy(waterMl = 600) }
        assertTrue(dashboard().linkedHint.startsWith("昨晚睡眠不足（5.0h）"))
        // With yesterday emptied, the streak hint leads.
        put(1)
        assertTrue(dashboard().linkedHint.startsWith("连续 2 天睡眠未达标，今晚建议在 23:00 前"))
        put(0) { it.copy(waterMl = 600, sleepDurationHours = 8.0) }
        // Good sleep and 600ml leave 2000 - 600 = 1400 ml in the hint.
        assertEquals("睡眠表现不错，今天重点补足饮水，距离目标还差 1400ml。", dashboard().linkedHint)
        put(0) { it.copy(waterMl = 1200, sleepDurationHours = 8.0) }
        assertTrue(dashboard().linkedHint.startsWith("先保证白天分段饮水"))
    }

    @Test
    fun wakeUpKeepsHoursWhenNoneCanBeInferred() {
        // A manual 6.0 h is kept in each case where no duration can be inferred.
        HabitCenterStore.saveSleepSummaryToday(ctx, 6.0, 3, "")
        assertEquals(6.0, HabitCenterStore.markWakeUp(ctx).sleepDurationHours) // no bed-ready yet
        val t = System.currentTimeMillis()
        HabitCenterStore.updateRecord(ctx) { it.copy(bedReadyAt = t - 19 * 3_600_000L) } // over 18 h
        assertEquals(6.0, HabitCenterStore.markWakeUp(ctx).sleepDurationHours)
        HabitCenterStore.updateRecord(ctx) { it.copy(bedReadyAt = t + 60_000L) } // after the wake-up
        assertEquals(6.0, HabitCenterStore.markWakeUp(ctx).sleepDurationHours)
    }

    @Test
    fun wakeUpAfterMidnightUsesLastNightsBedReady() {
        val t = System.currentTimeMillis()
        // The bed-ready time sits on yesterday's record, 8 h back, and the wake-up finds it there.
        HabitCenterStore.setRecord(ctx, HabitDayRecord(dayKey(1, t), bedReadyAt = t - 8 * 3_600_000L))
        assertEquals(8.0, HabitCenterStore.markWakeUp(ctx).sleepDurationHours)
    }

    @Test
    fun minuteTextParsingAndFormatting() {
        // Hours and minutes are split on a colon and trimmed: 7:5 gives 7 * 60 + 5 = 425, 23:30
        // gives 1410; 24:00, 12:60, a dot, a three-digit hour and empty text all give the fallback
        // -1.
        val parsed = listOf("7:5", " 23:30 ", "0:00", "24:00", "12:60", "7.30", "123:4", "")
            .map { HabitCenterStore.parseMinuteText(it, -1) }
        assertEquals(listOf(425, 1410, 0, -1, -1, -1, -1, -1), parsed)
        // Out-of-range minutes are clamped: -5 gives 00:00, 1500 gives 23:59.
        assertEquals(listOf("00:00", "07:05", "23:59"), listOf(-5, 425, 1500).map(HabitCenterStore::formatMinute))
    }

    @Test
    fun recordTrimming() {
        (0..91).forEach { d -> put(d) { it.copy(waterMl = 1) } }
        assertEquals(listOf(1, 0), listOf(89, 90).map { HabitCenterStore.getRecord(ctx, dayKey(it, now)).waterMl })

        HabitCenterStore.addWater(ctx, 0)
        var r = HabitCenterStore.addWater(ctx, 2500) // counted, but its log entry is dropped
        assertEquals(2501, r.waterMl)
        assertEquals(listOf(1), r.waterLogs.map { it.amountMl })
        // After 100 more 200ml adds the total stops at 15000 and the log at 80 entries.
        repeat(100) { r = HabitCenterStore.addWater(ctx, 200) }
        assertEquals(listOf(15000, 80), listOf(r.waterMl, r.waterLogs.size))

        // 30 h is cut to 24, quality 9 to 5, and the note is trimmed and cut to 120 characters.
        r = HabitCenterStore.saveSleepSummaryToday(ctx, 30.0, 9, " " + "x".repeat(130))
        assertEquals(listOf(24.0, 5, 120), listOf(r.sleepDurationHours, r.sleepQuality, r.sleepNote.length))
        HabitCenterStore.toggleRoutineItemToday(ctx, "洗漱", true)
        HabitCenterStore.toggleRoutineItemToday(ctx, "拉伸", true)
        // Marking 洗漱 done again keeps a single copy, and the items come back sorted.
        r = HabitCenterStore.toggleRoutineItemToday(ctx, "洗漱", true)
        assertEquals(listOf("拉伸", "洗漱").sorted(), r.routineDoneItems)
    }
}
