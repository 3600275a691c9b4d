/*
 * Builds CustomerMessageListScreen for its destination, tying back to a plain back-stack pop and
 * message clicks to the detail route.
 */
package com.cyroto.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyroto.app.ui.screens.customer.CustomerMessageListScreen

class CustomerMessageListRouteContent(private val navController: NavHostController) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The clicked CustomerMessage goes to CustomerMessageDetailNavigation, which serialises it
        // into the detail route.
        CustomerMessageListScreen(
            onBackClick = CustomerMessageListBack(navController),
            onMessageClick = CustomerMessageDetailNavigation(navController)
        )
    }
}
