/*
 * Shows the home list's linked-hint card for whatever dashboard the shared state holds. Reading
 * dashboard.value during composition makes the card recompose whenever that state is replaced.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.preferences.HabitDashboard

class MainHomeLinkedHintItem(private val dashboard: MutableState<HabitDashboard>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            HomeLinkedHintCard(hint = dashboard.value.linkedHint)
        }
    }
}
