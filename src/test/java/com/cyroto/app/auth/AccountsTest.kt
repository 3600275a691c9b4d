/*
 * Runs the account screens end to end under Robolectric against ApiStub, checking the toasts,
 * screens and stored user produced by registration, password login and SMS login. Each test starts
 * ApiStub and the app, opens the 我的 tab and taps through with AppDriver. toastAfter taps a button
 * and waits until the newest toast matches. Validation is tested by fixing one field at a time, so
 * each tap expects the next message in the form's checking order.
 */
package com.cyroto.app.auth

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.cyroto.app.MainActivity
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.support.AppDriver
import com.cyroto.app.support.AppDriver.click
import com.cyroto.app.support.AppDriver.latestToast
import com.cyroto.app.support.AppDriver.type
import com.cyroto.app.support.AppDriver.waitForText
import com.cyroto.app.support.TestStub
import com.cyroto.app.utils.UserManager
import com.cyroto.app.utils.constants.ApiConfig
import com.cyroto.stubs.ApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule
    val rule = AppDriver.appRule()
    private lateinit var stub: ApiStub
    private lateinit var main: ActivityScenario<MainActivity>
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun start() {
        stub = TestStub.start()
        main = AppDriver.startApp(rule)!!
        click(rule, "我的")
    }

    @After
    fun stop() = stub.stop()

    /**
     * Waits instead of checking once because the toast can follow a network round trip; on
     * timeout, the message shows the last toast and the screen text.
     */
    private fun toastAfter(button: String, expected: String) {
        click(rule, button)
        assertTrue("toast $expected, got ${latestToast()} on ${AppDriver.screenText(rule)}", AppDriver.waitFor(rule) { latestToast() == expected })
    }

    private fun openRegister() {
        click(rule, "登录 / 注册")
        click(rule, "没有账号？去注册")
        assertTrue(waitForText(rule, "注册账号"))
    }

    @Test
    fun registerChecksInOrderThenSignsInAndShowsProfile() {
        openRegister()
        toastAfter("注册", "请输入账号")
        type(rule, "账号", "a")
        toastAfter("注册", "账号长度需在2到50之间")
        type(rule, "账号", "alice")
        type(rule, "密码", "12345")
        toastAfter("注册", "密码长度需在6到50之间")
        type(rule, "密码", "secret123")
        toastAfter("注册", "请确认密码")
        type(rule, "确认密码", "secret12")
        toastAfter("注册", "两次密码输入不一致")
        type(rule, "确认密码", "secret123")
        toastAfter("注册", "请先同意隐私政策和用户协议")
        // onNode needs exactly one toggleable node on the screen, which is the agreement checkbox.
        rule.onNode(isToggleable()).performClick()
        toastAfter("注册", "注册成功")
        assertTrue(waitForText(rule, "账号：alice"))
        assertTrue(UserManager.isLoggedIn(context))
        // single() also proves that exactly one account was created in ApiStub.
        assertEquals("alice", stub.users.values.single().username)
    }

    @Test
    fun takenUsernameShowsServerMessageAndTermsKeepTheForm() {
        // Creating alice beforehand makes the later registration hit the duplicate-name response.
        stub.newUser("alice", "secret123")
        openRegister()
        type(rule, "账号", "alice")
        click(rule, "隐私政策")
        assertTrue(waitForText(rule, "隐私政策"))
        assertFalse(AppDriver.hasText(rule, "注册账号"))
        AppDriver.pressBack(rule, main)
        assertTrue(waitForText(rule, "注册账号"))
        // Text typed before opening the policy screen must survive the round trip through back.
        rule.onNode(hasSetTextAction() and hasText("alice")).assertExists()
        type(rule, "密码", "secret123")
        type(rule, "确认密码", "secret123")
        rule.onNode(isToggleable()).performClick()
        toastAfter("注册", "用户名已存在")
        click(rule, "已有账号？去登录")
        assertTrue(waitForText(rule, "账号登录"))
    }

    @Test
    fun passwordLoginChecksFieldsRefusesWrongPasswordAndReturns() {
        stub.newUser("bob", "secret123")
        // Starting from this row, rather than the login button, checks that login returns to the
        // screen that asked for it.
        click(rule, "我的辖区")
        assertTrue("signed-out row opens the login", waitForText(rule, "账号登录"))
        toastAfter("登录", "请输入账号")
        type(rule, "账号", "bob")
        toastAfter("登录", "请输入密码")
        type(rule, "密码", "wrong-one")
        toastAfter("登录", "账号或密码错误")
        type(rule, "密码", "secret123")
        toastAfter("登录", "登录成功")
        assertTrue("returns to the row's screen", waitForText(rule, "辖区选择"))
        AppDriver.pressBack(rule, main)
        // After back, the login screen must not reappear, so it was removed from the back stack on
        // success.
        assertFalse("login left the back stack", AppDriver.hasText(rule, "账号登录"))
        // Without the origin setting the credentials go to the server over TLS.
        assertEquals("https", URI(ApiConfig.User.LOGIN).scheme)
    }

    @Test
    fun smsLoginCreatesAccountForNewMobileAndRefusesWrongCode() {
        click(rule, "登录 / 注册")
        click(rule, "验证码登录")
        toastAfter("登录", "请输入手机号")
        type(rule, "手机号", "13800138000")
        toastAfter("登录", "请输入验证码")
        toastAfter("获取验证码", "验证码已发送")
        // Reads the code ApiStub issued for this mobile and purpose directly.
        val code = stub.smsCode("13800138000", "mobilelogin")!!
        // Picks a value guaranteed to differ from the issued code.
        type(rule, "验证码", if (code == "000000") "111111" else "000000")
        toastAfter("登录", "验证码错误")
        type(rule, "验证码", code)
        toastAfter("登录", "登录成功")
        // A mobile with no account gets one whose account name is u followed by the number.
        assertTrue(waitForText(rule, "账号：u13800138000"))
    }
}
