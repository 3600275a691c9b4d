/*
 * Gson-mapped response envelope: code, message, optional TeamData, and optional timestamp and
 * datetime.
 */
package com.cyroto.app.data.model

import com.google.gson.annotations.SerializedName

data class TeamResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: TeamData?,
    @SerializedName("timestamp") val timestamp: Long? = null,
    @SerializedName("datetime") val datetime: String? = null
)
