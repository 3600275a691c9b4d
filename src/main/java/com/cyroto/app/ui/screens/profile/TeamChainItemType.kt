package com.cyroto.app.ui.screens.profile

internal class TeamChainItemType(
    private val items: List<TeamChainDisplayItem>,
) : (Int) -> Any? {
    /**
     * Returns null for every row, so all rows share one content type.
     */
    override fun invoke(index: Int): Any? {
        // The item is still looked up, so an index out of range fails here too
        items[index]
        return null
    }
}
