/*
 * Slider callback that rounds the value, keeps it within 10 to 70, then caps it at 90 minus the
 * rounded afternoon share; 55.6 with afternoon at 40 gives 50.
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.runtime.MutableFloatState
import kotlin.math.roundToInt

internal class MorningRatioLambda(
    private val afternoonRatio: MutableFloatState,
    private val morningRatio: MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        morningRatio.floatValue = value.roundToInt().coerceIn(10, 70).coerceAtMost(
            90 - afternoonRatio.floatValue.roundToInt(),
        ).toFloat()
    }
}
