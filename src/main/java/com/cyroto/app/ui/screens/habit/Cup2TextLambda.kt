/*
 * Text-field callback that keeps at most four digits, so "1a2345" becomes "1234".
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.runtime.MutableState

internal class Cup2TextLambda(
    private val cup2Text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        cup2Text.value = value.filter { it.isDigit() }.take(4)
    }
}
