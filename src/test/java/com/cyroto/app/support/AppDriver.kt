package com.cyroto.app.support

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.MainActivity
import com.cyroto.app.SplashActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Drives the app as a person would under Robolectric: real-time waits that keep the main looper
 * (and its virtual clock) moving, so OkHttp on Dispatchers.IO and posted delays both get done.
 */
object AppDriver {

    fun waitFor(rule: ComposeTestRule, timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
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

    fun click(rule: ComposeTestRule, text: String) {
        rule.onNodeWithText(text, useUnmergedTree = true).performClick()
        rule.waitForIdle()
    }

    /**
     * Launches SplashActivity, accepts the privacy dialog (which must show when accept is set), and follows the intent the
     * splash starts into MainActivity. Returns null when the splash never asks for MainActivity.
     */
    fun startApp(rule: ComposeTestRule, accept: Boolean = true): ActivityScenario<MainActivity>? {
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
