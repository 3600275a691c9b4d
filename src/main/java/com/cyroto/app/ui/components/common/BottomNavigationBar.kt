package com.cyroto.app.ui.components.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cyroto.app.ui.design.DesignTokens

private val tabs = listOf(
    "首页" to Icons.Filled.Home,
    "精选" to Icons.Filled.Article,
    "我的" to Icons.Filled.Person
)

/**
 * 底部导航：0 首页，1 精选，2 我的；点击只回调序号，跳转由调用方决定。
 */
@Composable
fun BottomNavigationBar(selectedIndex: Int, onItemSelected: (Int) -> Unit) {
    NavigationBar(containerColor = DesignTokens.Color.cardBackground) {
        tabs.forEachIndexed { index, (label, icon) ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = { onItemSelected(index) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = DesignTokens.Color.primary,
                    selectedTextColor = DesignTokens.Color.primary,
                    indicatorColor = DesignTokens.Color.statusSuccessContainer,
                    unselectedIconColor = DesignTokens.Color.textTertiary,
                    unselectedTextColor = DesignTokens.Color.textTertiary
                )
            )
        }
    }
}
