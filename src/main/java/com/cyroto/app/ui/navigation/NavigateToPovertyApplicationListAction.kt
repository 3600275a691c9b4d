/*
 * Adapts the navigation manager's poverty application list navigation into a no-argument callback.
 */
package com.cyroto.app.ui.navigation

class NavigateToPovertyApplicationListAction(private val navigationManager: NavigationManager) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToPovertyApplicationList()
    }
}
