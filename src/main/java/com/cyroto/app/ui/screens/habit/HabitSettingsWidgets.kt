/*
 * Stateless building blocks for the habit settings screens: a padded white card, a one-line
 * numeric field with a unit suffix, and a percentage slider row. Each takes its current value and
 * reports changes through a callback, so the caller owns the state and any filtering or clamping
 * of input.
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyroto.app.ui.design.DesignTokens
import kotlin.math.roundToInt

/** White settings card with the given corner radius; the content is padded inside it. */
@Composable
fun CenterCard(cornerRadius: Dp, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(cornerRadius),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card),
    ) {
        // The full-width Box applies cardPadding inside the card before drawing the content.
        Box(modifier = Modifier.fillMaxWidth().padding(DesignTokens.Spacing.cardPadding)) { content() }
    }
}

/** One-line number field with a unit suffix; filtering is left to onValueChange. */
@Composable
fun CupNumberInput(label: String, value: String, suffix: String, onValueChange: (String) -> Unit) {
    // KeyboardType.Number only chooses the keyboard and does not stop pasted non-digit text, so
    // callers must filter in onValueChange.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        suffix = { Text(suffix) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        shape = RoundedCornerShape(10.dp),
    )
}

/** Labeled ratio slider over 10..70 percent; the shown number is rounded. */
@Composable
fun SliderRow(label: String, value: Float, onValueChange: (Float) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = DesignTokens.Color.textSecondary)
            // The label rounds the current value, so 33.6 shows as "34%", while the callback still
            // gets the unrounded float.
            Text("${value.roundToInt()}%", color = DesignTokens.Color.textPrimary)
        }
        Slider(value = value, onValueChange = onValueChange, valueRange = 10f..70f)
    }
}
