/*
 * Shows a back bar over a full-size WebView that loads the address produced by
 * NetworkUtils.resolveUrl.
 */
package com.cyroto.app.ui.screens.settings

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.utils.NetworkUtils

/**
 * 隐私政策 / 用户协议页面，url 为 ApiConfig.Agreement 的地址，在 WebView 中打开（页内链接不跳出应用）。
 */
@Composable
fun AgreementScreen(title: String, url: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        TopAppBarWithBack(title = title, onBack = onBack)
        // The factory runs only when the view is created and there is no update block, so a later
        // change to url does not reload the page.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    webViewClient = WebViewClient()
                    loadUrl(NetworkUtils.resolveUrl(url))
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
