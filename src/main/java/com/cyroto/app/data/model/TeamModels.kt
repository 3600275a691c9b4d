/*
 * Converts loosely typed team JSON into TeamNode trees and flattens those trees into options.
 * toTeamNodeOrNull builds a TeamNode from a JsonElement, recursing into its children array. It
 * reads every field through readInt, readLong or readString, which give zero or an empty string
 * for absent, null or mistyped values rather than throwing. flattenTeamTree then walks the tree
 * depth-first, emitting each parent before its children and tagging each option with its depth.
 */
package com.cyroto.app.data.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Example: a root with two children yields the root at level 0, then each child at level 1, in
 * list order.
 */
fun flattenTeamTree(nodes: List<TeamNode>, level: Int = 0): List<TeamTreeOption> {
    if (nodes.isEmpty()) return emptyList()
    val result = mutableListOf<TeamTreeOption>()
    nodes.forEach { node ->
        result.add(
            TeamTreeOption(
                id = node.id,
                name = node.name.ifBlank { "未命名辖区" },
                level = level
            )
        )
        if (node.children.isNotEmpty()) {
            result.addAll(flattenTeamTree(node.children, level + 1))
        }
    }
    return result
}

fun JsonElement?.toTeamNodeOrNull(): TeamNode? {
    if (this == null) return null
    if (!isJsonObject) return null
    val obj = asJsonObject
    val childrenElement = obj.get("children")
    // A missing or non-array children value gives an empty list, and mapNotNull drops any
    // non-object elements inside it.
    val children = if (childrenElement?.isJsonArray == true) {
        childrenElement.asJsonArray.mapNotNull { it.toTeamNodeOrNull() }
    } else {
        emptyList()
    }

    return TeamNode(
        id = obj.readInt("id"),
        pid = obj.readInt("pid"),
        name = obj.readString("name"),
        status = obj.readString("status"),
        weigh = obj.readInt("weigh"),
        createtime = obj.readLong("createtime"),
        updatetime = obj.readLong("updatetime"),
        children = children
    )
}

private fun JsonObject.readInt(key: String): Int {
    val value = get(key) ?: return 0
    if (value.isJsonNull) return 0
    return runCatching { value.asInt }.getOrNull() ?: 0
}

private fun JsonObject.readLong(key: String): Long {
    val value = get(key) ?: return 0L
    if (value.isJsonNull) return 0L
    return runCatching { value.asLong }.getOrNull() ?: 0L
}

private fun JsonObject.readString(key: String): String {
    val value = get(key) ?: return ""
    if (value.isJsonNull) return ""
    return runCatching { value.asString }.getOrNull() ?: ""
}
