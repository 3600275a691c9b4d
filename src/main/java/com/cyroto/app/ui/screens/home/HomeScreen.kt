/*
 * Builds the home screen's tabbed shell and its habit dashboard tab. HomeScreen keeps the selected
 * tab and an optional selected sport item in remembered state. When an item is selected, an
 * article detail view replaces the whole shell; otherwise the current tab body and the bottom bar
 * are shown. MainHomeContent loads a dashboard snapshot from HabitCenterStore and hands its fields
 * to stateless cards. After each store call made by a card button or the sleep dialog, it reloads
 * the snapshot so the cards recompose with the new values.
 */
package com.cyroto.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.LocalDrink
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.cyroto.app.data.model.SportItem
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitTimelineEvent
import com.cyroto.app.data.preferences.HabitTimelineType
import com.cyroto.app.ui.components.common.BottomNavigationBar
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.ui.screens.profile.ProfileScreen
import com.cyroto.app.ui.screens.sport.ArticleDetailScreen
import com.cyroto.app.ui.screens.sport.SportScreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Hosts the three tabs and the article detail view. Tab state and selection live here rather than
 * in the tabs, so they survive while a tab body leaves composition.
 */
@Composable
fun HomeScreen(
    navController: NavController,
    navigationManager: NavigationManager,
    initialTabIndex: Int = 0
) {
    // The remember call has no key, so only the first composition reads initialTabIndex. A later
    // call with a different initialTabIndex keeps the tab already selected.
    var selectedTabIndex by remember { mutableStateOf(initialTabIndex) }
    // Null means the tab shell is shown; any non-null item switches the whole screen, bottom bar
    // included, to the detail view.
    var selectedSport by remember { mutableStateOf<SportItem?>(null) }

    // The item is read through a delegated var, so Kotlin cannot smart-cast it after the null
    // check; that is why each access below uses the not-null assertion. Because selectedTabIndex
    // is held above this branch, clearing the item in onBack returns to the same tab. The tab's
    // own remembered state is rebuilt, because the tab left composition.
    if (selectedSport != null) {
        ArticleDetailScreen(
            articleTitle = selectedSport!!.name,
            articleType = selectedSport!!.category,
            imageRes = selectedSport!!.imageRes,
            content = selectedSport!!.description,
            onBack = { selectedSport = null }
        )
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(DesignTokens.Color.pageBackground)
        ) {
            // The weight makes the tab body take all height left after the bottom bar, which keeps
            // the bar pinned at the bottom.
            Box(modifier = Modifier.weight(1f)) {
                // Only indices 0, 1 and 2 have a body. Any other value leaves this box empty while
                // the bar stays visible.
                when (selectedTabIndex) {
                    // Tab 0 can switch to the other tabs by setting the index directly. The two
                    // settings callbacks leave this screen through the navigation manager.
                    0 -> MainHomeContent(
                        onSportClick = { selectedSport = it },
                        onOpenProfile = { selectedTabIndex = 2 },
                        onOpenFeatured = { selectedTabIndex = 1 },
                        onOpenWaterSettings = { navigationManager.navigateToHabitWaterSettings() },
                        onOpenSleepSettings = { navigationManager.navigateToHabitSleepSettings() }
                    )
                    // Each article from tab 1 is converted into a SportItem so the detail branch
                    // above takes a single type. The numeric id becomes a string and cover_image
                    // is passed on as imageRes.
                    1 -> SportScreen(
                        onSportClick = { article ->
                            selectedSport = SportItem(
                                id = article.id.toString(),
                                name = article.title,
                                category = article.type,
                                imageRes = article.cover_image,
                                description = article.content
                            )
                        }
                    )
                    2 -> ProfileScreen(navController, navigationManager)
                }
            }

            // The bar reports the tapped index, and storing it here is what switches the body
            // above.
            BottomNavigationBar(selectedTabIndex) { selectedTabIndex = it }
        }
    }
}

/**
 * The dashboard tab. All callbacks default to no-ops, so it can be composed without navigation
 * wiring.
 */
@Composable
fun MainHomeContent(
    onSportClick: (SportItem) -> Unit = {},
    onOpenProfile: () -> Unit = {},
    onOpenFeatured: () -> Unit = {},
    onOpenWaterSettings: () -> Unit = {},
    onOpenSleepSettings: () -> Unit = {}
) {
    // The context is used both to load the dashboard and for every HabitCenterStore write below.
    val context = LocalContext.current
    // Loaded once when this composable enters composition. Afterwards only refresh replaces it, so
    // changes made outside this screen appear only when the composable is created again.
    var dashboard by remember { mutableStateOf(HabitCenterStore.loadDashboard(context)) }
    // Kept apart from the dashboard, so a refresh does not close or reopen the dialog.
    var showSleepDialog by remember { mutableStateOf(false) }

    // Reloads the dashboard after a record has been saved.
    fun refresh() {
        dashboard = HabitCenterStore.loadDashboard(context)
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(DesignTokens.Color.pageBackground)
            .padding(horizontal = DesignTokens.Spacing.pageHorizontal),
        contentPadding = PaddingValues(top = 12.dp, bottom = 118.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            // All three values come from the same snapshot. The bedtime minute is turned into
            // display text by the store's formatter.
            HomeScoreCard(
                score = dashboard.healthScore,
                waterRemainingMl = dashboard.waterRemainingMl,
                bedtimeText = HabitCenterStore.formatMinute(dashboard.settings.sleepBedtimeMinute)
            )
        }

        item {
            // Each water tap writes through the store first and then reloads. The card only shows
            // what the reloaded snapshot says and keeps no running total of its own.
            HomeWaterActionsCard(
                cupPreset = dashboard.settings.cupPresetMl,
                currentWaterMl = dashboard.todayRecord.waterMl,
                waterGoalMl = dashboard.settings.waterGoalMl,
                waterPercent = dashboard.waterPercent,
                onAddWater = { ml ->
                    HabitCenterStore.addWater(context, ml)
                    refresh()
                },
                onOpenSettings = onOpenWaterSettings
            )
        }

        item {
            // The checklist counts compare today's finished items with the configured items. For
            // example, 2 done of 4 configured shows 2/4.
            HomeSleepActionsCard(
                sleepStatus = dashboard.sleepStatusText,
                checklistDone = dashboard.todayRecord.routineDoneItems.size,
                checklistTotal = dashboard.settings.sleepChecklistItems.size,
                onStartSleepRoutine = {
                    HabitCenterStore.startSleepRoutine(context)
                    refresh()
                },
                onMarkBedReady = {
                    HabitCenterStore.markBedReady(context)
                    refresh()
                },
                onMarkWakeUp = {
                    HabitCenterStore.markWakeUp(context)
                    refresh()
                },
                onOpenSleepDialog = { showSleepDialog = true },
                onOpenSettings = onOpenSleepSettings
            )
        }

        item {
            // Passes the whole timeline; the card itself limits how many entries are shown.
            HomeTimelineCard(events = dashboard.timeline)
        }

        item {
            HomeLinkedHintCard(hint = dashboard.linkedHint)
        }
    }

    // The dialog is placed outside the LazyColumn, so it does not depend on list scrolling or item
    // composition.
    if (showSleepDialog) {
        SleepSummaryDialog(
            initialHours = dashboard.todayRecord.sleepDurationHours?.toString().orEmpty(),
            initialQuality = dashboard.todayRecord.sleepQuality ?: 3,
            initialNote = dashboard.todayRecord.sleepNote,
            onDismiss = { showSleepDialog = false },
            onConfirm = { hours, quality, note ->
                HabitCenterStore.saveSleepSummaryToday(
                    context = context,
                    sleepHours = hours,
                    sleepQuality = quality,
                    sleepNote = note
                )
                showSleepDialog = false
                refresh()
            }
        )
    }
}

/**
 * Shows a title, then either an empty-state message or the timeline rows.
 */
@Composable
fun HomeTimelineCard(events: List<HabitTimelineEvent>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DesignTokens.Spacing.cardPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = "\u4eca\u65e5\u65f6\u95f4\u7ebf",
                color = DesignTokens.Color.textPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall
            )
            // An empty list shows a single hint line instead of any rows.
            if (events.isEmpty()) {
                Text(
                    text = "\u4eca\u5929\u8fd8\u6ca1\u6709\u6253\u5361\u8bb0\u5f55\uff0c\u5148\u5b8c\u6210\u4e00\u9879\u52a8\u4f5c\u5427\u3002",
                    color = DesignTokens.Color.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                // At most six rows are shown, taken from the front of the list in the order the
                // dashboard supplies.
                events.take(6).forEach { event ->
                    TimelineRow(event)
                }
            }
        }
    }
}

/**
 * One timeline entry: a coloured dot, the title and subtitle, and the time of day on the right.
 */
@Composable
private fun TimelineRow(event: HabitTimelineEvent) {
    // Water events use the primary colour; every other event type uses the accent colour.
    val color = if (event.type == HabitTimelineType.WATER) DesignTokens.Color.primary else DesignTokens.Color.accent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DesignTokens.Color.pageBackground, RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 999 dp corner radius is larger than half of the 8 dp box, so the shape is drawn as a
        // full circle.
        Box(modifier = Modifier.size(8.dp).background(color, RoundedCornerShape(999.dp)))
        // The weight lets the text column take the free width, which pushes the time to the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = event.title,
                color = DesignTokens.Color.textPrimary,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = event.subtitle,
                color = DesignTokens.Color.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The timestamp is read as milliseconds since the epoch and printed in 24-hour form in the
        // device's default time zone; for example, 21:05. A new formatter is made on every
        // composition of the row.
        Text(
            text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(event.timestamp)),
            color = DesignTokens.Color.textTertiary,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * A gradient banner with the health score and one hint line. Which hint appears depends on the
 * remaining water.
 */
@Composable
fun HomeScoreCard(score: Int, waterRemainingMl: Int, bedtimeText: String) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            DesignTokens.Color.gradientStart,
                            DesignTokens.Color.gradientEnd
                        )
                    ),
                    RoundedCornerShape(DesignTokens.Radius.card)
                )
                .padding(14.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = "今日健康分 $score",
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = if (waterRemainingMl > 0) {
                        "距离饮水目标还差 ${waterRemainingMl}ml，今晚 $bedtimeText 前入睡更稳。"
                    } else {
                        "饮水已达标，保持睡眠节奏即可冲刺满分。"
                    },
                    color = Color.White.copy(alpha = 0.92f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Shows the water total against the goal, a progress bar, and one add button per preset. Adding is
 * left to the caller.
 */
@Composable
fun HomeWaterActionsCard(
    cupPreset: List<Int>,
    currentWaterMl: Int,
    waterGoalMl: Int,
    waterPercent: Int,
    onAddWater: (Int) -> Unit,
    onOpenSettings: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DesignTokens.Spacing.cardPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(Icons.Filled.LocalDrink, contentDescription = null, modifier = Modifier.size(18.dp), tint = DesignTokens.Color.primary)
                    Text(
                        text = "饮水记录",
                        color = DesignTokens.Color.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                // Opens water settings through the caller; the card itself does not navigate.
                IconButton(onClick = onOpenSettings) {
                    Icon(Icons.Filled.Settings, contentDescription = null, tint = DesignTokens.Color.textSecondary)
                }
            }
            Text(
                text = "今日已饮水 ${currentWaterMl}ml / 目标 ${waterGoalMl}ml",
                color = DesignTokens.Color.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            // The percent is scaled to a fraction; for example, 45 becomes 0.45. The lambda form
            // lets the indicator read the value when it draws.
            LinearProgressIndicator(
                progress = { waterPercent / 100f },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp),
                color = DesignTokens.Color.primary,
                trackColor = DesignTokens.Color.pageBackground
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One button per preset, each with equal weight, so they share the row width
                // evenly. For example, three presets of 200, 300 and 500 give three equal buttons.
                // An empty list shows no buttons.
                cupPreset.forEach { cup ->
                    OutlinedButton(
                        onClick = { onAddWater(cup) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Text(text = "${cup}ml")
                    }
                }
            }
        }
    }
}

/**
 * Stateless sleep card: shows the status and checklist progress and passes each of its four
 * actions, plus settings, to the caller.
 */
@Composable
fun HomeSleepActionsCard(
    sleepStatus: String,
    checklistDone: Int,
    checklistTotal: Int,
    onStartSleepRoutine: () -> Unit,
    onMarkBedReady: () -> Unit,
    onMarkWakeUp: () -> Unit,
    onOpenSleepDialog: () -> Unit,
    onOpenSettings: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DesignTokens.Spacing.cardPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(Icons.Filled.Bedtime, contentDescription = null, modifier = Modifier.size(18.dp), tint = DesignTokens.Color.accent)
                    Text(
                        text = "睡眠记录",
                        color = DesignTokens.Color.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                IconButton(onClick = onOpenSettings) {
                    Icon(Icons.Filled.Settings, contentDescription = null, tint = DesignTokens.Color.textSecondary)
                }
            }
            Text(
                text = "睡眠流程（当前：$sleepStatus）",
                color = DesignTokens.Color.textPrimary,
                style = MaterialTheme.typography.labelLarge
            )
            // Shows the counts exactly as passed in; no check is made that done is less than or
            // equal to total.
            Text(
                text = "睡前流程完成 ${checklistDone}/${checklistTotal}",
                color = DesignTokens.Color.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            // Two rows of two weighted buttons keep the four actions at equal widths.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Button(
                    onClick = onStartSleepRoutine,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.accent)
                ) {
                    Text(text = "开始睡前流程")
                }
                OutlinedButton(
                    onClick = onMarkBedReady,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text(text = "已上床")
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(
                    onClick = onMarkWakeUp,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text(text = "已起床")
                }
                // This button only opens the dialog. Saving happens through the dialog's confirm
                // path in the caller.
                Button(
                    onClick = onOpenSleepDialog,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.primary)
                ) {
                    Text(text = "记录睡眠")
                }
            }
        }
    }
}

/**
 * Single-line hint card in the info colours. Its zero elevation makes it sit flat, unlike the
 * other cards.
 */
@Composable
fun HomeLinkedHintCard(hint: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.statusInfoContainer),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Star, contentDescription = null, tint = DesignTokens.Color.statusInfo)
            Text(text = hint, color = DesignTokens.Color.statusInfo, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Collects hours, a 1 to 5 quality and a note. Only input that passes the hours check reaches
 * onConfirm.
 */
@Composable
private fun SleepSummaryDialog(
    initialHours: String,
    initialQuality: Int,
    initialNote: String,
    onDismiss: () -> Unit,
    onConfirm: (Double, Int, String) -> Unit
) {
    // Keyed on the initial value, so a new initial value from the caller resets the field. Edits
    // made by the user are kept otherwise.
    var hoursText by remember(initialHours) { mutableStateOf(initialHours) }
    var note by remember(initialNote) { mutableStateOf(initialNote) }
    // A float is stored because the Slider works on floats. It is turned back into an Int on
    // display and on save.
    var quality by remember(initialQuality) { mutableFloatStateOf(initialQuality.toFloat()) }
    // Not keyed. Once set, the message stays while the user edits, and it goes away only when the
    // dialog leaves composition.
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val parsed = hoursText.toDoubleOrNull()
                    if (parsed == null || parsed <= 0.0) {
                        error = "请输入有效的睡眠时长"
                        return@TextButton
                    }
                    onConfirm(parsed, quality.toInt(), note)
                }
            ) {
                Text(text = "保存")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "取消")
            }
        },
        title = {
            Text(text = "记录睡眠")
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = hoursText,
                    onValueChange = { hoursText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "睡眠时长（小时）") },
                    placeholder = { Text(text = "例如 7.5") },
                    singleLine = true
                )
                Text(
                    text = "质量评分 ${quality.toInt()} / 5",
                    color = DesignTokens.Color.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                // Three steps across 1 to 5 give five snap positions, 1 through 5. That is why
                // toInt() gives the whole score.
                Slider(
                    value = quality,
                    onValueChange = { quality = it },
                    valueRange = 1f..5f,
                    steps = 3
                )
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "备注") },
                    placeholder = { Text(text = "可选") }
                )
                // The error is read through a delegated var, so the null check cannot smart-cast
                // it; that is why the not-null assertion is needed below.
                if (error != null) {
                    Text(
                        text = error!!,
                        color = DesignTokens.Color.statusError,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    )
}
