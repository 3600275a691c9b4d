/*
 * Renders a habit screen in Compose: SportMainScreen loads a HabitDashboard snapshot from
 * HabitCenterStore into state, passes it to HabitSettingsContent, which stacks read-only cards in
 * a LazyColumn, and places a bottom navigation bar below it. Data flows one way. Cards only read
 * the dashboard, and edits to weekly goals travel back up as callbacks. The save callback writes
 * the settings through the store, then reloads the whole dashboard so every card shows the saved
 * values. The goal text fields keep their own editable strings, and a nullable notice string
 * decides whether the notice card appears.
 */
package com.cyroto.app.ui.screens.main

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.cyroto.app.data.preferences.HabitCenterStore
import com.cyroto.app.data.preferences.HabitDashboard
import com.cyroto.app.data.preferences.HabitTrendPoint
import com.cyroto.app.ui.components.common.BottomNavigationBar
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.utils.UserManager

@Composable
fun SportMainScreen(
    navController: NavController,
    navigationManager: NavigationManager
) {
    // The context is used for every store read and write, for the login check and for the store
    // update in the save callback.
    val context = LocalContext.current
    // Loaded once on first composition; remember keeps this snapshot across recompositions, so
    // later changes in the store appear only after the save callback reloads it.
    var dashboard by remember { mutableStateOf(HabitCenterStore.loadDashboard(context)) }
    // Null means no notice card is shown; a non-null value inserts the card into the list until it
    // is dismissed.
    var notice by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DesignTokens.Color.pageBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the list all height left over after the bottom bar, so the bar stays
        // pinned under the scrolling content. On save, the update must run before loadDashboard;
        // reloading first would read the old goals back into state.
        HabitSettingsContent(
            modifier = Modifier.weight(1f),
            dashboard = dashboard,
            noticeText = notice,
            onDismissNotice = { notice = null },
            onSaveWeeklySettings = { water, sleep ->
                HabitCenterStore.updateSettings(context) { current ->
                    current.copy(weeklyWaterGoalDays = water, weeklySleepGoalDays = sleep)
                }
                dashboard = HabitCenterStore.loadDashboard(context)
                notice = "每周目标已更新。"
            }
        )

        // Only indices 0 and 2 navigate. Any other index, including 1 (the value passed as the
        // first argument), matches no branch and does nothing.
        BottomNavigationBar(1) { index ->
            when (index) {
                0 -> {
                    Log.d("SportMainScreen", "[首页] 跳转到 main")
                    navController.navigate("main") {
                        // launchSingleTop keeps repeated taps from stacking a second copy of the
                        // destination on top of itself.
                        launchSingleTop = true
                    }
                }

                2 -> {
                    // A logged-in user goes straight to the profile route. Otherwise the same
                    // route string is handed to navigationManager.navigateToLogin.
                    if (UserManager.isLoggedIn(context)) {
                        navController.navigate("profile_main") {
                            launchSingleTop = true
                        }
                    } else {
                        navigationManager.navigateToLogin("profile_main")
                    }
                }
            }
        }
    }
}

/**
 * Holds the two goal text fields as local state and builds the card list from the dashboard. It
 * turns the typed text into integers only when Save is pressed and passes them up through
 * onSaveWeeklySettings.
 */
@Composable
private fun HabitSettingsContent(
    modifier: Modifier,
    dashboard: HabitDashboard,
    noticeText: String?,
    onDismissNotice: () -> Unit,
    onSaveWeeklySettings: (weeklyWaterGoalDays: Int, weeklySleepGoalDays: Int) -> Unit
) {
    val settings = dashboard.settings
    // Keyed on the saved goal, so the text is rebuilt from the stored value whenever that value
    // changes. For example, saving 5 over a stored 3 resets the field to "5". If a save leaves the
    // value unchanged, whatever text is in the field stays.
    var weeklyWaterText by remember(settings.weeklyWaterGoalDays) {
        mutableStateOf(settings.weeklyWaterGoalDays.toString())
    }
    var weeklySleepText by remember(settings.weeklySleepGoalDays) {
        mutableStateOf(settings.weeklySleepGoalDays.toString())
    }

    // Items appear in a fixed order: overview, trend, optional notice, weekly goals, badges, then
    // the link hint.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = DesignTokens.Spacing.pageHorizontal),
        contentPadding = PaddingValues(top = 12.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { HabitOverviewCard(dashboard = dashboard) }

        // Streak counts and the trend list come straight from the dashboard; nothing is computed
        // here.
        item { HabitTrendCard(waterStreak = dashboard.waterStreakDays, sleepStreak = dashboard.sleepStreakDays, trend = dashboard.trend7Days) }

        // The notice item is added only while noticeText is non-null, so it sits between the trend
        // card and the goal card and takes no space otherwise.
        noticeText?.let { text ->
            item {
                NoticeCard(text = text, onDismiss = onDismissNotice)
            }
        }

        item {
            // The change callbacks keep digits only and at most one character. Typing "12" leaves
            // "1", and "a7" leaves "7", so a goal can only be 0 to 9. On save, an empty field
            // fails toIntOrNull and falls back to the stored goal; clearing the water field and
            // saving with a stored 4 saves 4 again. "0" is accepted and saved as 0.
            WeeklyGoalCard(
                weeklyWaterText = weeklyWaterText,
                weeklySleepText = weeklySleepText,
                onWaterTextChange = { weeklyWaterText = it.filter(Char::isDigit).take(1) },
                onSleepTextChange = { weeklySleepText = it.filter(Char::isDigit).take(1) },
                onSave = {
                    val waterGoal = weeklyWaterText.toIntOrNull() ?: settings.weeklyWaterGoalDays
                    val sleepGoal = weeklySleepText.toIntOrNull() ?: settings.weeklySleepGoalDays
                    onSaveWeeklySettings(waterGoal, sleepGoal)
                }
            )
        }

        item {
            BadgeSectionCard(dashboard = dashboard)
        }

        item {
            LinkRuleCard(hint = dashboard.linkedHint)
        }
    }
}

/**
 * Shows the headline figures and one progress row per habit, all read from the dashboard without
 * further calculation.
 */
@Composable
fun HabitOverviewCard(dashboard: HabitDashboard) {
    val progress = dashboard.weeklyProgress
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.container),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DesignTokens.Spacing.cardPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "习惯中心",
                color = DesignTokens.Color.textPrimary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            // The percent and the sleep status are printed exactly as the dashboard supplies them;
            // no formatting or rounding happens here.
            Text(
                text = "健康分 ${dashboard.healthScore}，饮水 ${dashboard.waterPercent}% ，睡眠 ${dashboard.sleepStatusText}",
                color = DesignTokens.Color.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )

            Text(
                text = "本周进度",
                color = DesignTokens.Color.textPrimary,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Medium
            )
            // Each row compares days done with the weekly goal days from dashboard.weeklyProgress.
            GoalProgressRow(label = "饮水", current = progress.waterDoneDays, target = progress.waterGoalDays)
            GoalProgressRow(label = "睡眠", current = progress.sleepDoneDays, target = progress.sleepGoalDays)
        }
    }
}

@Composable
private fun GoalProgressRow(label: String, current: Int, target: Int) {
    // A target of zero or less gives 0 instead of dividing by zero. Otherwise the ratio is clamped
    // to 0..1. For example, 3 of 5 gives 0.6, and 7 of 5 gives 1.4, which is clamped to 1. The
    // label still reads "7/5".
    val fraction = if (target <= 0) 0f else (current.toFloat() / target).coerceIn(0f, 1f)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "$label 达标天数",
                color = DesignTokens.Color.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = "$current/$target",
                color = DesignTokens.Color.textPrimary,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Material3's progress parameter takes a lambda, so the clamped fraction is supplied as
        // one.
        LinearProgressIndicator(
            progress = { fraction },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp),
            color = DesignTokens.Color.primary,
            trackColor = DesignTokens.Color.pageBackground
        )
    }
}

/**
 * Shows the two streak counts side by side, then one vertical bar for each point in the trend
 * list.
 */
@Composable
fun HabitTrendCard(
    waterStreak: Int,
    sleepStreak: Int,
    trend: List<HabitTrendPoint>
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
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "连续达标与 7 天趋势",
                color = DesignTokens.Color.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )

            // Both tags get weight(1f), so they split the row width equally whatever their text
            // length.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                HabitTrendTag(
                    modifier = Modifier.weight(1f),
                    label = "饮水连击",
                    value = "$waterStreak 天"
                )
                HabitTrendTag(
                    modifier = Modifier.weight(1f),
                    label = "睡眠连击",
                    value = "$sleepStreak 天"
                )
            }

            // SpaceBetween spreads the bars across the full width. The bar count equals
            // trend.size, and an empty list leaves this row empty.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                trend.forEach { point ->
                    HabitTrendBar(point = point)
                }
            }
        }
    }
}

/**
 * The default Modifier lets callers omit it. The modifier passed in is applied before the
 * background and padding, so a weight set by the caller sizes the whole tag.
 */
@Composable
private fun HabitTrendTag(modifier: Modifier = Modifier, label: String, value: String) {
    Column(
        modifier = modifier
            .background(DesignTokens.Color.pageBackground, RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = DesignTokens.Color.textTertiary,
            style = MaterialTheme.typography.labelSmall
        )
        Text(
            text = value,
            color = DesignTokens.Color.textPrimary,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun HabitTrendBar(point: HabitTrendPoint) {
    val barWidth = 20.dp
    val barHeight = 54.dp
    // The score is clamped to 0..100 and scaled to 0..1. For example, 72 gives 0.72, so the fill
    // is 54 dp × 0.72 = 38.88 dp tall. A score of 130 fills the whole bar, and −5 leaves it empty.
    val normalizedHeight = (point.healthScore.coerceIn(0, 100) / 100f)
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The outer box is the fixed-height track. BottomCenter alignment anchors the fill at the
        // bottom so it grows upward. The 999 dp corner radius exceeds half the 20 dp width, which
        // rounds both ends into a pill.
        Box(
            modifier = Modifier
                .width(barWidth)
                .height(barHeight)
                .background(
                    color = DesignTokens.Color.pageBackground,
                    shape = RoundedCornerShape(999.dp)
                ),
            contentAlignment = Alignment.BottomCenter
        ) {
            Box(
                modifier = Modifier
                    .width(barWidth)
                    .height(barHeight * normalizedHeight)
                    .background(
                        color = DesignTokens.Color.primary,
                        shape = RoundedCornerShape(999.dp)
                    )
            )
        }
        // shortLabel is printed under the bar as given by the trend point.
        Text(
            text = point.shortLabel,
            color = DesignTokens.Color.textTertiary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * The card only reports taps through onDismiss; the caller decides what dismissing means. Here it
 * clears the notice state.
 */
@Composable
fun NoticeCard(text: String, onDismiss: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.statusInfoContainer)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the message take the leftover width and wrap, which keeps the
            // dismiss button at the end of the row.
            Text(
                text = text,
                color = DesignTokens.Color.statusInfo,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f)
            )
            TextButton(onClick = onDismiss) {
                Text(
                    text = "知道了",
                    color = DesignTokens.Color.primary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * Stateless. It shows whatever strings it is given and forwards every edit and the save tap
 * unchanged. Any filtering or parsing happens in the callbacks the caller supplies.
 */
@Composable
fun WeeklyGoalCard(
    weeklyWaterText: String,
    weeklySleepText: String,
    onWaterTextChange: (String) -> Unit,
    onSleepTextChange: (String) -> Unit,
    onSave: () -> Unit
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
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "每周目标",
                color = DesignTokens.Color.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The text arrives already filtered by the caller's change callback, so the field
                // shows at most one digit.
                OutlinedTextField(
                    value = weeklyWaterText,
                    onValueChange = onWaterTextChange,
                    modifier = Modifier.weight(1f),
                    label = { Text("饮水每周目标") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = weeklySleepText,
                    onValueChange = onSleepTextChange,
                    modifier = Modifier.weight(1f),
                    label = { Text("睡眠每周目标") },
                    singleLine = true
                )
            }

            // The button passes the tap to onSave unchanged; the card does no parsing or checking
            // of the two strings.
            Button(
                onClick = onSave,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.primary)
            ) {
                Text(text = "保存目标")
            }
        }
    }
}

/**
 * Lists every badge from the dashboard in list order and marks each one as achieved or in
 * progress.
 */
@Composable
fun BadgeSectionCard(dashboard: HabitDashboard) {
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
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "徽章进度",
                color = DesignTokens.Color.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
            // badge.achieved selects both the row background and the status text color. The title
            // color is the same in both states, and an empty badge list shows only the heading.
            dashboard.badges.forEach { badge ->
                val bg = if (badge.achieved) DesignTokens.Color.statusSuccessContainer else DesignTokens.Color.pageBackground
                val fg = if (badge.achieved) DesignTokens.Color.statusSuccess else DesignTokens.Color.textSecondary
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(bg, RoundedCornerShape(10.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = badge.title,
                        color = DesignTokens.Color.textPrimary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = if (badge.achieved) "已达成" else "进行中",
                        color = fg,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/**
 * A flat panel with zero elevation and the info colors, used to show the dashboard's linkedHint
 * text as given.
 */
@Composable
fun LinkRuleCard(hint: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.statusInfoContainer),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The heading and the hint both use statusInfo so they read as one message against the
            // info container color.
            Text(
                text = "联动提示",
                color = DesignTokens.Color.statusInfo,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = hint,
                color = DesignTokens.Color.statusInfo,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
