/*
 * Builds the settings screen as a Compose Scaffold: a top bar with a back arrow above one white
 * card that lists five menu rows. Each row is a ProfileMenuItem whose onClick is one of the small
 * function objects in this package. The rendering loop wraps every item in ProfileMenuItemClick
 * before passing its fields to SettingsMenuItem. The version row gets its subtitle from a
 * VersionUpdateManager that is created once and shared with that row's click action, so the shown
 * version and the update check use the same instance.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.cyroto.app.data.model.ProfileMenuItem
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.utils.VersionUpdateManager

/**
 * 设置页面
 *
 * 功能：
 * - 个人设置
 * - 隐私政策
 * - 用户协议
 * - 版本更新（呼叫主Activity的版本检查功能）
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    navigationManager: NavigationManager
) {
    // The composition-local context is passed to VersionUpdateManager, and CheckVersionUpdate also
    // tests it to see whether it is the MainActivity.
    val context = LocalContext.current
    // remember with no keys keeps one manager for as long as this screen stays in the composition,
    // so recomposition does not construct a new one.
    val versionUpdateManager = remember { VersionUpdateManager(context) }
    // The version name is read once and then cached, so a change to it while the screen is shown
    // would not reach the subtitle.
    val currentVersionName = remember { versionUpdateManager.getCurrentVersionName() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "设置",
                        fontWeight = FontWeight.Medium,
                        fontSize = 20.sp,
                        color = Color(0xFF333333)
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            navController.navigate("profile_main") {
                                // The back arrow navigates to profile_main instead of popping.
                                // Before that, it clears the back stack down to main, so repeated
                                // round trips do not pile up entries above main.
                                popUpTo("main") {
                                    // With false, main itself stays on the stack. Only the entries
                                    // above it are removed.
                                    inclusive = false
                                }
                            }
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "返回",
                            tint = Color(0xFF333333)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.White
                )
            )
        },
        containerColor = Color.White
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(paddingValues)
                .padding(horizontal = 20.dp, vertical = 16.dp)
        ) {
            // 功能菜单
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(DesignTokens.Radius.card),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
            ) {
                Column {
                    // The list is rebuilt on every recomposition of this Column. Its order is the
                    // on-screen order, and its size drives the divider check below.
                    val menuItems = listOf(
                        ProfileMenuItem(
                            title = "个人设置",
                            subtitle = "账号信息、权限管理等",
                            icon = Icons.Default.Settings,
                            onClick = NavigateToPersonalSettings(navigationManager)
                        ),
                        ProfileMenuItem(
                            title = "隐私政策",
                            subtitle = "个人信息保护政策",
                            icon = Icons.Default.Lock,
                            onClick = NavigateToPrivacyPolicy(navigationManager)
                        ),
                        ProfileMenuItem(
                            title = "用户协议",
                            subtitle = "服务条款和使用规范",
                            icon = Icons.Default.Info,
                            onClick = NavigateToUserAgreement(navigationManager)
                        ),
                        ProfileMenuItem(
                            title = "版本更新",
                            subtitle = "当前版本：$currentVersionName",
                            icon = Icons.Default.Refresh,
                            onClick = CheckVersionUpdate(context, versionUpdateManager)
                        ),
                        // 此项点击无操作
                        ProfileMenuItem(
                            title = "关于",
                            subtitle = "",
                            icon = Icons.Default.Info,
                            onClick = EmptyAction
                        )
                    )

                    // 组装布局
                    menuItems.forEachIndexed { index, item ->
                        SettingsMenuItem(
                            title = item.title,
                            subtitle = item.subtitle,
                            icon = item.icon,
                            onClick = ProfileMenuItemClick(item)
                        )

                        // Dividers go only between rows. With five items lastIndex is 4, so
                        // indices 0 to 3 each get a divider and the last row gets none.
                        if (index < menuItems.lastIndex) {
                            // The 56 dp start padding indents the divider from the card's left
                            // edge instead of letting it span the full width.
                            HorizontalDivider(
                                modifier = Modifier.padding(start = 56.dp),
                                color = Color(0xFFf0f0f0),
                                thickness = 1.dp
                            )
                        }
                    }
                }
            }
        }
    }
}
