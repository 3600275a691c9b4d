/*
 * Gson-mapped relation holding a parent, a path, children and the tree as raw JSON.
 */
package com.cyroto.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class TeamRelation(
    @SerializedName("parent") val parent: TeamNode?,
    @SerializedName("path") val path: List<TeamNode> = emptyList(),
    @SerializedName("children") val children: List<TeamNode> = emptyList(),
    @SerializedName("tree") val tree: JsonElement? = null
) {
    /**
     * Parses tree anew on each call; a null or non-object tree gives null.
     */
    fun treeNode(): TeamNode? = tree.toTeamNodeOrNull()
}
