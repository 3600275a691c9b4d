package com.cyroto.app.ui.screens.poverty

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.cyroto.app.ui.components.TopAppBarWithBack

/**
 * 我的申请列表。
 */
@Composable
fun PovertyApplicationListScreen(onBackClick: () -> Unit) {
    Column {
        TopAppBarWithBack(title = "我的申请", onBack = onBackClick)
    }
}
