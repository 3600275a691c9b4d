package com.cyroto.app.data.model

/**
 * 客服留言；属性名即 JSON 键名，详情页由路由里的 JSON 还原。
 */
data class CustomerMessage(
    val id: Int,
    val content: String,
    val contact: String,
    val images: List<String> = emptyList(),
    val videos: List<String> = emptyList(),
    val status: String,
    val reply: String? = null,
    val createtime: Long
)
