/*
 * Navigation options that pop the back stack to sport_main and keep that destination on the stack.
 */
package com.cyroto.app.ui.screens.main

import androidx.navigation.NavOptionsBuilder

internal object NavigateToSportMain : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(route = "sport_main") { inclusive = false }
    }
}
