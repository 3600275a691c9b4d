/*
 * Renders one team chain list row: the name row for the index a lazy column passes in, then a thin
 * divider unless it is the final row. The scope argument goes unused.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyroto.app.ui.design.DesignTokens

internal class TeamChainItemContent(
    private val items: List<TeamChainDisplayItem>,
    private val displayItems: List<TeamChainDisplayItem>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Row content is read from items, while the divider check uses displayItems.
        TeamChainNameRow(item = items[index])
        // With three display items, lastIndex is 2, so rows 0 and 1 get dividers and row 2 does
        // not.
        if (index < displayItems.lastIndex) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 8.dp),
                thickness = 1.dp,
                color = DesignTokens.Color.divider,
            )
        }
    }
}
