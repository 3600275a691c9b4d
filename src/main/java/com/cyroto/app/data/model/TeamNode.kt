/*
 * Gson-mapped team node that nests through children, which defaults to empty. toTeamNodeOrNull
 * builds this same shape by hand from raw JSON.
 */
package com.cyroto.app.data.model

import com.google.gson.annotations.SerializedName

data class TeamNode(
    @SerializedName("id") val id: Int,
    @SerializedName("pid") val pid: Int,
    @SerializedName("name") val name: String,
    @SerializedName("status") val status: String,
    @SerializedName("weigh") val weigh: Int,
    @SerializedName("createtime") val createtime: Long,
    @SerializedName("updatetime") val updatetime: Long,
    @SerializedName("children") val children: List<TeamNode> = emptyList()
)
