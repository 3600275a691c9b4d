/*
 * Stores each edited note cut to its first 120 characters, and keeps shorter input unchanged.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableState

class SleepNoteLimit(private val noteText: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        noteText.value = value.take(120)
    }
}
