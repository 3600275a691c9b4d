/*
 * Text-field callback that keeps at most four digits, so "5x00ml" becomes "500".
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.runtime.MutableState

internal class Cup3TextLambda(
    private val cup3Text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        cup3Text.value = value.filter { it.isDigit() }.take(4)
    }
}
