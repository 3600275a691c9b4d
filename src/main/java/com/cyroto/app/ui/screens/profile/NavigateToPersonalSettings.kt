/*
 * Click action that, when invoked, asks the given navigation manager to open personal settings.
 */
package com.cyroto.app.ui.screens.profile

import com.cyroto.app.ui.navigation.NavigationManager

internal class NavigateToPersonalSettings(
    private val navigationManager: NavigationManager
) : () -> Unit {
    override fun invoke() {
        navigationManager.navigateToPersonalSettings()
    }
}
