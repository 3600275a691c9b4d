/*
 * Holds app launch behind privacy consent and a silent version check before opening MainActivity.
 * onCreate draws the splash, then either marks consent as already given or raises
 * PrivacyPolicyDialog. Accepting records agreement, while declining finishes the activity and ends
 * the process. Once consent is known, the version check starts at most once; its result either
 * finishes the activity or sets updateGateChecked on the UI thread. Navigation is posted after an
 * 800 ms delay only when both flags are true, and onDestroy drops any pending post.
 */
package com.cyroto.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cyroto.app.ui.components.PrivacyPolicyDialog
import com.cyroto.app.ui.design.ShenHuoBaoTheme
import com.cyroto.app.utils.PrivacyPolicyManager
import com.cyroto.app.utils.VersionUpdateManager
import kotlin.system.exitProcess

class SplashActivity : ComponentActivity() {
    companion object {
        private const val TAG = "SplashActivity"
        private const val SPLASH_DELAY_MS = 800L
    }

    /**
     * Bound to the main looper, so the delayed navigation runs on the UI thread and can be
     * cancelled in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var privacyDialogChecked = false
    private var updateGateChecked = false
    private var versionGateStarted = false
    /**
     * Compose state, so changing it recomposes the content and shows or hides the dialog.
     */
    private var showPrivacyDialog by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "SplashActivity created")

        // Runs before checkPrivacyPolicyAgreement calls hasUserAgreedToPrivacyPolicy.
        PrivacyPolicyManager.initialize(this)

        setContent {
            ShenHuoBaoTheme {
                SplashScreen()

                if (showPrivacyDialog) {
                    PrivacyPolicyDialog(
                        onAccept = {
                            Log.d(TAG, "Privacy policy accepted")
                            PrivacyPolicyManager.recordUserAgreement()
                            showPrivacyDialog = false
                            privacyDialogChecked = true
                            startPostConsentVersionGate()
                        },
                        onDecline = {
                            Log.d(TAG, "Privacy policy declined, close app")
                            finish()
                            exitProcess(0)
                        }
                    )
                }
            }
        }

        checkPrivacyPolicyAgreement()
    }

    private fun startPostConsentVersionGate() {
        // The versionGateStarted guard stops a second call from starting another version check.
        if (!privacyDialogChecked || versionGateStarted) return
        versionGateStarted = true
        preflightVersionGate()
    }

    private fun preflightVersionGate() {
        val versionManager = VersionUpdateManager(this@SplashActivity)
        versionManager.checkForUpdate(manual = false, checkOnly = true) { updateAvailable, verInfo ->
            val sp = getSharedPreferences("version_update_prefs", MODE_PRIVATE)
            val blocked = sp.getBoolean("app_blocked", false)
            val forceActive = sp.getBoolean("force_update_active", false)
            // app_blocked alone ends the splash without navigating. When force_update_active is
            // also set, the flow continues toward MainActivity.
            if (blocked && !forceActive) {
                finish()
                return@checkForUpdate
            }
            // The flag and the navigation step are set via runOnUiThread, since this callback does
            // not assume it is on the main thread.
            runOnUiThread {
                updateGateChecked = true
                proceedAfterPrivacyConsent()
            }
        }
    }

    private fun checkPrivacyPolicyAgreement() {
        if (PrivacyPolicyManager.hasUserAgreedToPrivacyPolicy()) {
            privacyDialogChecked = true
            startPostConsentVersionGate()
        } else {
            showPrivacyDialog = true
        }
    }

    private fun proceedAfterPrivacyConsent() {
        // Both the consent flag and the version flag must be set before navigation is scheduled.
        if (!privacyDialogChecked || !updateGateChecked) return
        handler.postDelayed({ navigateToMain() }, SPLASH_DELAY_MS)
    }

    private fun navigateToMain() {
        // Skips navigation if the activity is already finishing, for example after the blocked
        // branch or a decline.
        if (isFinishing) return
        val intent = Intent(this@SplashActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
