/*
 * Holds one shared composable lambda, built once inside an object, that draws a white close icon
 * at 32 dp with an accessibility content description.
 */
package com.cyroto.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsVideoPlayer {
    internal val closeIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Close, "关闭", Modifier.size(32.dp), tint = Color.White)
    }
}
