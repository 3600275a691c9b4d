package com.cyroto.app.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable

import com.cyroto.app.ui.components.TopAppBarWithBack

/**
 * 隐私政策 / 用户协议页面，url 为 ApiConfig.Agreement 的地址。
 */
@Composable
fun AgreementScreen(title: String, url: String, onBack: () -> Unit) {
    Column {
        TopAppBarWithBack(title = title, onBack = onBack)
    }
}
