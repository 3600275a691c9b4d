package com.cyroto.app.sport

import androidx.compose.ui.test.onAllNodesWithContentDescription
import com.cyroto.app.support.AppDriver
import com.cyroto.app.support.TestStub
import com.cyroto.stubs.ApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The article jobs from the app's screens: the 精选 tab's articles and an article's topic tool. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ArticleScreensTest {
    @get:Rule
    val rule = AppDriver.appRule()
    private var stub: ApiStub = TestStub.start()

    @After
    fun stop() = stub.stop()

    // The clock is driven by AppDriver.waitFor: after many tests in one JVM, going back to the list
    // with its covers sometimes keeps frames coming, and waitForIdle would wait for them forever.
    private fun openTab() = AppDriver.startApp(rule)!!.also {
        rule.mainClock.autoAdvance = false
        AppDriver.click(rule, "精选")
    }

    private fun open(title: String) {
        assertTrue(AppDriver.waitForText(rule, title))
        AppDriver.click(rule, title)
    }

    private fun type(label: String, value: String) = AppDriver.type(rule, label, value)

    @Test
    fun articlesListOpenAndBack() {
        openTab()
        assertTrue(AppDriver.waitForText(rule, "饭后散步的好处"))
        listOf("每天喝够八杯水", "规律作息睡得香", "从BMI看体重", "运动", "饮水").forEach { assertTrue(it, AppDriver.hasText(rule, it)) }
        // Three articles have a cover image, the fourth shows the placeholder.
        assertEquals(3, rule.onAllNodesWithContentDescription("封面").fetchSemanticsNodes().size)
        open("从BMI看体重")
        assertTrue(AppDriver.waitForText(rule, "BMI在18.5到24之间属于正常范围。"))
        assertEquals(1, rule.onAllNodesWithContentDescription("封面").fetchSemanticsNodes().size)
        AppDriver.click(rule, "返回")
        assertTrue(AppDriver.waitForText(rule, "每天喝够八杯水"))
        assertFalse(AppDriver.hasText(rule, "BMI在18.5到24之间"))
    }

    @Test
    fun failedLoadShowsMessageAndRetry() {
        stub.stop()
        openTab()
        assertTrue(AppDriver.waitForText(rule, "网络异常，请稍后重试"))
        // Back up with no articles: 重试 loads again and shows the empty list.
        stub = TestStub.start().apply { route("article_list.php") { ok("获取成功", mapOf("list" to emptyList<Any>())) } }
        AppDriver.click(rule, "重试")
        assertTrue(AppDriver.waitForText(rule, "暂无文章"))
    }

    @Test
    fun topicToolResultIsShownAgainOnReopen() {
        openTab()
        open("规律作息睡得香")
        AppDriver.click(rule, "睡眠时长建议")
        type("年龄", "abc")
        AppDriver.click(rule, "计算")
        assertTrue(AppDriver.waitForText(rule, "请输入有效年龄"))
        type("年龄", "30")
        AppDriver.click(rule, "计算")
        assertTrue(AppDriver.waitForText(rule, "建议睡眠时长：7-9小时"))
        AppDriver.click(rule, "BMI状态评估")
        type("身高（cm）", "170")
        type("体重（kg）", "65")
        AppDriver.click(rule, "计算")
        assertTrue(AppDriver.waitForText(rule, "BMI：22.5（正常）"))
        AppDriver.click(rule, "返回")
        assertTrue(AppDriver.waitForText(rule, "每天喝够八杯水"))
        open("规律作息睡得香")
        assertTrue(AppDriver.waitForText(rule, "建议睡眠时长：7-9小时"))
        AppDriver.click(rule, "BMI状态评估")
        assertTrue(AppDriver.waitForText(rule, "BMI：22.5（正常）"))
    }
}
