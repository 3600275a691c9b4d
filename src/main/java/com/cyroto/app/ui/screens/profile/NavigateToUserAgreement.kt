/*
 * Click action that asks the given navigation manager to open the user agreement.
 */
package com.cyroto.app.ui.screens.profile

import com.cyroto.app.ui.navigation.NavigationManager

internal class NavigateToUserAgreement(
    private val navigationManager: NavigationManager
) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToUserAgreement()
    }
}
