/*
 * Pairs a team id and name with its nesting depth for tree-style lists.
 */
package com.cyroto.app.data.model

data class TeamTreeOption(
    val id: Int,
    val name: String,
    val level: Int
) {
    /**
     * Level 2 yields eight spaces, a branch mark, then the name; level 0 gives the bare name.
     */
    fun displayName(): String {
        return buildString {
            repeat(level) {
                append("    ")
            }
            if (level > 0) {
                append("└─ ")
            }
            append(name)
        }
    }
}
