package com.cyroto.app.data.model

/**
 * 注册请求体；属性名即 JSON 键名。
 */
data class RegisterRequest(
    val username: String,
    val password: String,
    val confirm_password: String
)
