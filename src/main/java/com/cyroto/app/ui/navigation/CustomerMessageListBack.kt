/*
 * Pops the top back-stack entry when the customer message list's back callback fires.
 */
package com.cyroto.app.ui.navigation

import androidx.navigation.NavHostController

class CustomerMessageListBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
