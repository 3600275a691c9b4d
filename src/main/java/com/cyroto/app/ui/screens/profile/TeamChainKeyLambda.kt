/*
 * Turns a row index into a list key by passing the index and its item to the key function.
 */
package com.cyroto.app.ui.screens.profile

private class TeamChainKeyLambda(
    private val key: (Int, TeamChainDisplayItem) -> Any,
    private val items: List<TeamChainDisplayItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
