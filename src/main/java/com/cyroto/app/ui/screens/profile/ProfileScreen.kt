/*
 * Builds the profile tab: a header card showing either the login entry or the signed-in user's
 * avatar, nickname and username, followed by a card of five menu rows. Each row's click goes
 * through a ProfileRowAction, which decides at click time whether to open its route or send the
 * user to login with that route as the return target. Login state is read from UserManager once
 * per composition and shared by the header's click handling, avatar and texts.
 */
package com.cyroto.app.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.cyroto.app.R
import com.cyroto.app.data.model.ProfileMenuItem
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.UserManager

/**
 * 需要登录的页面：未登录时先去登录，登录后回到该页面。
 */
internal class ProfileRowAction(
    private val context: Context,
    private val navController: NavController,
    private val navigationManager: NavigationManager,
    private val route: String,
    private val needsLogin: Boolean
) : () -> Unit {
    /**
     * Reads login state when tapped, not when the row was built, so a login completed since the
     * screen was drawn lets the row navigate directly.
     */
    override fun invoke() {
        if (needsLogin && !UserManager.isLoggedIn(context)) {
            // The route is handed to login so the user comes back to the page they asked for.
            navigationManager.navigateToLogin(route)
        } else {
            navController.navigate(route)
        }
    }
}

/**
 * 我的（首页第 3 个标签）：未登录时显示登录入口，已登录显示头像、昵称和账号；下面是功能菜单。
 */
@Composable
fun ProfileScreen(navController: NavController, navigationManager: NavigationManager) {
    val context = LocalContext.current
    val loggedIn = UserManager.isLoggedIn(context)
    // Local helper that wraps one menu entry with its ProfileRowAction; needsLogin decides whether
    // a logged-out tap goes to login first.
    fun row(title: String, subtitle: String, icon: ImageVector, route: String, needsLogin: Boolean) =
        ProfileMenuItem(title, subtitle, icon, ProfileRowAction(context, navController, navigationManager, route, needsLogin))
    // Only my_team and poverty_application_form require login; the contact, habit and settings
    // rows open for anyone.
    val menuItems = listOf(
        row("我的辖区", "查看和更新所属辖区", Icons.Filled.LocationCity, "my_team", true),
        row("困难申请", "提交和查看困难帮扶申请", Icons.Filled.VolunteerActivism, "poverty_application_form", true),
        row("联系我们", "在线客服与客服邮箱", Icons.Filled.SupportAgent, "contact_us", false),
        row("习惯中心", "饮水睡眠目标、趋势和徽章", Icons.Filled.Favorite, "sport_main", false),
        row("设置", "个人设置、隐私政策、版本更新", Icons.Filled.Settings, "settings", false)
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DesignTokens.Color.pageBackground)
            .padding(DesignTokens.Spacing.pageHorizontal),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Modifier order matters here. The top padding sits outside the card background, clickable
        // follows the background so the ripple fills the card, and cardPadding is inside the tap
        // area. The header is clickable only while logged out, and login returns to profile_main.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .background(DesignTokens.Color.cardBackground, RoundedCornerShape(DesignTokens.Radius.card))
                .clickable(enabled = !loggedIn) { navigationManager.navigateToLogin("profile_main") }
                .padding(DesignTokens.Spacing.cardPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // An empty avatar becomes a null model below, which shows the fallback logo. A
            // signed-in http address goes through NetworkUtils.resolveUrl first, and any other
            // value reaches Coil unchanged.
            val avatar = UserManager.getAvatar(context)
            AsyncImage(
                model = if (loggedIn && avatar.startsWith("http")) NetworkUtils.resolveUrl(avatar) else avatar.ifEmpty { null },
                contentDescription = "头像",
                placeholder = painterResource(R.drawable.logo),
                error = painterResource(R.drawable.logo),
                fallback = painterResource(R.drawable.logo),
                modifier = Modifier.size(56.dp).clip(CircleShape)
            )
            Column {
                // When no one is signed in, the nickname line doubles as the login prompt.
                Text(
                    text = if (loggedIn) UserManager.getNickname(context) else "登录 / 注册",
                    color = DesignTokens.Color.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = if (loggedIn) "账号：${UserManager.getUsername(context)}" else "登录后同步辖区、留言和申请",
                    color = DesignTokens.Color.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(DesignTokens.Radius.card),
            colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
            elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card)
        ) {
            // Dividers go only between rows: with five items, indexes 0 to 3 each get one, so four
            // dividers appear.
            menuItems.forEachIndexed { index, item ->
                SettingsMenuItem(title = item.title, subtitle = item.subtitle, icon = item.icon, onClick = ProfileMenuItemClick(item))
                if (index < menuItems.lastIndex) {
                    // The 56dp start inset lines the divider up with the row text laid out by
                    // SettingsMenuItem.
                    HorizontalDivider(modifier = Modifier.padding(start = 56.dp), color = DesignTokens.Color.divider)
                }
            }
        }
    }
}
