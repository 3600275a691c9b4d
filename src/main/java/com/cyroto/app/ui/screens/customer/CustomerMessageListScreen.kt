package com.cyroto.app.ui.screens.customer

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.cyroto.app.data.model.CustomerMessage
import com.cyroto.app.ui.components.TopAppBarWithBack

/**
 * 我的留言列表。
 */
@Composable
fun CustomerMessageListScreen(onBackClick: () -> Unit, onMessageClick: (CustomerMessage) -> Unit) {
    Column {
        TopAppBarWithBack(title = "我的留言", onBack = onBackClick)
    }
}
