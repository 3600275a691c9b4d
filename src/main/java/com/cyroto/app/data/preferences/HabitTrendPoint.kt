/*
 * Immutable snapshot, keyed by dateKey, of water, sleep and health figures, where only sleepHours
 * may be null.
 */
package com.cyroto.app.data.preferences

data class HabitTrendPoint(
    val dateKey: String,
    val shortLabel: String,
    val waterProgressPercent: Int,
    val sleepScore: Int,
    val healthScore: Int,
    val waterMl: Int,
    val sleepHours: Double?,
)
