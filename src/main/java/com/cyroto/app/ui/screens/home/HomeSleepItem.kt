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
    // These three are rebuilt on every composition, so they capture the current context and
    // dashboard.
    val startRoutine = StartSleepRoutineAction(context, dashboard)
    val bedReady = MarkBedReadyAction(context, dashboard)
    val wakeUp = MarkWakeUpAction(context, dashboard)
    // Created only once because remember has no key, so a different showSleepDialog passed later
    // is ignored.
    val showDlg = remember { ShowSleepDialogAction(showSleepDialog) }
    HomeSleepActionsCard(
        sleepStatus = dashboard.value.sleepStatusText,
        checklistDone = dashboard.value.todayRecord.routineDoneItems.size,
        checklistTotal = dashboard.value.settings.sleepChecklistItems.size,
        onStartSleepRoutine = startRoutine,
        onMarkBedReady = bedReady,
        onMarkWakeUp = wakeUp,
        onOpenSleepDialog = showDlg,
        onOpenSettings = onOpenSleepSettings
    )
}
