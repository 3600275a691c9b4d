package com.cyroto.app.data.model

/**
 * 困难申请；属性名即 JSON 键名，createtime 为秒。
 */
data class PovertyApplication(
    val id: Int,
    val name: String,
    val mobile: String,
    val address: String,
    val reason: String,
    val status: String,
    val createtime: Long
)
