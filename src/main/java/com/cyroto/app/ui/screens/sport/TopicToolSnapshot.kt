/*
 * Immutable holder for a topic tool's two input strings and its result string.
 */
package com.cyroto.app.ui.screens.sport

internal data class TopicToolSnapshot(
    val inputA: String,
    val inputB: String,
    val result: String
)
