package com.cyroto.app.ui.screens.profile

/**
 * One row of the team chain list; level is the indent depth, 0 for a root.
 */
data class TeamChainDisplayItem(
    val name: String,
    val level: Int
)
