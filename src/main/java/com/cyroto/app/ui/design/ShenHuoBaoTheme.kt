package com.cyroto.app.ui.design

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 应用主题：配色取自 DesignTokens，背景为页面底色。
 */
@Composable
fun ShenHuoBaoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = DesignTokens.Color.primary,
            onPrimary = Color.White,
            secondary = DesignTokens.Color.accent,
            onSecondary = Color.White,
            error = DesignTokens.Color.statusError,
            background = DesignTokens.Color.pageBackground,
            onBackground = DesignTokens.Color.textPrimary,
            surface = DesignTokens.Color.cardBackground,
            onSurface = DesignTokens.Color.textPrimary
        ),
        content = content
    )
}
