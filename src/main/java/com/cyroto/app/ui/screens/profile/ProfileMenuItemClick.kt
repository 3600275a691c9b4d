/*
 * Click action that forwards each invocation to the onClick of the wrapped menu item.
 */
package com.cyroto.app.ui.screens.profile

import com.cyroto.app.data.model.ProfileMenuItem

internal class ProfileMenuItemClick(
    private val item: ProfileMenuItem
) : () -> Unit {
    override fun invoke() {
        item.onClick()
    }
}
