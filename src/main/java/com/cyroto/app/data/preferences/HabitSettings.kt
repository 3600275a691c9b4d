/*
 * Stores the water and sleep habit settings; the defaults make HabitSettings() a complete
 * configuration.
 */
package com.cyroto.app.data.preferences

/**
 * The default ratios 35, 40 and 25 sum to 100; the sleep times count minutes, so 23 * 60 gives
 * 1380.
 */
data class HabitSettings(
    val waterGoalMl: Int = 2000,
    val cupPresetMl: List<Int> = listOf(200, 300, 500),
    val morningRatio: Int = 35,
    val afternoonRatio: Int = 40,
    val eveningRatio: Int = 25,
    val waterReminderMinutes: Int = 90,
    val reduceReminderAfterNinePm: Boolean = true,
    val sleepBedtimeMinute: Int = 23 * 60,
    val sleepWakeMinute: Int = 7 * 60,
    val weekendFlexMinutes: Int = 30,
    val sleepChecklistItems: List<String> = listOf("放下手机", "洗漱", "拉伸"),
    val weeklyWaterGoalDays: Int = 5,
    val weeklySleepGoalDays: Int = 5,
    val weeklyGraceDays: Int = 1
)
