package com.cyroto.app.data.model

/**
 * 详情页展示用的条目；imageRes 为封面图片地址。
 */
data class SportItem(
    val id: String,
    val name: String,
    val category: String,
    val imageRes: String?,
    val description: String
)
