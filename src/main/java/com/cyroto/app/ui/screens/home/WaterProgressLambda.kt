/*
 * Turns a percent into a 0 to 1 progress fraction, clamping first: 130 gives 1.0.
 */
package com.cyroto.app.ui.screens.home

/** Water progress fraction. */
class WaterProgressLambda(private val waterPercent: Int) : () -> Float {
    override fun invoke(): Float = waterPercent.coerceIn(0, 100) / 100f
}
