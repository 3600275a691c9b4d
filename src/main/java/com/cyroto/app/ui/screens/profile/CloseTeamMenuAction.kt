/*
 * Collapses the team menu by writing false into the shared expanded state it holds.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.runtime.MutableState

private class CloseTeamMenuAction(
    private val teamMenuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        teamMenuExpanded.value = false
    }
}
