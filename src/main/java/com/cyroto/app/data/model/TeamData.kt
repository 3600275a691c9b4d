/*
 * Gson-mapped team payload: chain entries, user and team ids, and an optional team and relation;
 * constructor defaults are empty, zero or null.
 */
package com.cyroto.app.data.model

import com.google.gson.annotations.SerializedName

data class TeamData(
    @SerializedName("team_chain") val teamChain: List<TeamChainNode> = emptyList(),
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("team_id") val teamId: Int = 0,
    @SerializedName("team") val team: TeamNode? = null,
    @SerializedName("relation") val relation: TeamRelation? = null
)
