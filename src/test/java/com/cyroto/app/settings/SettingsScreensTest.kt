/*
 * Drives the settings pages through the whole app against a running stub. The pages checked are
 * the privacy and agreement web pages, the version and about rows, and nickname and mobile changes
 * with SMS codes. It also covers sign-out, account deletion with its confirmation, and the privacy
 * consent dialog. State is checked on both sides: the stub's users and sessions, and UserManager
 * or PrivacyPolicyManager on the device.
 */
package com.cyroto.app.settings

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.MainActivity
import com.cyroto.app.SplashActivity
import com.cyroto.app.support.AppDriver
import com.cyroto.app.support.AppDriver.click
import com.cyroto.app.support.AppDriver.latestToast
import com.cyroto.app.support.AppDriver.type
import com.cyroto.app.support.AppDriver.waitFor
import com.cyroto.app.support.AppDriver.waitForText
import com.cyroto.app.support.TestStub
import com.cyroto.app.utils.PrivacyPolicyManager
import com.cyroto.app.utils.UserManager
import com.cyroto.stubs.ApiStub
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @get:Rule
    val rule = AppDriver.appRule()
    private val stub: ApiStub = TestStub.start()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is set by openSettings; webUrl reads the activity through it.
     */
    private lateinit var main: ActivityScenario<MainActivity>

    @After
    fun stop() = stub.stop()

    private fun openSettings(row: String? = null) {
        main = AppDriver.startApp(rule)!!
        click(rule, "我的")
        click(rule, "设置")
        row?.let { click(rule, it) }
    }

    /**
     * Unlike the prefix match in SettingsRulesTest, this needs the toast text to match exactly.
     */
    private fun toastAfter(button: String, expected: String) {
        click(rule, button)
        assertTrue("${latestToast()}", waitFor(rule) { latestToast() == expected })
    }

    /**
     * This walks the view tree depth-first for the first WebView and returns the URL it last
     * loaded, or null once no WebView is attached.
     */
    private fun webUrl(): String? {
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var url: String? = null
        main.onActivity { url = find(it.window.decorView)?.let { w -> shadowOf(w).lastLoadedUrl } }
        return url
    }

    @Test
    fun settingsRowsOpenPagesCheckVersionAndGoBackToProfile() {
        openSettings()
        // Each row must load its page from the stub's /wysh/ path, and a direct HTTP fetch of that
        // page must contain the row's own title.
        for ((row, file) in listOf("隐私政策" to "cyroto-PrivacyPolicy.html", "用户协议" to "cyroto-UserAgreement.html")) {
            click(rule, row)
            val url = "${stub.origin}/wysh/$file"
            assertTrue(row, waitFor(rule) { webUrl() == url })
            assertTrue(URL(url).readText().contains(row))
            AppDriver.pressBack(rule, main)
            // After back, no WebView remains, which shows the page was closed rather than hidden.
            assertTrue(waitFor(rule) { webUrl() == null })
        }
        assertTrue(AppDriver.hasText(rule, "当前版本：1.0.0"))
        toastAfter("版本更新", "当前已是最新版本")
        click(rule, "关于")
        assertTrue(AppDriver.hasText(rule, "版本更新"))
        click(rule, "个人设置")
        assertTrue(waitForText(rule, "账号登录"))
        AppDriver.pressBack(rule, main)
        // This waits until back leaves a single back icon, then taps it to return to the profile.
        // When signed out, the profile shows the login prompt.
        assertTrue(waitFor(rule) { rule.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().size == 1 })
        rule.onNodeWithContentDescription("返回").performClick()
        assertTrue(waitForText(rule, "登录 / 注册"))
    }

    @Test
    fun personalSettingsChangeNicknameAndMobileThenLogOut() {
        val user = TestStub.signIn(stub, app)
        openSettings("个人设置")
        assertTrue(waitForText(rule, "tester"))
        type(rule, "新昵称", "小明")
        toastAfter("保存昵称", "昵称已修改")
        assertTrue(AppDriver.hasText(rule, "小明"))
        type(rule, "新手机号", "13900139000")
        toastAfter("获取验证码", "验证码已发送")
        // The stub keeps the code it sent, keyed by mobile and the "changemobile" purpose.
        type(rule, "验证码", stub.smsCode("13900139000", "changemobile")!!)
        toastAfter("更换手机号", "手机号已更换")
        assertTrue(AppDriver.hasText(rule, "13900139000"))
        // The stub's user record and the local UserManager must both hold the new values.
        val saved = listOf(user.nickname, user.mobile, UserManager.getNickname(app), UserManager.getMobile(app))
        assertEquals(listOf("小明", "13900139000", "小明", "13900139000"), saved)
        click(rule, "退出登录")
        assertTrue(waitForText(rule, "登录 / 注册"))
        assertFalse(UserManager.isLoggedIn(app))
        // Logging out must also end the stub's session.
        assertTrue(stub.sessions.isEmpty())
    }

    @Test
    fun deleteAccountAsksFirstThenSignsOut() {
        TestStub.signIn(stub, app)
        openSettings("个人设置")
        click(rule, "注销账号")
        click(rule, "取消")
        // Cancelling the confirmation leaves the single stub user in place.
        assertEquals(1, stub.users.size)
        click(rule, "注销账号")
        toastAfter("确定注销", "账号已注销")
        assertTrue(waitForText(rule, "登录 / 注册"))
        assertTrue(stub.users.isEmpty())
        assertFalse(UserManager.isLoggedIn(app))
    }

    /**
     * 不同意 itself calls exitProcess, which would end the test JVM: this checks what it leaves
     * behind, no consent while the dialog asks, and that another start asks again. Both dialogs are
     * accepted at the end, since an activity closed under an open dialog leaves Compose never idle.
     */
    @Test
    fun noConsentUntilAcceptedAndAnotherStartAsksAgain() {
        val first = ActivityScenario.launch(SplashActivity::class.java)
        assertTrue(waitForText(rule, "不同意"))
        PrivacyPolicyManager.initialize(app)
        assertFalse(PrivacyPolicyManager.hasUserAgreedToPrivacyPolicy())
        // Nothing is started while the dialog is waiting.
        assertNull(shadowOf(app).nextStartedActivity)
        val later = ActivityScenario.launch(SplashActivity::class.java)
        // The second launch shows its own dialog, so two refuse buttons are on screen.
        assertTrue(AppDriver.waitFor(rule) { rule.onAllNodesWithText("不同意").fetchSemanticsNodes().size == 2 })
        AppDriver.click(rule, "同意")
        AppDriver.click(rule, "同意")
        assertTrue(PrivacyPolicyManager.hasUserAgreedToPrivacyPolicy())
        first.close()
        later.close()
    }
}
