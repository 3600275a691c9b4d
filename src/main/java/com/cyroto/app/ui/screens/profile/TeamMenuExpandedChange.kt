/*
 * Callable that copies the expanded flag it receives, true or false, into the shared team menu
 * state.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.runtime.MutableState

private class TeamMenuExpandedChange(
    private val teamMenuExpanded: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        teamMenuExpanded.value = expanded
    }
}
