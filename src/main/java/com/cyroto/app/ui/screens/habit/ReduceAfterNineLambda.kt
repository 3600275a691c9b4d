/*
 * Switch callback that writes the new checked value straight into the shared reduceAfterNine
 * state.
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.runtime.MutableState

internal class ReduceAfterNineLambda(
    private val reduceAfterNine: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        reduceAfterNine.value = value
    }
}
