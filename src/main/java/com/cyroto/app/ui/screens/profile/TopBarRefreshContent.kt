/*
 * Refresh icon button for a top bar row that calls refreshAll on click. Reading the three
 * MutableState flags during composition makes the button recompose and re-enable as they change.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class TopBarRefreshContent(
    private val refreshAll: () -> Unit,
    private val isLoading: MutableState<Boolean>,
    private val isLoadingTeams: MutableState<Boolean>,
    private val isSubmittingTeam: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        scope: RowScope,
    ) {
        IconButton(
            onClick = refreshAll,
            enabled = !(isLoading.value || isLoadingTeams.value || isSubmittingTeam.value),
        ) {
            Icon(Icons.Outlined.Refresh, contentDescription = "刷新")
        }
    }
}
