/*
 * Click action that asks the given navigation manager to open the privacy policy.
 */
package com.cyroto.app.ui.screens.profile

import com.cyroto.app.ui.navigation.NavigationManager

internal class NavigateToPrivacyPolicy(
    private val navigationManager: NavigationManager
) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToPrivacyPolicy()
    }
}
