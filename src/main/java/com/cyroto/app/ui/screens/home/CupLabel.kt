/*
 * Shows a cup preset as a label, so 250 renders as "+250ml".
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Cup label button. */
@Composable
fun RowScope.CupLabel(cup: Int) {
    Text("+${cup}ml")
}
