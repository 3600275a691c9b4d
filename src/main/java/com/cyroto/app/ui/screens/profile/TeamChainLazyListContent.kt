/*
 * Fills a lazy column with one row per display item, each drawn by TeamChainItemContent, with
 * every row given the null content type from TeamChainItemType.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.foundation.lazy.LazyListScope

private class TeamChainLazyListContent(
    private val displayItems: List<TeamChainDisplayItem>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // With key null, rows are keyed by their position.
        lazyColumn.items(
            count = displayItems.size,
            key = null,
            contentType = TeamChainItemType(items = displayItems),
            itemContent = { index -> TeamChainItemContent(items = displayItems, displayItems = displayItems).invoke(this, index) },
        )
    }
}
