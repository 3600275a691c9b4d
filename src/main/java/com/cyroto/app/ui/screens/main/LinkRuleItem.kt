/*
 * Returns a lazy list item body that shows LinkRuleCard using only the dashboard's linkedHint
 * field.
 */
package com.cyroto.app.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyroto.app.data.preferences.HabitDashboard

/**
 * The card is given no other dashboard fields.
 */
internal fun LinkRuleItem(
    dashboard: HabitDashboard,
): @Composable LazyItemScope.() -> Unit = {
    LinkRuleCard(
        hint = dashboard.linkedHint,
    )
}
