/*
 * Checks the typed sleep hours. It either sets an error message or passes the hours, the
 * whole-number quality and the note to the confirm callback.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

class SleepConfirmAction(
    private val onConfirm: (Double, Int, String) -> Unit,
    private val hoursText: MutableState<String>,
    private val errorText: MutableState<String?>,
    private val quality: MutableFloatState,
    private val noteText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val hours = hoursText.value.toDoubleOrNull()
        // Empty or non-numeric text parses to null and is rejected too; "7.5" passes, while "0"
        // and "25" fail.
        if (hours == null || hours <= 0 || hours > 24) {
            errorText.value = "请输入 0~24 之间的睡眠时长"
            return
        }
        // toInt truncates toward zero, so a quality of 3.8 is sent as 3.
        onConfirm(hours, quality.floatValue.toInt(), noteText.value)
    }
}
