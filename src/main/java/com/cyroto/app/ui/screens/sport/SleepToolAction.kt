/*
 * Reads an age from inputA, picks a recommended sleep range by age bracket, and passes that advice
 * text to saveTopicToolAndComplete along with the states and callbacks.
 */
package com.cyroto.app.ui.screens.sport

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SleepToolAction(
    private val inputA: MutableState<String>,
    private val errorText: MutableState<String>,
    private val context: Context,
    private val topic: String,
    private val onToolCompleted: () -> Unit,
    private val result: MutableState<String>,
    private val inputB: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val age = topicToolInputA(inputA).toIntOrNull()
        // Non-numeric, zero or negative ages set the error text and return before anything is
        // passed on.
        if (age == null || age <= 0) { setTopicToolError(errorText, "请输入有效年龄"); return }
        // Brackets are checked top-down and the first match wins, so age 10 skips the 5 bracket
        // and gets the 12 bracket's range; anything over 64 falls to else.
        val advice = when {
            age <= 5 -> "10-13小时"
            age <= 12 -> "9-12小时"
            age <= 17 -> "8-10小时"
            age <= 64 -> "7-9小时"
            else -> "7-8小时"
        }
        saveTopicToolAndComplete(context, topic, onToolCompleted, result, errorText, inputA, inputB, "建议睡眠时长：$advice")
    }
}
