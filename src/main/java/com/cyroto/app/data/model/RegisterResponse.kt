package com.cyroto.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 注册/登录响应：data 里带 token 和 user_info。
 */
data class RegisterResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val userData: UserData?
) {
    fun isSuccess(): Boolean = code == 200
}

data class UserData(
    val token: String,
    val user_info: UserInfo?
)

data class UserInfo(
    val id: Int,
    val username: String,
    val nickname: String,
    val mobile: String,
    val email: String,
    val avatar: String?
)
