/*
 * Builds ContactUsScreen for its destination, wiring back to a back-stack pop, customer service to
 * the navigation manager and login to the mobile_login route.
 */
package com.cyroto.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyroto.app.ui.screens.info.ContactUsScreen

class ContactUsRouteContent(
    private val navController: NavHostController,
    private val navigationManager: NavigationManager
) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Each action keeps only the controller or manager it was given and acts only when
        // invoked.
        ContactUsScreen(
            onBackClick = PopBackStackAction(navController),
            onCustomerServiceClick = NavigateToCustomerServiceAction(navigationManager),
            onNavigateToMobileLogin = NavigateToMobileLoginAction(navController)
        )
    }
}
