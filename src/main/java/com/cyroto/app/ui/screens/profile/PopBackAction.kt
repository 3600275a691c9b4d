/*
 * Callable that pops the current destination off the held NavController back stack.
 */
package com.cyroto.app.ui.screens.profile

import androidx.navigation.NavController

private class PopBackAction(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
