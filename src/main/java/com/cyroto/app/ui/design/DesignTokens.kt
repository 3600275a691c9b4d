package com.cyroto.app.ui.design

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * 设计规范：颜色、间距、圆角、阴影与文字样式，页面只从这里取值。
 */
object DesignTokens {

    object Color {
        val primary = ComposeColor(0xFF2E7D32)
        val accent = ComposeColor(0xFF3F51B5)
        val brandRed = ComposeColor(0xFFD32F2F)
        val gradientStart = ComposeColor(0xFF43A047)
        val gradientEnd = ComposeColor(0xFF1E88E5)
        val pageBackground = ComposeColor(0xFFF5F6F8)
        val cardBackground = ComposeColor(0xFFFFFFFF)
        val divider = ComposeColor(0xFFE6E8EB)
        val textPrimary = ComposeColor(0xFF222222)
        val textSecondary = ComposeColor(0xFF666666)
        val textTertiary = ComposeColor(0xFF999999)
        val statusError = ComposeColor(0xFFD32F2F)
        val statusInfo = ComposeColor(0xFF1565C0)
        val statusInfoContainer = ComposeColor(0xFFE3F2FD)
        val statusSuccess = ComposeColor(0xFF2E7D32)
        val statusSuccessContainer = ComposeColor(0xFFE8F5E9)
    }

    object Spacing {
        val pageHorizontal = 16.dp
        val cardPadding = 16.dp
    }

    object Radius {
        val card = 12.dp
        val container = 16.dp
    }

    object CornerRadius {
        val innerCard = 10.dp
        val smallButton = 8.dp
    }

    object Elevation {
        val card = 2.dp
    }

    val BodyLineHeight = 20.sp
    val CardTitleStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Color.textPrimary)
    val BodyStyle = TextStyle(fontSize = 14.sp, lineHeight = BodyLineHeight, color = Color.textSecondary)
}
