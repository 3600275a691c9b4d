package com.cyroto.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.cyroto.app.utils.VersionUpdateManager

/**
 * 主界面：内容为 MainAppTheme()（主题 → Surface → NavHost）。启动时自动检查一次版本。
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MainAppTheme()
        }
        VersionUpdateManager(this).checkForUpdate(manual = false)
    }

    /**
     * 设置页“版本更新”调用：手动检查，最新版本或失败也会提示。
     */
    fun checkVersionUpdateManually() {
        VersionUpdateManager(this).checkForUpdate(manual = true)
    }
}
