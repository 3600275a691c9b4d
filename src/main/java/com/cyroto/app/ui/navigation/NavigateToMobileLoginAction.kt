/*
 * Opens mobile_login with customer_service_form as its returnTo query argument, which the
 * destination's route pattern must declare.
 */
package com.cyroto.app.ui.navigation

import androidx.navigation.NavHostController

class NavigateToMobileLoginAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("mobile_login?returnTo=customer_service_form")
    }
}
