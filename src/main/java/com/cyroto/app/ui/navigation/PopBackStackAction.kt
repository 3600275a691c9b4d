/*
 * Pops the current destination off the given controller's back stack on invoke.
 */
package com.cyroto.app.ui.navigation

import androidx.navigation.NavHostController

class PopBackStackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
