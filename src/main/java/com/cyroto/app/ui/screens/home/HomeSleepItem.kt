/*
 * Builds the sleep actions card from the dashboard snapshot and wires each button to an action
 * object. The routine, bed-ready and wake-up actions write to the store and then reload the shared
 * dashboard, while the dialog action only sets a flag.
 */
package com.cyroto.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyroto.app.data.preferences.HabitDashboard

/** Sleep actions card item wrapper. */
@Composable
fun LazyItemScope.HomeSleepItem(onOpenSleepSettings: () -> Unit, dashboard: MutableState<HabitDashboard>, context: Context, showSleepDialog: MutableState<Boolean>) {
    // Remembered so the same callback survives recompositions, while the other actions are created
    // anew each time.
    val openSleepDialog = remember { ShowSleepDialogAction(showSleepDialog) }
    // Checklist progress counts today's done routine items against the configured list length,
    // e.g. 2 of 5.
    HomeSleepActionsCard(
        sleepStatus = dashboard.value.sleepStatusText,
        checklistDone = dashboard.value.todayRecord.routineDoneItems.size,
        checklistTotal = dashboard.value.settings.sleepChecklistItems.size,
        onStartSleepRoutine = StartSleepRoutineAction(context, dashboard),
        onMarkBedReady = MarkBedReadyAction(context, dashboard),
        onMarkWakeUp = MarkWakeUpAction(context, dashboard),
        onOpenSleepDialog = openSleepDialog,
        onOpenSettings = onOpenSleepSettings
    )
}
