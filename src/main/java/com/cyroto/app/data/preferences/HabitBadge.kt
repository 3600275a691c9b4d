/*
 * Immutable value holding a badge's key, title and achieved flag.
 */
package com.cyroto.app.data.preferences

data class HabitBadge(
    val key: String,
    val title: String,
    val achieved: Boolean
)
