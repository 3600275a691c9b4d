/*
 * Tests 我的辖区: choosing a team from the profile end to end against a local stub server, then the
 * messages for signed-out and refused loads. It also calls loadTeamData and submitSelectedTeam
 * directly with state holders the test owns. onMain launches them on Dispatchers.Main while
 * AppDriver.waitFor keeps the main looper running until the job completes. The get_team.php
 * route's answer is rebuilt on each request, so one test can vary it between loads.
 */
package com.cyroto.app.profile

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.data.model.TeamChainNode
import com.cyroto.app.data.model.TeamTreeOption
import com.cyroto.app.support.AppDriver
import com.cyroto.app.support.TestStub
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.ui.screens.profile.MyTeamScreen
import com.cyroto.app.ui.screens.profile.loadTeamData
import com.cyroto.app.ui.screens.profile.submitSelectedTeam
import com.cyroto.app.utils.UserManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** 我的辖区 against the stand-in, from the profile; then the screen's and loaders' rules. */
@RunWith(RobolectricTestRunner::class)
class MyTeamScreenTest {
    @get:Rule
    val rule = AppDriver.appRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val stub = TestStub.start()

    @After
    fun stop() = stub.stop()

    private fun until(done: () -> Boolean) = AppDriver.waitFor(rule, done = done)
    private fun shows(text: String) = assertTrue(text, until { AppDriver.hasText(rule, text) })
    private fun toast(text: String) = assertTrue(text, until { ShadowToast.getTextOfLatestToast() == text })
    /**
     * Text plus click action matches the button, not any other node reading 更新辖区.
     */
    private fun submit() = rule.onNode(hasText("更新辖区") and hasClickAction())

    /** Opens the menu once its options are loaded (the field is enabled); the menu's node comes last. */
    private fun pick(name: String) {
        // The field stays disabled until the options are loaded, so the click waits for it to be
        // enabled.
        val field = hasText("所属辖区") and isEnabled()
        assertTrue(until { rule.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() })
        rule.onNode(field).performClick()
        shows(name)
        AppDriver.click(rule, name)
    }

    /**
     * Hosts MyTeamScreen alone in a bare ComponentActivity with its own nav controller, without
     * signing in.
     */
    private fun openScreen() = ActivityScenario.launch(ComponentActivity::class.java).onActivity {
        it.setContent { val nav = rememberNavController(); MyTeamScreen(nav, NavigationManager(nav)) }
    }

    @Test
    fun chooseATeamFromTheProfile() {
        TestStub.signIn(stub, ctx)
        AppDriver.startApp(rule)!!
        AppDriver.click(rule, "我的")
        shows("我的辖区")
        AppDriver.click(rule, "我的辖区")
        shows("你还没有选择辖区，请及时选择")
        submit().assertIsNotEnabled()
        // The option's text carries its tree indentation and must match exactly.
        val team = "        └─ 东关二组"
        pick(team)
        submit().assertIsEnabled().performClick()
        toast("辖区设置成功")
        val chain = listOf("城关街道", "东关社区", "东关二组")
        // After the reload the chain's names appear on screen in this order.
        assertTrue(until { AppDriver.screenText(rule).filter { it in chain } == chain })
        // The current team is selected after the reload: choosing it again leaves nothing to send.
        assertTrue(AppDriver.hasText(rule, team, substring = false))
        pick(team)
        submit().assertIsNotEnabled()
    }

    @Test
    fun signedOutAndFailedLoadsShowTheirMessage() {
        openScreen()
        listOf("请先登录", "重试", "重新加载").forEach(::shows)
        // Another user's id with this token: the stand-in's refusal shows, and 重试 loads again.
        val user = TestStub.signIn(stub, ctx)
        val token = UserManager.getToken(ctx)!!
        // The real token with another user's id, which the stub refuses.
        UserManager.saveUserInfo(ctx, "99", user.username, user.nickname, "", "", "", token)
        AppDriver.click(rule, "重试")
        shows("无权操作其他用户的辖区")
        // Back to the right id, so 重试 now loads the empty team.
        UserManager.saveUserInfo(ctx, user.id.toString(), user.username, user.nickname, "", "", "", token)
        AppDriver.click(rule, "重试")
        shows("你还没有选择辖区，请及时选择")
    }

    private class Holders {
        /**
         * Starts as "old" so a later check can see whether a load cleared or replaced it.
         */
        val error = mutableStateOf<String?>("old")
        val chain = mutableStateOf(emptyList<TeamChainNode>())
        /**
         * Starts at -1 so a resolved 0 shows the load wrote it.
         */
        val teamId = mutableStateOf(-1)
        val selected = mutableStateOf<TeamTreeOption?>(null)
    }

    /** Runs a suspend call on the main thread, as the screen does, keeping the main looper going. */
    private fun <T> onMain(block: suspend () -> T): T {
        var result: T? = null
        val job = CoroutineScope(Dispatchers.Main).launch { result = block() }
        assertTrue(AppDriver.waitFor(rule) { job.isCompleted })
        return result!!
    }

    /**
     * Each call uses fresh holders, a fresh loading flag and the given options.
     */
    private fun load(options: List<TeamTreeOption> = emptyList()) = Holders().also { h ->
        onMain {
            loadTeamData(ctx, Gson(), h.error, h.chain, h.teamId, mutableStateOf(false), mutableStateOf(options), h.selected)
        }
    }

    @Test
    fun loadTeamDataResolvesTheTeamIdInOrder() {
        TestStub.signIn(stub, ctx)
        var code = 200
        var data: Map<String, Any?> = emptyMap()
        // code and data are read when the request arrives, so each resolved call changes the
        // answer.
        stub.route("get_team.php") { stub.json(200, mapOf("code" to code, "message" to "无数据", "data" to data)) }
        val nodes = listOf(mapOf("id" to 1, "pid" to 0, "name" to "街道"), mapOf("id" to 4, "pid" to 1, "name" to "一组"))
        val options = (4..6).map { TeamTreeOption(it, "组$it", 1) }
        // Sets the answer, loads, and reports the resolved team id and the selected option's id.
        fun resolved(teamId: Int, team: Int?, chain: List<Any> = nodes): Pair<Int, Int?> {
            data = mapOf("team_id" to teamId, "team" to team?.let { mapOf("id" to it) }, "team_chain" to chain)
            return load(options).let { it.teamId.value to it.selected.value?.id }
        }
        // team_id, then team.id, then the chain's last node; the selection follows.
        assertEquals(6 to 6, resolved(6, 5))
        assertEquals(5 to 5, resolved(0, 5))
        assertEquals(4 to 4, resolved(-1, 0))
        assertEquals(0 to null, resolved(0, null, emptyList()))
        code = 500
        // A 500 code puts the answer's message into error and leaves team id 0 and an empty chain.
        load().let { assertEquals(Triple("无数据", 0, 0), Triple(it.error.value, it.teamId.value, it.chain.value.size)) }
    }

    @Test
    fun standInSetsAndReportsTheTeam() {
        val id = TestStub.signIn(stub, ctx).id.toString()
        val current = mutableStateOf(0)
        var reloads = 0
        // Returns the latest toast, the current team and how many reloads ran.
        fun submit(team: Int) = onMain {
            submitSelectedTeam(id, TeamTreeOption(team, "", 0), ctx, { reloads++ }, mutableStateOf(false), current)
            Triple(ShadowToast.getTextOfLatestToast(), current.value, reloads)
        }
        // An unknown team is refused, leaving current at 0 and no reload.
        assertEquals(Triple("辖区不存在", 0, 0), submit(99))
        // Team 3 is accepted: current becomes 3 and one reload runs.
        assertEquals(Triple("辖区设置成功", 3, 1), submit(3))
        val h = load()
        assertEquals(listOf("城关街道" to 0, "西关社区" to 1), h.chain.value.map { it.name to it.pid })
        // A load that succeeds clears the earlier "old" error.
        assertEquals(3 to null, h.teamId.value to h.error.value)
    }
}
