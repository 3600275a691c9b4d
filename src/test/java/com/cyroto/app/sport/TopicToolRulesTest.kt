/*
 * Calls each article tool's action directly on Compose states, outside any screen. A run either
 * sets the error state or sets the result, calls the done callback and saves a snapshot under a
 * topic-and-tool key. The run helper resets the shared states before each call. completed counts
 * done calls across a test, and loadTopicToolSnapshot shows what was saved.
 */
package com.cyroto.app.sport

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.ui.screens.sport.BmiToolAction
import com.cyroto.app.ui.screens.sport.HeartRateToolAction
import com.cyroto.app.ui.screens.sport.SleepToolAction
import com.cyroto.app.ui.screens.sport.TopicToolSnapshot
import com.cyroto.app.ui.screens.sport.TopicToolType
import com.cyroto.app.ui.screens.sport.WaterToolAction
import com.cyroto.app.ui.screens.sport.loadTopicToolSnapshot
import com.cyroto.app.ui.screens.sport.topicToolKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each article tool's rule, its bad-input path, and the saved snapshot. */
@RunWith(RobolectricTestRunner::class)
class TopicToolRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val inputA = mutableStateOf("")
    private val inputB = mutableStateOf("")
    private val error = mutableStateOf("")
    private val result = mutableStateOf("")
    /**
     * This counts done callbacks. Only successful runs raise it.
     */
    private var completed = 0

    /** Runs [tool] on the inputs and gives the error text, or the result when there is none. */
    private fun run(tool: TopicToolType, a: String, b: String = ""): String {
        // Clearing error and result first keeps a previous run's text from leaking into this one's
        // answer.
        inputA.value = a; inputB.value = b; error.value = ""; result.value = ""
        // Snapshots are stored under this key, so every run here saves to the "饮食" topic.
        val key = topicToolKey("饮食", tool)
        val done = { completed++; Unit }
        // The action constructors take their arguments in differing orders. Each is built and then
        // invoked once.
        when (tool) {
            TopicToolType.HEART_RATE -> HeartRateToolAction(inputA, error, context, key, done, result, inputB)
            TopicToolType.WATER -> WaterToolAction(inputA, inputB, error, context, key, done, result)
            TopicToolType.SLEEP -> SleepToolAction(inputA, error, context, key, done, result, inputB)
            TopicToolType.BMI -> BmiToolAction(inputA, inputB, error, context, key, done, result)
        }.invoke()
        // An error, if any, wins over the result.
        return error.value.ifEmpty { result.value }
    }

    @Test
    fun rules() {
        // The input is trimmed. The expected 114-152 equals 60% and 80% of 220 - 30 = 190.
        assertEquals("目标心率：114-152 次/分", run(TopicToolType.HEART_RATE, " 30 "))
        assertEquals("今日建议饮水：2100 ml", run(TopicToolType.WATER, "60", "30"))
        // Weight 60 with 30 gives 2100. An unreadable second input gives 1800, the same base as 60
        // × 30.
        assertEquals("今日建议饮水：1800 ml", run(TopicToolType.WATER, "60", "x"))
        // Ages 64 and 65 sit on either side of the last band edge.
        assertEquals(
            listOf("10-13小时", "9-12小时", "8-10小时", "7-9小时", "7-8小时"),
            listOf(5, 12, 17, 64, 65).map { run(TopicToolType.SLEEP, "$it").removePrefix("建议睡眠时长：") }
        )
        // At 170 cm, 65 kg gives 65 / 1.7² = 22.49, shown with one decimal as 22.5. 50, 75 and 90
        // kg give 17.3, 26.0 and 31.1.
        assertEquals(
            listOf("BMI：17.3（偏瘦）", "BMI：22.5（正常）", "BMI：26.0（超重）", "BMI：31.1（肥胖）"),
            listOf("50", "65", "75", "90").map { run(TopicToolType.BMI, "170", it) }
        )
        // The 12 successes are 1 heart rate, 2 water, 5 sleep and 4 BMI runs.
        assertEquals(12, completed)
    }

    @Test
    fun badInputShowsErrorAndSavesNothing() {
        assertEquals("请输入有效年龄", run(TopicToolType.HEART_RATE, "abc"))
        // A weight of 0 and an age of -1 are rejected like text that is not a number.
        assertEquals("请输入有效体重", run(TopicToolType.WATER, "0", "30"))
        assertEquals("请输入有效年龄", run(TopicToolType.SLEEP, "-1"))
        assertEquals("请输入有效身高", run(TopicToolType.BMI, "", "60"))
        assertEquals("请输入有效体重", run(TopicToolType.BMI, "170", "x"))
        // Failed runs set no result, call no done callback and save no snapshot for any tool.
        assertEquals("", result.value)
        assertEquals(0, completed)
        TopicToolType.entries.forEach { assertNull(loadTopicToolSnapshot(context, topicToolKey("饮食", it))) }
    }

    @Test
    fun successIsSavedPerTopicAndTool() {
        // A failed run first does not stop the next run from saving both inputs and its result.
        run(TopicToolType.BMI, "abc")
        run(TopicToolType.BMI, "170", "65")
        assertEquals("", error.value)
        assertEquals(
            TopicToolSnapshot("170", "65", "BMI：22.5（正常）"),
            loadTopicToolSnapshot(context, topicToolKey("饮食", TopicToolType.BMI))
        )
        // The snapshot is scoped to its topic and tool, so another tool or topic finds nothing.
        assertNull(loadTopicToolSnapshot(context, topicToolKey("饮食", TopicToolType.WATER)))
        assertNull(loadTopicToolSnapshot(context, topicToolKey("运动", TopicToolType.BMI)))
    }
}
