/*
 * Builds CustomerServiceFormScreen, routing its view-messages callback through the navigation
 * manager and its back callback through BackToMainOrPopAction.
 */
package com.cyroto.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyroto.app.ui.screens.customer.CustomerServiceFormScreen

class CustomerServiceFormRouteContent(
    private val navController: NavHostController,
    private val navigationManager: NavigationManager
) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back goes to main when the previous entry's route contains main, pops when that route is
        // contact_us, and otherwise resets to main.
        CustomerServiceFormScreen(
            onBackClick = BackToMainOrPopAction(navController),
            onViewMessages = NavigateToCustomerMessageListAction(navigationManager)
        )
    }
}
