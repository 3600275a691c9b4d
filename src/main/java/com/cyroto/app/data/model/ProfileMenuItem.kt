package com.cyroto.app.data.model

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 菜单行：标题、副标题、图标和点击动作。
 */
data class ProfileMenuItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
