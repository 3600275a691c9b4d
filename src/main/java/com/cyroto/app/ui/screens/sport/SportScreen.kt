package com.cyroto.app.ui.screens.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyroto.app.data.model.Article
import com.cyroto.app.ui.design.DesignTokens

/**
 * 文章（首页第 2 个标签）；点击文章时交给 onSportClick。
 */
@Composable
fun SportScreen(onSportClick: (Article) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DesignTokens.Color.pageBackground)
            .padding(DesignTokens.Spacing.pageHorizontal)
    ) {
        Text("文章", style = DesignTokens.CardTitleStyle, modifier = Modifier.padding(vertical = 12.dp))
    }
}
