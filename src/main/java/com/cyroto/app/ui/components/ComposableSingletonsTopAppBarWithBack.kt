/*
 * Provides a shared, empty row-scoped lambda for action slots that should render nothing.
 */
package com.cyroto.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ComposableSingletonsTopAppBarWithBack {
    // Empty action slot content
    internal val noActions: @Composable RowScope.() -> Unit = @Composable {
    }
}
