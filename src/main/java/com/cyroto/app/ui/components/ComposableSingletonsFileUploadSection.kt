/*
 * Holds a single shared composable lambda, created once inside an object, that draws a white close
 * icon sized at 16 dp.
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

object ComposableSingletonsFileUploadSection {
    internal val removeIcon: @Composable () -> Unit = @Composable {
        // The string is the content description read by accessibility services, not visible text.
        Icon(Icons.Default.Close, "删除", Modifier.size(16.dp), tint = Color.White)
    }
}
