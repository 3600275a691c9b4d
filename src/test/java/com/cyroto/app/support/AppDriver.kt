package com.cyroto.app.support

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowToast
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.runner.Description
import org.junit.runners.model.Statement
import com.cyroto.app.MainActivity
import com.cyroto.app.SplashActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Drives the app as a person would under Robolectric: real-time waits that keep the main looper
 * (and its virtual clock) moving, so OkHttp on Dispatchers.IO and posted delays both get done.
 */
object AppDriver {

    /**
     * The compose rule for whole-app tests: activities are launched by the test itself, and every
     * activity still alive is finished when the test ends, so that no screen of one test (a focused
     * field, an image still loading) keeps Compose busy in the next.
     */
    fun appRule(): ComposeTestRule = FinishingRule(createEmptyComposeRule())

    private class FinishingRule(private val inner: ComposeTestRule) : ComposeTestRule by inner {
        override fun apply(base: Statement, description: Description): Statement =
            inner.apply(object : Statement() {
                override fun evaluate() {
                    try {
                        base.evaluate()
                    } finally {
                        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
                        Stage.values().flatMap { monitor.getActivitiesInStage(it) }.forEach { it.finish() }
                        shadowOf(Looper.getMainLooper()).idle()
                    }
                }
            }, description)
    }

    fun waitFor(rule: ComposeTestRule, timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (!rule.mainClock.autoAdvance) rule.mainClock.advanceTimeBy(100)
            rule.waitForIdle()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    fun hasText(rule: ComposeTestRule, text: String, substring: Boolean = true): Boolean =
        rule.onAllNodesWithText(text, substring = substring, useUnmergedTree = true)
            .fetchSemanticsNodes(atLeastOneRootRequired = false).isNotEmpty()

    fun waitForText(rule: ComposeTestRule, text: String, timeoutMs: Long = 10_000): Boolean =
        waitFor(rule, timeoutMs) { hasText(rule, text) }

    /** Clicks the last node showing exactly [text] (a button comes after a title of the same text). */
    fun click(rule: ComposeTestRule, text: String) {
        check(waitFor(rule) { hasText(rule, text, substring = false) }) { "no node shows $text" }
        rule.onAllNodesWithText(text, useUnmergedTree = true).onLast().performClick()
        rule.waitForIdle()
    }

    fun pressBack(rule: ComposeTestRule, scenario: ActivityScenario<*>) {
        scenario.onActivity { (it as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /**
     * Types into the text field whose label (or value) is [label]. The text is set without focusing
     * the field: a focused field's blinking cursor keeps Compose from ever getting idle.
     */
    fun type(rule: ComposeTestRule, label: String, text: String) {
        waitFor(rule) { rule.onAllNodes(hasSetTextAction() and hasText(label)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction() and hasText(label))
            .performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }
        rule.waitForIdle()
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Launches SplashActivity, accepts the privacy dialog (which must show when accept is set), and follows the intent the
     * splash starts into MainActivity. Returns null when the splash never asks for MainActivity.
     */
    fun startApp(rule: ComposeTestRule, accept: Boolean = true): ActivityScenario<MainActivity>? {
        // Coil keeps one ImageLoader per process; each test has an application of its own.
        coil.Coil.reset()
        val splash = ActivityScenario.launch(SplashActivity::class.java)
        if (accept) {
            check(waitForText(rule, "不同意", 5_000)) { "privacy dialog did not show" }
            click(rule, "同意")
        }
        var next: Intent? = null
        waitFor(rule, 15_000) {
            next = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            next != null
        }
        val intent = next ?: return null
        splash.close()
        check(intent.component?.className == MainActivity::class.java.name) { "splash opened $intent" }
        return ActivityScenario.launch<MainActivity>(intent)
    }

    /** Every text of the visible screen, in semantics order (dialog windows included). */
    fun screenText(rule: ComposeTestRule): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.children.forEach(::walk)
        }
        rule.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().forEach(::walk)
        return out
    }

    fun <A : Activity> activityOf(scenario: ActivityScenario<A>): A {
        var activity: A? = null
        scenario.onActivity { activity = it }
        return activity!!
    }
}
