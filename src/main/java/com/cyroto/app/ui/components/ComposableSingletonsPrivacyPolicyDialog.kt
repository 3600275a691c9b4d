/*
 * Holds one shared composable lambda that draws a white, medium-weight 16 sp label.
 */
package com.cyroto.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsPrivacyPolicyDialog {
    /**
     * The RowScope receiver lets this lambda fill slots whose content is declared as a RowScope
     * extension lambda.
     */
    internal val acceptText: @Composable RowScope.() -> Unit = @Composable {
        Text(
            "同意",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
