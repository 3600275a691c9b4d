package com.cyroto.app.data.model

/**
 * article_list.php 返回的文章；属性名即 JSON 键名。
 */
data class Article(
    val id: Int,
    val title: String,
    val type: String,
    val cover_image: String?,
    val content: String
)
