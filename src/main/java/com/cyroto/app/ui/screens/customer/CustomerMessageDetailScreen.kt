package com.cyroto.app.ui.screens.customer

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.cyroto.app.ui.components.TopAppBarWithBack

/**
 * 留言详情：messageJson 为路由里的 CustomerMessage JSON。
 */
@Composable
fun CustomerMessageDetailScreen(messageJson: String, onBackClick: () -> Unit) {
    Column {
        TopAppBarWithBack(title = "留言详情", onBack = onBackClick)
    }
}
