/*
 * Shows one article as a single scrolling column: a tappable back row, the title, the type, a
 * 160dp cover, the body text and a topic tool section built from the article's type or title.
 */
package com.cyroto.app.ui.screens.sport

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyroto.app.ui.design.DesignTokens

/**
 * 文章详情：返回行、标题、类型、封面（imageRes）、正文，下方是按文章主题（类型，类型为空时用标题）保存的小工具。
 * 系统返回键与返回行一样交给 onBack。
 */
@Composable
fun ArticleDetailScreen(
    articleTitle: String,
    articleType: String,
    imageRes: String?,
    content: String,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)
    // verticalScroll comes before padding, so the padding scrolls with the content instead of
    // staying fixed around it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DesignTokens.Color.pageBackground)
            .verticalScroll(rememberScrollState())
            .padding(DesignTokens.Spacing.pageHorizontal),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // clickable precedes the vertical padding, so the 8dp above and below the text also
        // respond to taps.
        Row(
            modifier = Modifier.clickable(onClick = onBack).padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = DesignTokens.Color.textPrimary)
            Text("返回", color = DesignTokens.Color.textPrimary, modifier = Modifier.padding(start = 4.dp))
        }
        Text(articleTitle, style = DesignTokens.CardTitleStyle)
        Text(articleType, style = DesignTokens.BodyStyle, color = DesignTokens.Color.textTertiary)
        // The type is also the cover's fallback, so a missing imageRes shows the type's first
        // character.
        ArticleCover(imageRes, articleType, Modifier.fillMaxWidth().height(160.dp))
        Text(content, style = DesignTokens.BodyStyle)
        // ifBlank also treats a whitespace-only type as missing, so a type of three spaces passes
        // the title instead.
        TopicToolSection(topic = articleType.ifBlank { articleTitle })
    }
}
