/*
 * Returns a lazy list item body that shows NoticeCard with the given text and dismiss callback.
 */
package com.cyroto.app.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The caller's dismiss callback is passed to the card unchanged.
 */
internal fun NoticeItem(
    noticeText: String,
    onDismissNotice: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    NoticeCard(
        text = noticeText,
        onDismiss = onDismissNotice,
    )
}
