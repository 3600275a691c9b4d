/*
 * Records the picked team option as selected in shared state, then collapses the team menu.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.cyroto.app.data.model.TeamTreeOption

private class TeamOptionSelected(
    private val selectedTeamOption: MutableState<TeamTreeOption>,
    private val teamMenuExpanded: MutableState<Boolean>,
) : (TeamTreeOption) -> Unit {
    override fun invoke(item: TeamTreeOption) {
        selectedTeamOption.value = item
        // Both states change in one call, so choosing an option always closes the menu.
        teamMenuExpanded.value = false
    }
}
