/*
 * Renders a contact screen made of a back-arrow top bar and a scrollable column of section cards.
 * ContactSection draws a caption and one card of rows, and ContactItemRow draws each clickable
 * row. A tap on a row calls the section's handler with the tapped item. The support-form handler
 * checks UserManager and then calls one of the caller's navigation lambdas. The second handler
 * copies the item's content to the clipboard and shows a success toast.
 */
package com.cyroto.app.ui.screens.info

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.utils.ToastUtils
import com.cyroto.app.utils.UserManager

@Composable
fun ContactUsScreen(onBackClick: () -> Unit = {}, onCustomerServiceClick: () -> Unit = {}, onNavigateToMobileLogin: () -> Unit = {}) {
    // These are read during composition because the click lambdas run later, outside composition,
    // where `.current` cannot be called.
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack(title = "联系我们", onBack = onBackClick)
        // `verticalScroll` comes before `padding`, so the 16dp padding sits inside the scrolling
        // content and scrolls with it.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(DesignTokens.Radius.card), colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.primary)) {}

            ContactSection(
                title = "在线客服",
                items = listOf(
                    ContactItem(Icons.Default.SupportAgent, "提交问题", "进入客服表单", "支持文字、图片和视频描述", DesignTokens.Color.accent),
                ),
                onItemClick = { item ->
                    // The customer form requires a signed-in user
                    if (UserManager.isLoggedIn(context)) {
                        // `isLoggedIn` is checked on every tap rather than once at composition, so
                        // each tap follows the login state at that moment.
                        onCustomerServiceClick()
                    } else {
                        onNavigateToMobileLogin()
                    }
                }
            )

            // The handler copies `item.content`, not the title, so that field must hold exactly
            // the text the user should paste.
            ContactSection(
                title = "其他方式",
                items = listOf(
                    ContactItem(Icons.Default.Email, "客服邮箱", "support@contact.example", "点击复制邮箱地址", DesignTokens.Color.primary),
                ),
                onItemClick = { item ->
                    clipboard.setText(AnnotatedString(item.content))
                    ToastUtils.showSuccessToast(context, "邮箱地址已复制")
                }
            )

        }
    }
}

/**
 * Every row in the section shares one handler, which receives the tapped item so it can tell rows
 * apart. An empty list still draws the caption and an empty card.
 */
@Composable
private fun ContactSection(
    title: String,
    items: List<ContactItem>,
    onItemClick: (ContactItem) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text(title, style = MaterialTheme.typography.labelLarge, color = DesignTokens.Color.textSecondary, modifier = Modifier.padding(start = 4.dp))
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(DesignTokens.Radius.card), colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground)) {
            Column {
                // A divider is drawn only while `index` is below `lastIndex`. With one item, 0 < 0
                // is false and no divider appears. With three items, dividers follow rows 0 and 1
                // only.
                items.forEachIndexed { index, item ->
                    ContactItemRow(item, onClick = { onItemClick(item) })
                    // Divider between rows, not after the last one
                    if (index < items.lastIndex) {
                        Spacer(Modifier.fillMaxWidth().height(1.dp).background(DesignTokens.Color.divider))
                    }
                }
            }
        }
    }
}

@Composable
private fun ContactItemRow(item: ContactItem, onClick: () -> Unit) {
    // `clickable` comes before `padding`, so the touch area and ripple cover the 14dp padding as
    // well as the content.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The badge background is the row's `iconColor` at 15% alpha. The same colour tints the
        // icon and the content text, so each row carries one accent.
        Box(Modifier.size(38.dp).background(item.iconColor.copy(alpha = 0.15f), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
            // The title doubles as the icon's content description for accessibility services.
            Icon(item.icon, item.title, modifier = Modifier.size(19.dp), tint = item.iconColor)
        }
        Spacer(Modifier.width(12.dp))
        // `weight(1f)` gives the text column all the width left after the 38dp badge and 12dp
        // spacer.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
            Text(item.title, style = MaterialTheme.typography.titleSmall, color = DesignTokens.Color.textPrimary, fontWeight = FontWeight.Medium)
            Text(item.content, style = MaterialTheme.typography.bodyMedium, color = item.iconColor, fontWeight = FontWeight.Medium)
            // The subtitle line is skipped when it is empty or whitespace only, so such rows are
            // shorter.
            if (item.subtitle.isNotBlank()) {
                Text(item.subtitle, style = MaterialTheme.typography.bodySmall, color = DesignTokens.Color.textSecondary)
            }
        }
    }
}
