package com.cyroto.app.ui.screens.customer

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.cyroto.app.ui.components.TopAppBarWithBack

/**
 * 客服留言表单。
 */
@Composable
fun CustomerServiceFormScreen(onBackClick: () -> Unit, onViewMessages: () -> Unit) {
    Column {
        TopAppBarWithBack(title = "在线客服", onBack = onBackClick)
    }
}
