/*
 * Draws one tappable settings row: a tinted 24dp icon, a title with an optional subtitle, and a
 * trailing arrow, with the text column taking all the width between the icon and the arrow.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyroto.app.ui.design.DesignTokens

/**
 * 设置菜单行：图标、标题、副标题（为空时不显示）和右侧箭头；整行可点击。
 * 16dp padding + 24dp icon + 16dp gap put the text at 56dp, where SettingsScreen starts its dividers.
 */
@Composable
fun SettingsMenuItem(
    title: String,
    subtitle: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title doubles as the icon's accessibility label; the arrow below has none, so screen
        // readers skip it.
        Icon(icon, contentDescription = title, modifier = Modifier.size(24.dp), tint = DesignTokens.Color.primary)
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text all the width left after both icons, which keeps the arrow at
        // the end edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = DesignTokens.Color.textPrimary, fontSize = 16.sp)
            // An empty subtitle omits the second line, so the row becomes shorter.
            if (subtitle.isNotEmpty()) {
                Text(subtitle, color = DesignTokens.Color.textTertiary, fontSize = 13.sp)
            }
        }
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = DesignTokens.Color.textTertiary
        )
    }
}
