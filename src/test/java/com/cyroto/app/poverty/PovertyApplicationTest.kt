/*
 * Opens the hardship application form from the profile against a local stub server, submits it,
 * and checks 我的申请 lists only the user's own applications, newest first. Other tests cover an empty
 * and a failed list, back navigation, the form's field checks in order, refusals once the stub
 * forgets the token or the user info is blank, and a direct post that the stub refuses.
 */
package com.cyroto.app.poverty

import android.content.Context
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.support.AppDriver
import com.cyroto.app.support.TestStub
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.UserManager
import com.cyroto.stubs.poverty
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 困难申请 and 我的申请 against the stand-in, from the profile; then the form's rules. */
@RunWith(RobolectricTestRunner::class)
class PovertyApplicationTest {
    @get:Rule
    val rule = AppDriver.appRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val stub = TestStub.start()

    @After
    fun stop() = stub.stop()

    private fun shows(text: String) = assertTrue(text, AppDriver.waitForText(rule, text))
    private fun toast(text: String) = assertTrue(text, AppDriver.waitFor(rule) { AppDriver.latestToast() == text })
    /**
     * onNodeWithContentDescription needs exactly one 返回 icon on screen.
     */
    private fun back() = rule.onNodeWithContentDescription("返回").performClick()

    /** Signed in, from 我的 → 困难申请. */
    private fun openForm() = AppDriver.startApp(rule)!!.also {
        AppDriver.click(rule, "我的")
        AppDriver.click(rule, "困难申请")
        shows("申请人姓名")
    }

    /**
     * Listed in the order the form checks them, which the third test relies on.
     */
    private val fields = listOf("申请人姓名" to "张三", "手机号码" to "13800000000", "家庭住址" to "东关二组", "申请原因" to "家人重病")

    @Test
    fun submitFromTheProfileShowsInMyApplications() {
        val me = TestStub.signIn(stub, ctx)
        stub.poverty.add(me.id, "张三", "138", "东关", "房屋受损")
        // An application by another user, which must not be listed.
        stub.poverty.add(stub.newUser("other", "secret123").id, "李四", "139", "西关", "别人的申请")
        openForm()
        fields.forEach { (label, value) -> AppDriver.type(rule, label, value) }
        AppDriver.click(rule, "提交")
        toast("提交成功，请等待审核")
        // After a successful submit the list opens with the new application awaiting review.
        shows("待审核")
        val text = AppDriver.screenText(rule)
        assertTrue(text.indexOf("家人重病") in 0 until text.indexOf("房屋受损"))
        assertFalse(AppDriver.hasText(rule, "别人的申请"))
    }

    @Test
    fun myApplicationsEmptyFailedAndBack() {
        TestStub.signIn(stub, ctx)
        val app = openForm()
        AppDriver.click(rule, "我的申请")
        shows("暂无申请记录")
        back()
        // From here the list endpoint answers 500, and its message is shown after 加载失败：.
        stub.route("poverty_list.php") { stub.fail(500, "服务器维护中") }
        AppDriver.click(rule, "我的申请")
        shows("加载失败：服务器维护中")
        AppDriver.pressBack(rule, app)
        shows("申请人姓名")
        // Back pops the form (to the home screen: its tab is not kept).
        back()
        assertTrue(AppDriver.waitFor(rule) { !AppDriver.hasText(rule, "申请人姓名") && AppDriver.hasText(rule, "我的") })
    }

    @Test
    fun formChecksInOrderThenRefusalThenSignedOut() {
        TestStub.signIn(stub, ctx)
        openForm()
        // Each submit names the first empty field; filling it moves the check on to the next one.
        fields.forEach { (label, value) ->
            AppDriver.click(rule, "提交")
            toast("请填写$label")
            AppDriver.type(rule, label, value)
        }
        // The stand-in no longer knows the token: its message shows and the form stays.
        stub.sessions.clear()
        AppDriver.click(rule, "提交")
        toast("请先登录")
        assertTrue(AppDriver.hasText(rule, "家人重病"))
        // Blank user info reads as signed out, so submitting leads to the login.
        UserManager.saveUserInfo(ctx, "", "", "", "", "", "", "")
        AppDriver.click(rule, "提交")
        shows("账号登录")
    }

    @Test
    fun standInRefusesAnIncompleteApplication() {
        TestStub.signIn(stub, ctx)
        // The address is a single space, refused as missing, so blank text counts as empty.
        val body = """{"name":"张三","mobile":"138","address":" "}""".toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("${stub.origin}/api/poverty.php").header("token", UserManager.getToken(ctx)!!).post(body)
        NetworkUtils.client.newCall(request.build()).execute().use {
            assertEquals(400, it.code)
            assertTrue(it.body!!.string().contains("请填写家庭住址"))
        }
        assertTrue(stub.poverty.applications.isEmpty())
    }
}
