/*
 * Weekly water and sleep day counts against their goals, with grace days used and left.
 */
package com.cyroto.app.data.preferences

data class HabitWeeklyProgress(
    val waterDoneDays: Int,
    val sleepDoneDays: Int,
    val waterGoalDays: Int,
    val sleepGoalDays: Int,
    val usedGraceDays: Int,
    val graceLeftDays: Int,
)
