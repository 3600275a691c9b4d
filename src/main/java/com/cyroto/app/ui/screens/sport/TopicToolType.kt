/*
 * Lists the four topic tools, each carrying a display title string.
 */
package com.cyroto.app.ui.screens.sport

internal enum class TopicToolType(val title: String) {
    HEART_RATE("目标心率计算"),
    WATER("饮水目标计算"),
    SLEEP("睡眠时长建议"),
    BMI("BMI状态评估")
}
