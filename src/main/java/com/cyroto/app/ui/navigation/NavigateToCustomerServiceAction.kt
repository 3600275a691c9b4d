/*
 * Adapts navigateToCustomerService on the navigation manager into a plain no-argument callback.
 */
package com.cyroto.app.ui.navigation

class NavigateToCustomerServiceAction(private val navigationManager: NavigationManager) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToCustomerService()
    }
}
