/*
 * Reads a weight from inputA and optional exercise minutes from inputB, computes a daily water
 * target in ml, and passes that text to saveTopicToolAndComplete with the states and callbacks.
 */
package com.cyroto.app.ui.screens.sport

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

internal class WaterToolAction(
    private val inputA: MutableState<String>,
    private val inputB: MutableState<String>,
    private val errorText: MutableState<String>,
    private val context: Context,
    private val topic: String,
    private val onToolCompleted: () -> Unit,
    private val result: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val weightKg = topicToolInputA(inputA).toDoubleOrNull()
        // Blank or unparsable exercise minutes count as zero instead of raising an error.
        val exerciseMinutes = topicToolInputB(inputB).toDoubleOrNull() ?: 0.0
        if (weightKg == null || weightKg <= 0.0) { setTopicToolError(errorText, "请输入有效体重"); return }
        // For 60 kg and 30 minutes, 60*30 + 30*10 = 2100, rounded to the nearest whole ml.
        val ml = (weightKg * 30 + exerciseMinutes * 10).roundToInt()
        saveTopicToolAndComplete(context, topic, onToolCompleted, result, errorText, inputA, inputB, "今日建议饮水：$ml ml")
    }
}
