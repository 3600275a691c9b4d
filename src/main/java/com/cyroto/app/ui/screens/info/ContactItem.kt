package com.cyroto.app.ui.screens.info

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** 联系人信息项 */
data class ContactItem(
    val icon: ImageVector,
    val title: String,
    val content: String,
    val subtitle: String = "",
    val iconColor: Color
)
