package com.cyroto.app.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.navigation.NavigationManager

/**
 * 个人设置：昵称、手机号、退出登录、注销账号。
 */
@Composable
fun PersonalSettingsScreen(navController: NavHostController, navigationManager: NavigationManager) {
    Column {
        TopAppBarWithBack(title = "个人设置", onBack = { navController.popBackStack() })
    }
}
