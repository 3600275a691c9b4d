/*
 * Stores one day's water and sleep tracking as an immutable data class; every field except date
 * has a default.
 */
package com.cyroto.app.data.preferences

/**
 * The nullable sleep fields default to null, which keeps an unrecorded value apart from zero.
 */
data class HabitDayRecord(
    val date: String,
    val waterMl: Int = 0,
    val waterLogs: List<WaterLogEntry> = emptyList(),
    val sleepDurationHours: Double? = null,
    val sleepQuality: Int? = null,
    val sleepNote: String = "",
    val sleepRoutineStartedAt: Long? = null,
    val bedReadyAt: Long? = null,
    val wakeUpAt: Long? = null,
    val routineDoneItems: List<String> = emptyList(),
    val useGraceForSleep: Boolean = false,
    val useGraceForWater: Boolean = false
)
