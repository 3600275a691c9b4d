package com.cyroto.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.cyroto.app.ui.design.DesignTokens

/**
 * 带返回按钮的顶栏；actions 默认为共享的空操作区。
 */
@Composable
fun TopAppBarWithBack(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsTopAppBarWithBack.noActions
) {
    TopAppBar(
        title = { Text(text = title, fontWeight = FontWeight.Medium, color = DesignTokens.Color.textPrimary) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = DesignTokens.Color.textPrimary)
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = DesignTokens.Color.cardBackground)
    )
}
