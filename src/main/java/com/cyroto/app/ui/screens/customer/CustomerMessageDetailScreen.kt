/*
 * Shows one customer-service message that arrives as a route argument. decodeMessage turns the raw
 * argument into a CustomerMessage once for each argument value, and the screen lays out the
 * message, its attachments and the reply in DetailCard sections. The playing Uri is the only
 * mutable state: tapping a video row sets it, which draws VideoPlayer over the page, and both the
 * player's trailing callback and the system back button clear it. When decoding fails, a fixed
 * error line replaces every card.
 */
package com.cyroto.app.ui.screens.customer

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyroto.app.data.model.CustomerMessage
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.components.VideoPlayer
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.utils.NetworkUtils
import java.net.URLDecoder

/**
 * 留言详情：messageJson 为路由里的 CustomerMessage JSON。
 */
@Composable
fun CustomerMessageDetailScreen(messageJson: String, onBackClick: () -> Unit) {
    // Keyed on messageJson, so decoding and any URL decoding run again only when the argument
    // changes, not on every recomposition; null means the text could not be parsed.
    val message = remember(messageJson) { decodeMessage(messageJson) }
    // Non-null while a video is open; null hides the overlay.
    var playing by remember { mutableStateOf<Uri?>(null) }
    // Enabled only while a video plays, so the first back press closes the player and a later one
    // reaches normal navigation.
    BackHandler(enabled = playing != null) { playing = null }

    // The Box stacks its last child, the player overlay, above the page Column.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
            TopAppBarWithBack(title = "留言详情", onBack = onBackClick)
            if (message == null) {
                Text("留言内容无法读取", Modifier.padding(DesignTokens.Spacing.pageHorizontal), style = DesignTokens.BodyStyle)
                // Ends only the Column's content lambda, so the Box still reaches the overlay
                // step; with no message nothing can set playing, so no player appears.
                return@Column
            }
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(DesignTokens.Spacing.pageHorizontal),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                DetailCard {
                    MessageTimeAndStatus(message)
                    Text(message.content, style = DesignTokens.CardTitleStyle)
                    Text("联系方式：${message.contact}", style = DesignTokens.BodyStyle)
                }
                // The attachment card appears when at least one image or video exists; for
                // example, 0 images and 2 videos still show it, with two video rows.
                if (message.images.isNotEmpty() || message.videos.isNotEmpty()) {
                    DetailCard {
                        Text("附件", style = DesignTokens.CardTitleStyle)
                        // Each image is cropped into a full-width frame that is always 180dp high.
                        message.images.forEach { url ->
                            AsyncImage(
                                model = NetworkUtils.resolveUrl(url), contentDescription = "图片", contentScale = ContentScale.Crop,
                                modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(DesignTokens.CornerRadius.innerCard))
                            )
                        }
                        // Videos get no preview, only a tappable row numbered from 1, so index 0
                        // reads "视频 1"; a tap parses the resolved URL into a Uri and sets playing.
                        message.videos.forEachIndexed { index, url ->
                            Row(
                                Modifier.fillMaxWidth().clickable { playing = Uri.parse(NetworkUtils.resolveUrl(url)) },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Default.PlayCircle, null, tint = DesignTokens.Color.primary)
                                Text("  视频 ${index + 1}", style = DesignTokens.BodyStyle)
                            }
                        }
                    }
                }
                DetailCard {
                    Text("客服回复", style = DesignTokens.CardTitleStyle)
                    // Only a null reply shows the waiting text; an empty reply string is shown as
                    // it is.
                    Text(message.reply ?: "暂无回复，请耐心等待", style = DesignTokens.BodyStyle)
                }
            }
        }
        // Drawn after the page Column, so it sits on top; its callback sets playing back to null
        // to close.
        playing?.let { VideoPlayer(it) { playing = null } }
    }
}

/**
 * Shared card frame for the detail sections: full width, card radius and background, with the
 * content placed in a padded Column spaced 8dp, so callers can stack Texts directly.
 */
@Composable
private fun DetailCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        Modifier.fillMaxWidth(), shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground)
    ) {
        Column(Modifier.padding(DesignTokens.Spacing.cardPadding), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/**
 * 路由参数由 URLEncoder 编码（空格为 %20）：导航已解码时直接解析，未解码时先整体解码。
 */
private fun decodeMessage(raw: String): CustomerMessage? {
    // Text whose first non-whitespace character is "{" is taken as JSON as it stands; anything
    // else, such as a string starting with "%7B", is URL-decoded as a whole first, and a decode
    // failure on a malformed escape falls back to the raw text.
    val json = if (raw.trimStart().startsWith("{")) raw
    else runCatching { URLDecoder.decode(raw, "UTF-8") }.getOrDefault(raw)
    // Any Gson failure is turned into null, which the screen shows as the unreadable-message line.
    return runCatching { NetworkUtils.gson.fromJson(json, CustomerMessage::class.java) }.getOrNull()
}
