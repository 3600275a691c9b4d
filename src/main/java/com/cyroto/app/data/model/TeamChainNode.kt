/*
 * Gson-mapped chain entry holding its id, a parent pid and a name.
 */
package com.cyroto.app.data.model

import com.google.gson.annotations.SerializedName

data class TeamChainNode(
    @SerializedName("id") val id: Int,
    @SerializedName("pid") val pid: Int,
    @SerializedName("name") val name: String
)
