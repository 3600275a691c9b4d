package com.cyroto.app.ui.screens.poverty

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.navigation.NavigationManager

/**
 * 困难申请表单。
 */
@Composable
fun PovertyApplicationFormScreen(
    navController: NavHostController,
    navigationManager: NavigationManager,
    onBackClick: () -> Unit,
    onViewApplications: () -> Unit
) {
    Column {
        TopAppBarWithBack(title = "困难申请", onBack = onBackClick)
    }
}
