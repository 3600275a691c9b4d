package com.cyroto.app.ui.screens.sport

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

/**
 * Handler that computes BMI from height (cm) and weight (kg) and names its band.
 */
internal class BmiToolAction(
    private val inputA: MutableState<String>,
    private val inputB: MutableState<String>,
    private val errorText: MutableState<String>,
    private val context: Context,
    private val topic: String,
    private val onToolCompleted: () -> Unit,
    private val result: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val heightCm = topicToolInputA(inputA).toDoubleOrNull()
        val weightKg = topicToolInputB(inputB).toDoubleOrNull()
        if (heightCm == null || heightCm <= 0.0) { setTopicToolError(errorText, "请输入有效身高"); return }
        if (weightKg == null || weightKg <= 0.0) { setTopicToolError(errorText, "请输入有效体重"); return }
        // Rounded to one decimal before banding: 170 cm and 65 kg give 22.5, which is 正常.
        val heightM = heightCm / 100
        val bmi = (weightKg / (heightM * heightM) * 10).roundToInt() / 10.0
        val status = when {
            bmi < 18.5 -> "偏瘦"
            bmi < 24.0 -> "正常"
            bmi < 28.0 -> "超重"
            else -> "肥胖"
        }
        saveTopicToolAndComplete(context, topic, onToolCompleted, result, errorText, inputA, inputB, "BMI：$bmi（$status）")
    }
}
