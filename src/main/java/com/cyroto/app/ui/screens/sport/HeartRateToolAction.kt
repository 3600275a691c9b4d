/*
 * Reads an age from inputA, rejects missing, zero or negative values, and turns the age into a
 * rounded target heart-rate range that saveTopicToolAndComplete stores along with the topic.
 */
package com.cyroto.app.ui.screens.sport

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

/**
 * Handler that computes a target heart-rate range from age.
 */
internal class HeartRateToolAction(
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
        if (age == null || age <= 0) { setTopicToolError(errorText, "请输入有效年龄"); return }
        // The range is 60%-80% of the maximum rate 220 - age: age 30 gives 114-152.
        val maxRate = 220 - age
        // roundToInt rounds to the nearest whole beat: for age 21 the maximum is 199, so 119.4
        // becomes 119 and 159.2 becomes 159.
        val low = (maxRate * 0.6).roundToInt()
        val high = (maxRate * 0.8).roundToInt()
        saveTopicToolAndComplete(context, topic, onToolCompleted, result, errorText, inputA, inputB, "目标心率：$low-$high 次/分")
    }
}
