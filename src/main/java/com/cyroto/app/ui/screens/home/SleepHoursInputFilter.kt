/*
 * Keeps only digits and dots from each edit, so "7.5h" becomes "7.5". Text like "1..2" survives
 * here but fails parsing at confirm.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableState

class SleepHoursInputFilter(private val hoursText: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        hoursText.value = value.filter { ch -> ch.isDigit() || ch == '.' }
    }
}
