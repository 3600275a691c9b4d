/*
 * Adapts a MutableState into a string callback that hands each new value to setTopicToolInputA.
 */
package com.cyroto.app.ui.screens.sport

import androidx.compose.runtime.MutableState

internal class OneFieldInputAChange(
    private val inputA: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setTopicToolInputA(inputA, value)
    }
}
