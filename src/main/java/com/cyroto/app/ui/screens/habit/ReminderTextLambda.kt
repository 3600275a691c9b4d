/*
 * Text-field callback for reminder minutes that keeps at most three digits, so "1a2345" becomes
 * "123".
 */
package com.cyroto.app.ui.screens.habit

import androidx.compose.runtime.MutableState

internal class ReminderTextLambda(
    private val reminderText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        reminderText.value = value.filter { it.isDigit() }.take(3)
    }
}
