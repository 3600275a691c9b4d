/*
 * Pops the back stack to sport_main without removing it, the same options as NavigateToSportMain.
 */
package com.cyroto.app.ui.screens.main

import androidx.navigation.NavOptionsBuilder

internal object NavigateToSportMainAgain : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(route = "sport_main") { inclusive = false }
    }
}
