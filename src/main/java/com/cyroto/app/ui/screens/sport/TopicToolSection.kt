/*
 * Renders a card of small health calculators under an article and remembers the last inputs and
 * result for each article topic and tool. TopicToolSection picks a tool, loads its saved
 * TopicToolSnapshot from the topic_tools SharedPreferences, and builds Compose state for two
 * inputs, a result and an error. The compute button runs a per-tool action object. Actions read
 * trimmed inputs through topicToolInputA and topicToolInputB and report bad input with
 * setTopicToolError, or finish with saveTopicToolAndComplete. That function shows the result,
 * writes the snapshot as JSON and then calls onToolCompleted. Saving and loading must both use the
 * key built by topicToolKey.
 */
package com.cyroto.app.ui.screens.sport

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cyroto.app.ui.design.DesignTokens
import com.google.gson.Gson

/**
 * SharedPreferences file used by both saving and loading; each entry's key is a topicToolKey
 * string and its value a JSON snapshot.
 */
private const val TOPIC_TOOL_PREFS = "topic_tools"

internal fun setTopicToolInputA(inputA: MutableState<String>, value: String) {
    inputA.value = value
}

/**
 * Trims only when the value is read for computing, so " 60 " parses as 60 while the field and the
 * saved snapshot keep the raw text.
 */
internal fun topicToolInputA(inputA: MutableState<String>): String = inputA.value.trim()

internal fun topicToolInputB(inputB: MutableState<String>): String = inputB.value.trim()

/**
 * Leaves result untouched, so an earlier result stays shown beneath a new error message.
 */
internal fun setTopicToolError(errorText: MutableState<String>, message: String) {
    errorText.value = message
}

/**
 * Shows the result, stores inputs and result under topic (the article topic plus the tool) so they
 * come back when the article is opened again, then reports completion.
 */
internal fun saveTopicToolAndComplete(
    context: Context,
    topic: String,
    onToolCompleted: () -> Unit,
    result: MutableState<String>,
    errorText: MutableState<String>,
    inputA: MutableState<String>,
    inputB: MutableState<String>,
    resultText: String
) {
    // Clearing the error first keeps an earlier validation message from showing next to the new
    // result.
    errorText.value = ""
    result.value = resultText
    // The snapshot holds the raw, untrimmed field text; apply() queues the disk write in the
    // background, so onToolCompleted can run before the write reaches disk.
    val snapshot = TopicToolSnapshot(inputA.value, inputB.value, resultText)
    context.getSharedPreferences(TOPIC_TOOL_PREFS, Context.MODE_PRIVATE).edit()
        .putString(topic, Gson().toJson(snapshot)).apply()
    onToolCompleted()
}

/** The saved snapshot, or null when none was saved or it can't be read. */
internal fun loadTopicToolSnapshot(context: Context, topic: String): TopicToolSnapshot? {
    val json = context.getSharedPreferences(TOPIC_TOOL_PREFS, Context.MODE_PRIVATE).getString(topic, null) ?: return null
    // A stored value that Gson can't parse yields null, so the section starts empty instead of
    // failing.
    return runCatching { Gson().fromJson(json, TopicToolSnapshot::class.java) }.getOrNull()
}

/**
 * Joins the topic and the enum constant's name, so topic "run" with BMI gives "run/BMI"; renaming
 * a constant makes earlier saves for it unreachable.
 */
internal fun topicToolKey(topic: String, tool: TopicToolType): String = "$topic/${tool.name}"

/**
 * 文章下方的小工具：四个工具按声明顺序可选，输入后计算，结果按文章主题和工具保存。
 * On opening, the first tool with a saved result is selected, else the first tool.
 */
@Composable
fun TopicToolSection(topic: String, onToolCompleted: () -> Unit = {}) {
    val context = LocalContext.current
    // Keyed on topic only: the chosen tool survives recomposition, and the scan runs again only
    // when topic changes; for example, with a snapshot saved for BMI alone, BMI opens selected.
    var tool by remember(topic) {
        mutableStateOf(
            TopicToolType.entries.firstOrNull { loadTopicToolSnapshot(context, topicToolKey(topic, it)) != null }
                ?: TopicToolType.entries.first()
        )
    }
    val key = topicToolKey(topic, tool)
    // Every state here is keyed on key, so picking another chip discards unsaved typing, reloads
    // that tool's snapshot and clears the error.
    val saved = remember(key) { loadTopicToolSnapshot(context, key) }
    val inputA = remember(key) { mutableStateOf(saved?.inputA.orEmpty()) }
    val inputB = remember(key) { mutableStateOf(saved?.inputB.orEmpty()) }
    val result = remember(key) { mutableStateOf(saved?.result.orEmpty()) }
    val errorText = remember(key) { mutableStateOf("") }

    // 每个工具的输入标签（没有第二项时为 null）和计算处理
    val (labelA, labelB) = when (tool) {
        TopicToolType.HEART_RATE -> "年龄" to null
        TopicToolType.WATER -> "体重（kg）" to "运动时长（分钟）"
        TopicToolType.SLEEP -> "年龄" to null
        TopicToolType.BMI -> "身高（cm）" to "体重（kg）"
    }
    // Each branch builds a fresh handler from the current states and passes key as its topic, so
    // the save lands under this tool's key.
    val onCompute: () -> Unit = when (tool) {
        TopicToolType.HEART_RATE -> HeartRateToolAction(inputA, errorText, context, key, onToolCompleted, result, inputB)
        TopicToolType.WATER -> WaterToolAction(inputA, inputB, errorText, context, key, onToolCompleted, result)
        TopicToolType.SLEEP -> SleepToolAction(inputA, errorText, context, key, onToolCompleted, result, inputB)
        TopicToolType.BMI -> BmiToolAction(inputA, inputB, errorText, context, key, onToolCompleted, result)
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground)
    ) {
        Column(
            modifier = Modifier.padding(DesignTokens.Spacing.cardPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("健康小工具", style = DesignTokens.CardTitleStyle)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                TopicToolType.entries.forEach { type ->
                    FilterChip(selected = type == tool, onClick = { tool = type }, label = { Text(type.title) })
                }
            }
            // Both input handlers set inputA alike, one for the two-field tools, one for the one-field tools.
            OutlinedTextField(
                value = inputA.value,
                onValueChange = if (labelB != null) TwoFieldInputAChange(inputA) else OneFieldInputAChange(inputA),
                modifier = Modifier.fillMaxWidth(),
                label = { Text(labelA) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
            // One-field tools hide this field, but inputB is still passed to their handlers and
            // keeps its restored value in state.
            if (labelB != null) {
                OutlinedTextField(
                    value = inputB.value,
                    onValueChange = { inputB.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(labelB) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
            Button(onClick = onCompute, modifier = Modifier.fillMaxWidth()) {
                Text("计算")
            }
            if (errorText.value.isNotEmpty()) {
                Text(errorText.value, color = DesignTokens.Color.statusError, style = DesignTokens.BodyStyle)
            }
            if (result.value.isNotEmpty()) {
                Text(result.value, color = DesignTokens.Color.statusSuccess, style = DesignTokens.CardTitleStyle)
            }
        }
    }
}
