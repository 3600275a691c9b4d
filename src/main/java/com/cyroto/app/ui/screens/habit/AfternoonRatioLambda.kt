/*
 * Slider callback that rounds the value, keeps it within 10 to 70, then caps it at 90 minus the
 * rounded morning share; 65.4 with morning at 40 gives 50.
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.runtime.MutableFloatState
import kotlin.math.roundToInt

internal class AfternoonRatioLambda(
    private val morningRatio: MutableFloatState,
    private val afternoonRatio: MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        afternoonRatio.floatValue = value.roundToInt().coerceIn(10, 70).coerceAtMost(
            90 - morningRatio.floatValue.roundToInt(),
        ).toFloat()
    }
}
