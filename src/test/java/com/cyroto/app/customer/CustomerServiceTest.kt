/*
 * Drives the customer-service screens of the running app under Robolectric against a local stub
 * server that each test instance starts and stops. The tests copy the support email and open the
 * form, send a form with one picked video, list only the signed-in user's messages newest first
 * with their detail, and walk the error paths: signed out, empty fields and a token the stub no
 * longer accepts. The helpers wait through AppDriver for text, icons and toasts, so each step sees
 * the screen after it settles.
 */
package com.cyroto.app.customer

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.MainActivity
import com.cyroto.app.support.AppDriver
import com.cyroto.app.support.TestStub
import com.cyroto.stubs.CustomerStore
import com.cyroto.stubs.customer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Contact us, the customer service form, my messages, through the app's screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CustomerServiceTest {
    @get:Rule
    val rule = AppDriver.appRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val stub = TestStub.start()

    @After
    fun stop() = stub.stop()

    /**
     * The expected text doubles as the failure message, so a failed wait names what never
     * appeared.
     */
    private fun shows(text: String) = assertTrue(text, AppDriver.waitForText(rule, text))
    /**
     * Passes only when the latest toast matches the text exactly, not as a substring.
     */
    private fun toast(text: String) = assertTrue(text, AppDriver.waitFor(rule) { AppDriver.latestToast() == text })
    private fun click(text: String) = AppDriver.click(rule, text)
    private fun icons(description: String) = rule.onAllNodesWithContentDescription(description)
    private fun showsIcon(description: String) =
        assertTrue(description, AppDriver.waitFor(rule) { icons(description).fetchSemanticsNodes().isNotEmpty() })
    /**
     * Takes the first matching icon and waits for idle, so the next lookup sees the recomposed
     * screen.
     */
    private fun clickIcon(description: String) {
        icons(description).onFirst().performClick()
        rule.waitForIdle()
    }

    /** 我的 → 联系我们 (→ 提交问题). */
    private fun openContactUs(form: Boolean = false): ActivityScenario<MainActivity> {
        // The !! fails the test at once if the app did not start.
        val app = AppDriver.startApp(rule)!!
        // More than one node can read 我的, so the first is clicked.
        rule.onAllNodesWithText("我的").onFirst().performClick()
        click("联系我们")
        // Waiting for 其他方式 makes sure the contact screen is up before 提交问题 is looked for.
        shows("其他方式")
        if (form) click("提交问题")
        return app
    }

    private fun fill(content: String, contact: String) {
        AppDriver.type(rule, "问题描述", content)
        AppDriver.type(rule, "联系方式（手机号、邮箱或微信）", contact)
    }

    @Test
    fun contactUsCopiesTheEmailAndOpensTheForm() {
        TestStub.signIn(stub, ctx)
        openContactUs()
        click("客服邮箱")
        toast("邮箱地址已复制")
        // The copied address must be the first item of the primary clip.
        val clip = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("support@contact.example", clip.getItemAt(0).text.toString())
        click("提交问题")
        shows("问题描述")
    }

    @Test
    fun formSendsTextAndAPickedVideo() {
        TestStub.signIn(stub, ctx)
        val app = openContactUs(form = true)
        fill("视频打不开", "13800000000")
        clickIcon("添加附件")
        // The picker's answer: an image and a video, as file Uris the screen reads through ContentResolver
        val png = File(ctx.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2)) }
        val mp4 = File(ctx.cacheDir, "clip.mp4").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        val picked = Intent().apply {
            clipData = ClipData.newRawUri(null, Uri.fromFile(png)).apply { addItem(ClipData.Item(Uri.fromFile(mp4))) }
        }
        // Answers the activity-for-result launched by 添加附件 with RESULT_OK and the two Uris, as the
        // system picker would.
        val activity = shadowOf(AppDriver.activityOf(app))
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        showsIcon("图片")
        // Tapping the video opens a preview with a 关闭 icon; closing it must leave no 关闭 node
        // behind.
        clickIcon("视频")
        showsIcon("关闭")
        clickIcon("关闭")
        icons("关闭").assertCountEquals(0)
        // Removing the image before sending means only the video is uploaded: 0 images, 1 video.
        clickIcon("删除") // the image
        click("提交")
        toast("提交成功，我们会尽快回复")
        val sent = stub.customer.messages.single()
        assertEquals(listOf("视频打不开", "13800000000", 0, 1), listOf(sent.content, sent.contact, sent.images.size, sent.videos.size))
        // The single stored file must hold the mp4's bytes 7, 8, 9, not the png's 1, 2.
        assertArrayEquals(byteArrayOf(7, 8, 9), stub.customer.files.values.single().second)
        // After a successful send the form is cleared.
        assertFalse(AppDriver.hasText(rule, "视频打不开"))
    }

    @Test
    fun myMessagesNewestFirstThenDetail() {
        val me = TestStub.signIn(stub, ctx)
        stub.customer.add(me.id, "旧的问题", "a@b.example", emptyList(), stub.origin)
        val video = CustomerStore.Part("videos", "a.mp4", "video/mp4", byteArrayOf(1))
        stub.customer.add(me.id, "新的 问题", "13800000000", listOf(video), stub.origin)
        // A message under another user's id, which the list must not show.
        stub.customer.add(me.id + 1, "别人的问题", "x", emptyList(), stub.origin)
        // The detail of 新的 问题 shows this reply, so id 2 is the second message added above.
        stub.customer.reply(2, "已为您处理")
        openContactUs(form = true)
        click("我的留言")
        shows("旧的问题")
        val texts = AppDriver.screenText(rule)
        // The newer message must appear and sit before the older one.
        assertTrue(texts.indexOf("新的 问题") in 0 until texts.indexOf("旧的问题"))
        assertFalse("别人的问题" in texts)
        assertTrue("客服回复：已为您处理" in texts)
        click("新的 问题")
        shows("联系方式：13800000000")
        shows("已为您处理")
        shows("已回复")
        shows("视频 1")
    }

    @Test
    fun errorPaths() {
        // The user exists but is not signed in, so opening the form leads to the login first.
        stub.newUser("tester", "secret123")
        openContactUs(form = true)
        // Signed out: the login, which returns to the form
        shows("验证码登录")
        AppDriver.type(rule, "账号", "tester")
        AppDriver.type(rule, "密码", "secret123")
        click("登录")
        shows("遇到什么问题？")
        // The checks run in order: an empty description is refused before the contact is looked
        // at.
        click("提交")
        toast("请填写问题描述")
        fill("无法登录", "")
        click("提交")
        toast("请填写联系方式")
        click("我的留言")
        shows("暂无留言")
        // Several 返回 icons can be on screen; the last one leaves 我的留言.
        icons("返回").onLast().performClick()
        // The stand-in refuses a token it no longer knows: its message shows, the form stays
        stub.sessions.clear()
        fill("无法登录", "13800000000")
        click("提交")
        toast("请先登录")
        assertTrue(AppDriver.hasText(rule, "无法登录"))
        click("我的留言")
        // A failed list load shows the stub's message after 加载失败：.
        shows("加载失败：请先登录")
    }
}
