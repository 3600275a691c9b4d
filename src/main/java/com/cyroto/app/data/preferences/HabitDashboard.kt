/*
 * Immutable snapshot that gathers, for one date key, the settings, day records, scores, streaks,
 * seven-day trend, timeline, weekly progress, badges and hint text.
 */
package com.cyroto.app.data.preferences

/**
 * yesterdayRecord is the only nullable field, so callers must handle its absence.
 */
data class HabitDashboard(
    val dateKey: String,
    val settings: HabitSettings,
    val todayRecord: HabitDayRecord,
    val yesterdayRecord: HabitDayRecord?,
    val waterPercent: Int,
    val sleepScore: Int,
    val healthScore: Int,
    val waterRemainingMl: Int,
    val sleepStatusText: String,
    val waterStreakDays: Int,
    val sleepStreakDays: Int,
    val trend7Days: List<HabitTrendPoint>,
    val timeline: List<HabitTimelineEvent>,
    val weeklyProgress: HabitWeeklyProgress,
    val badges: List<HabitBadge>,
    val linkedHint: String
)
