package com.cyroto.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager

/**
 * 我的（首页第 3 个标签）。
 */
@Composable
fun ProfileScreen(navController: NavController, navigationManager: NavigationManager) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DesignTokens.Color.pageBackground)
            .padding(DesignTokens.Spacing.pageHorizontal)
    ) {
        Text("我的", style = DesignTokens.CardTitleStyle, modifier = Modifier.padding(vertical = 12.dp))
    }
}
