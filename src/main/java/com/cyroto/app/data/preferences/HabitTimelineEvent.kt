/*
 * Immutable value for one timeline entry: timestamp, title, subtitle and its habit type.
 */
package com.cyroto.app.data.preferences

data class HabitTimelineEvent(
    val timestamp: Long,
    val title: String,
    val subtitle: String,
    val type: HabitTimelineType,
)
