/*
 * Pops the current destination off the back stack for the poverty application form's back
 * callback.
 */
package com.cyroto.app.ui.navigation

import androidx.navigation.NavHostController

class PovertyPopBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
