/*
 * Immutable record of one water log, holding its timestamp and amountMl.
 */
package com.cyroto.app.data.preferences

data class WaterLogEntry(
    val timestamp: Long,
    val amountMl: Int,
)
