/*
 * Builds PovertyApplicationFormScreen, with back popping the stack and view-applications going
 * through the navigation manager.
 */
package com.cyroto.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyroto.app.ui.screens.poverty.PovertyApplicationFormScreen

class PovertyApplicationFormRouteContent(
    private val navController: NavHostController,
    private val navigationManager: NavigationManager
) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Passing the controller and manager directly means the screen can navigate on its own as
        // well as through these callbacks.
        PovertyApplicationFormScreen(
            navController = navController,
            navigationManager = navigationManager,
            onBackClick = PovertyPopBackAction(navController),
            onViewApplications = NavigateToPovertyApplicationListAction(navigationManager)
        )
    }
}
