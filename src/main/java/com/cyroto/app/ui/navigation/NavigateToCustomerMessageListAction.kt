/*
 * Forwards a no-argument callback to the navigation manager's customer message list navigation.
 */
package com.cyroto.app.ui.navigation

class NavigateToCustomerMessageListAction(private val navigationManager: NavigationManager) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToCustomerMessageList()
    }
}
