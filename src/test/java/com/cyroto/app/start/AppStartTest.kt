/*
 * Starts the app twice in one test. The first start accepts the privacy dialog, records consent
 * and reaches the home screen. The second start, with accept set to false, must reach the home
 * screen without showing the dialog.
 */
package com.cyroto.app.start

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyroto.app.support.AppDriver
import com.cyroto.app.utils.PrivacyPolicyManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = AppDriver.appRule()

    @Test
    fun firstStartAsksConsentThenHomeAndSecondStartSkipsDialog() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val main = AppDriver.startApp(rule)
        assertNotNull("splash never opened MainActivity", main)
        PrivacyPolicyManager.initialize(context)
        assertTrue(PrivacyPolicyManager.hasUserAgreedToPrivacyPolicy())
        assertTrue(AppDriver.waitForText(rule, "今日健康分"))
        main!!.close()

        // With accept false, startApp does not wait for the dialog, so hasText below checks that
        // it never showed.
        val again = AppDriver.startApp(rule, accept = false)
        assertNotNull("consented start must go on without the dialog", again)
        assertFalse(AppDriver.hasText(rule, "不同意"))
        assertTrue(AppDriver.waitForText(rule, "今日健康分"))
    }
}
