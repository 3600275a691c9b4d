/*
 * Runs the update check against a stub served from a temporary copy of stubs/seed, with
 * version.json rewritten for each case. Each test then checks three things: the dialog's
 * cancelability and buttons, the flags written to version_update_prefs, and the download URL
 * opened through an ACTION_VIEW intent. The last test stops the stub mid-run, so the
 * failing-network toasts and the local sign-out are checked too.
 */
package com.cyroto.app.settings

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.view.View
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
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Version rules (temp copy of the seed) and personal settings' error paths. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    @get:Rule
    val rule = AppDriver.appRule()
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var stub: ApiStub
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Mode 0 is MODE_PRIVATE. The assertions read the app_blocked and force_update_active flags
     * here.
     */
    private val prefs get() = app.getSharedPreferences("version_update_prefs", 0)

    @After
    fun stop() = stub.stop()

    /**
     * The version name is built as "1.<code>.0" and download_url is left empty. newFolder("seed")
     * throws if the folder already exists, so this runs at most once per test.
     */
    private fun version(code: Int, min: Int, force: Boolean) {
        val dir = tmp.newFolder("seed")
        File("stubs/seed").copyRecursively(dir)
        File(dir, "version.json").writeText(
            """{"version_code":$code,"version_name":"1.$code.0","download_url":"","force_update":$force,"min_version_code":$min}"""
        )
        stub = TestStub.start(dir)
    }

    /**
     * This waits up to the default timeout and then returns the latest dialog, which is null if
     * none ever appeared.
     */
    private fun dialog(): AlertDialog? = waitFor(rule) { ShadowAlertDialog.getLatestAlertDialog() != null }
        .let { ShadowAlertDialog.getLatestAlertDialog() }

    /**
     * This drains every queued started-activity intent and keeps the last VIEW one's data.
     * Draining means a later call sees only intents started after this one.
     */
    private fun openedUrl(): String? = generateSequence { shadowOf(app).nextStartedActivity }
        .lastOrNull { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun newerVersionShowsDialogOnceALaunchAndManualCheckShowsItAgain() {
        // Version 2 with a minimum of 1 and no force gives a cancelable dialog.
        version(2, 1, false)
        AppDriver.startApp(rule)!!
        val first = dialog()!!
        assertTrue(first.isShowing && shadowOf(first).isCancelable)
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(waitFor(rule) { !first.isShowing })
        // Once the flag is removed, a second MainActivity launch writes it again, which shows the
        // check ran. assertSame shows that no new dialog was created.
        prefs.edit().remove("app_blocked").commit()
        ActivityScenario.launch(MainActivity::class.java)
        assertTrue(waitFor(rule) { prefs.contains("app_blocked") })
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog())
        click(rule, "我的")
        click(rule, "设置")
        click(rule, "版本更新")
        // A manual check from settings creates a new dialog even after the one already shown.
        assertTrue(waitFor(rule) { ShadowAlertDialog.getLatestAlertDialog() !== first })
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // version.json gives an empty download_url, yet the opened URL is the stub's
        // /wysh/download.php.
        assertTrue(waitFor(rule) { openedUrl() == "${stub.origin}/wysh/download.php" })
    }

    @Test
    fun forcedUpdateOfABlockedVersionCannotBeDismissed() {
        // Version 3 with a minimum of 2 and force set gives a dialog that cannot be cancelled.
        // Both flags are set and the negative button is hidden.
        version(3, 2, true)
        AppDriver.startApp(rule)!!
        val dialog = dialog()!!
        assertFalse(shadowOf(dialog).isCancelable)
        assertTrue(prefs.getBoolean("app_blocked", false) && prefs.getBoolean("force_update_active", false))
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility != View.VISIBLE)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor(rule) { openedUrl() == "${stub.origin}/wysh/download.php" })
        // The dialog must still be showing a second after the download is opened; the check only
        // fails if it closes.
        assertFalse("stays", waitFor(rule, 1_000) { !dialog.isShowing })
    }

    @Test
    fun blockedVersionWithoutForcedUpdateClosesAtSplash() {
        // The minimum of 2 blocks this build without forcing an update. Consent is recorded first,
        // so the splash skips the privacy dialog.
        version(2, 2, false)
        PrivacyPolicyManager.initialize(app)
        PrivacyPolicyManager.recordUserAgreement()
        val splash = AppDriver.activityOf(ActivityScenario.launch(SplashActivity::class.java))
        assertTrue(waitFor(rule) { splash.isFinishing })
        assertTrue(prefs.getBoolean("app_blocked", false))
        // No started activity means the splash finished without opening MainActivity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun personalSettingsErrorsThenManualCheckAndLogOutWithServerDown() {
        stub = TestStub.start()
        val user = TestStub.signIn(stub, app)
        val main = AppDriver.startApp(rule)!!
        click(rule, "我的")
        click(rule, "设置")
        click(rule, "个人设置")
        // This takes the toast by prefix and puts the actual toast text in the failure message.
        fun toast(button: String, expected: String) {
            click(rule, button)
            assertTrue("${latestToast()}", waitFor(rule) { latestToast()?.startsWith(expected) == true })
        }
        toast("保存昵称", "请输入昵称")
        toast("更换手机号", "请输入手机号")
        type(rule, "新手机号", "13900139000")
        toast("更换手机号", "请输入验证码")
        type(rule, "验证码", "000000")
        toast("更换手机号", "验证码错误")
        // The wrong code leaves the stub user's mobile empty and the local nickname "tester".
        assertEquals("" to "tester", user.mobile to UserManager.getNickname(app))
        // With the stub down, deleting the account and checking the version both fail with toasts,
        // and the user stays signed in. Logging out still succeeds.
        stub.stop()
        click(rule, "注销账号")
        toast("确定注销", "网络异常")
        assertTrue(UserManager.isLoggedIn(app))
        AppDriver.pressBack(rule, main)
        toast("版本更新", "检查更新失败")
        click(rule, "个人设置")
        click(rule, "退出登录")
        assertTrue(waitForText(rule, "登录 / 注册"))
        assertFalse(UserManager.isLoggedIn(app))
    }
}
