/*
 * Lists the two habit kinds that a HabitTimelineEvent's type can take.
 */
package com.cyroto.app.data.preferences

enum class HabitTimelineType {
    WATER,
    SLEEP,
}
