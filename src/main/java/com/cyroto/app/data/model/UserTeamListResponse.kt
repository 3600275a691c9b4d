package com.cyroto.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * user_team_list.php 的响应；tree=1 时 list 为树形节点。
 */
data class UserTeamListResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: UserTeamListData?
)

data class UserTeamListData(
    @SerializedName("list") val list: List<TeamNode>?
)
