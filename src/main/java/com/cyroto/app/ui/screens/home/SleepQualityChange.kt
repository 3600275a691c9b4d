/*
 * Writes each new quality value into the shared state as given; it becomes an Int only when
 * confirmed.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableFloatState

class SleepQualityChange(private val quality: MutableFloatState) : (Float) -> Unit {
    override fun invoke(value: Float) {
        quality.floatValue = value
    }
}
