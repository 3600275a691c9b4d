/*
 * Shows the user's current team chain and lets them choose and submit a different team from a
 * dropdown. MyTeamScreen keeps its screen state in remembered MutableState holders and passes
 * those holders to suspend helpers launched on a composition-scoped coroutine scope, so the
 * helpers can read and update the state and the UI recomposes. TeamSelectorSection holds no state
 * of its own: it draws the dropdown and submit button only from the values and callbacks it is
 * given. buildTeamChainDisplayItems turns the chain into indented rows for TeamChainNameRow. Two
 * String extensions read the code and message fields from a JSON response body, using fallbacks
 * when they are missing.
 */
package com.cyroto.app.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.gson.Gson
import com.cyroto.app.data.model.TeamChainNode
import com.cyroto.app.data.model.TeamTreeOption
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.utils.ToastUtils
import com.cyroto.app.utils.UserManager
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun MyTeamScreen(
    navController: NavController,
    navigationManager: NavigationManager
) {
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // load still in flight cannot update state after that.
    val coroutineScope = rememberCoroutineScope()
    val gson = remember { Gson() }

    // Each value is kept as its MutableState object and read through a delegate. The object itself
    // goes to the helper functions, and the delegate gives plain reads in the UI.
    val isLoadingState = remember { mutableStateOf(false) }
    val isLoading by isLoadingState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    val errorMessage by errorMessageState
    val teamChainState = remember { mutableStateOf<List<TeamChainNode>>(emptyList()) }
    val teamChain by teamChainState
    val currentTeamIdState = remember { mutableStateOf(0) }
    val currentTeamId by currentTeamIdState

    val isLoadingTeamsState = remember { mutableStateOf(false) }
    val isLoadingTeams by isLoadingTeamsState
    val teamOptionsState = remember { mutableStateOf<List<TeamTreeOption>>(emptyList()) }
    val teamOptions by teamOptionsState
    val selectedTeamOptionState = remember { mutableStateOf<TeamTreeOption?>(null) }
    var selectedTeamOption by selectedTeamOptionState
    val isSubmittingTeamState = remember { mutableStateOf(false) }
    val isSubmittingTeam by isSubmittingTeamState
    // Only the menu's open flag is a plain delegated var, because no helper needs to change it.
    var teamMenuExpanded by remember { mutableStateOf(false) }

    fun loadTeamData() {
        // Named arguments resolve to the top-level suspend overload rather than to this
        // zero-argument local function.
        coroutineScope.launch {
            // The options are passed as their state, so each call reads the latest teamOptions
            // rather than the list captured at launch.
            loadTeamData(
                context = context,
                gson = gson,
                errorMessageState = errorMessageState,
                teamChainState = teamChainState,
                currentTeamIdState = currentTeamIdState,
                isLoadingState = isLoadingState,
                teamOptionsState = teamOptionsState,
                selectedTeamOptionState = selectedTeamOptionState
            )
        }
    }

    fun loadTeamOptions() {
        coroutineScope.launch {
            loadTeamOptions(
                context = context,
                isLoadingTeamsState = isLoadingTeamsState,
                teamOptionsState = teamOptionsState,
                currentTeamIdState = currentTeamIdState,
                selectedTeamOptionState = selectedTeamOptionState
            )
        }
    }

    // The checks run in order: a missing selection, then a selection equal to the current team,
    // then a missing user id. Only when all three pass is a request launched. Choosing the current
    // team shows a success toast and sends nothing.
    fun submitSelectedTeam() {
        val selectedTeam = selectedTeamOption
        when {
            selectedTeam == null -> {
                ToastUtils.showErrorToast(context, "请先选择辖区")
                return
            }
            selectedTeam.id == currentTeamId -> {
                ToastUtils.showSuccessToast(context, "当前已是该辖区")
                return
            }
            else -> {
                val userId = UserManager.getUserId(context)
                if (userId.isNullOrEmpty()) {
                    ToastUtils.showErrorToast(context, "请先登录")
                    return
                }
                coroutineScope.launch {
                    submitSelectedTeam(
                        userId = userId,
                        selected = selectedTeam,
                        context = context,
                        loadTeamData = ::loadTeamData,
                        isSubmittingTeamState = isSubmittingTeamState,
                        currentTeamIdState = currentTeamIdState
                    )
                }
            }
        }
    }

    // Starts two separate coroutines. Nothing sets which of the two finishes first.
    fun refreshAll() {
        loadTeamData()
        loadTeamOptions()
    }

    // The Unit key runs this once each time the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        refreshAll()
    }

    Scaffold(
        topBar = {
            TopAppBarWithBack(
                title = "我的辖区",
                onBack = { navController.popBackStack() },
                actions = {
                    TextButton(
                        onClick = { refreshAll() },
                        enabled = !isLoading && !isLoadingTeams && !isSubmittingTeam
                    ) {
                        Text("刷新")
                    }
                }
            )
        },
        containerColor = DesignTokens.Color.pageBackground
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = DesignTokens.Spacing.pageHorizontal)
        ) {
            Spacer(modifier = Modifier.height(12.dp))

            // This is recomputed on each recomposition. For example, with a selected id of 5 and
            // currentTeamId 5, it is false and the button stays disabled.
            val canSubmitSelection = !isLoading &&
                !isLoadingTeams &&
                !isSubmittingTeam &&
                selectedTeamOption != null &&
                selectedTeamOption?.id != currentTeamId

            TeamSelectorSection(
                teamOptions = teamOptions,
                selectedTeamOption = selectedTeamOption,
                teamMenuExpanded = teamMenuExpanded,
                isLoadingTeams = isLoadingTeams,
                isSubmittingTeam = isSubmittingTeam,
                canSubmitSelection = canSubmitSelection,
                onExpandedChange = { teamMenuExpanded = it },
                onDismissMenu = { teamMenuExpanded = false },
                onSelectTeam = {
                    selectedTeamOption = it
                    teamMenuExpanded = false
                },
                onReloadOptions = ::loadTeamOptions,
                onSubmitSelection = ::submitSelectedTeam
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The weight makes this Box fill the height left below the selector inside the Column.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {

            // The early returns show exactly one state, in priority order: loading, then error,
            // then empty, then the list.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "加载中...",
                        color = DesignTokens.Color.textTertiary,
                        fontSize = 14.sp
                    )
                }
                return@Box
            }

            if (!errorMessage.isNullOrBlank()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = errorMessage ?: "",
                            color = DesignTokens.Color.brandRed,
                            fontSize = 14.sp
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Button(
                            onClick = ::loadTeamData,
                            enabled = !isSubmittingTeam,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = DesignTokens.Color.brandRed,
                                contentColor = Color.White
                            )
                        ) {
                            Text("重试")
                        }
                    }
                }
                return@Box
            }

            // This is rebuilt from teamChain on each recomposition of this block.
            val displayItems = buildTeamChainDisplayItems(teamChain)
            if (displayItems.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "你还没有选择辖区，请及时选择",
                        color = DesignTokens.Color.textTertiary,
                        fontSize = 14.sp
                    )
                }
                return@Box
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                items(displayItems) { item ->
                    TeamChainNameRow(item = item)
                }
            }
        }
        }
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun TeamSelectorSection(
    teamOptions: List<TeamTreeOption>,
    selectedTeamOption: TeamTreeOption?,
    teamMenuExpanded: Boolean,
    isLoadingTeams: Boolean,
    isSubmittingTeam: Boolean,
    canSubmitSelection: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onDismissMenu: () -> Unit,
    onSelectTeam: (TeamTreeOption) -> Unit,
    onReloadOptions: () -> Unit,
    onSubmitSelection: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "辖区选择",
            color = DesignTokens.Color.textSecondary,
            fontSize = 13.sp
        )
        Spacer(modifier = Modifier.height(6.dp))

        // Opening requests are ignored while options load, while a submit is running, or when
        // there are no options. This matches the enabled rule of the text field below.
        ExposedDropdownMenuBox(
            expanded = teamMenuExpanded,
            onExpandedChange = {
                if (!isLoadingTeams && !isSubmittingTeam && teamOptions.isNotEmpty()) {
                    onExpandedChange(it)
                }
            }
        ) {
            // The field is read-only and its change handler does nothing. It shows the selection,
            // and choices are made only through the menu items.
            OutlinedTextField(
                value = selectedTeamOption?.displayName().orEmpty(),
                onValueChange = {},
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth(),
                readOnly = true,
                enabled = !isLoadingTeams && !isSubmittingTeam && teamOptions.isNotEmpty(),
                label = { Text("所属辖区") },
                placeholder = {
                    Text(
                        when {
                            isLoadingTeams -> "加载中..."
                            teamOptions.isEmpty() -> "暂无可选辖区"
                            else -> "请选择辖区"
                        }
                    )
                },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = teamMenuExpanded)
                },
                singleLine = true
            )

            ExposedDropdownMenu(
                expanded = teamMenuExpanded,
                onDismissRequest = onDismissMenu
            ) {
                teamOptions.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.displayName()) },
                        onClick = { onSelectTeam(option) }
                    )
                }
            }
        }

        // Shown only after loading ends with an empty list, giving a way to fetch the options
        // again.
        if (!isLoadingTeams && teamOptions.isEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(onClick = onReloadOptions, enabled = !isSubmittingTeam) {
                    Text("重新加载")
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        Button(
            onClick = onSubmitSelection,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp),
            enabled = canSubmitSelection,
            colors = ButtonDefaults.buttonColors(
                containerColor = DesignTokens.Color.brandRed,
                contentColor = Color.White
            )
        ) {
            // While a submit is running, the label is replaced by a small spinner and a progress
            // text.
            if (isSubmittingTeam) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color.White
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("提交中...", fontSize = 14.sp)
            } else {
                Text("更新辖区", fontSize = 14.sp)
            }
        }
    }
}

@Composable
internal fun TeamChainNameRow(item: TeamChainDisplayItem) {
    // Indent grows 20dp per level from an 8dp base. For example, level 2 gives 8 + 40 = 48dp.
    val leftPadding = (8 + item.level * 20).dp
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .padding(start = leftPadding, top = 10.dp, end = 16.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.name,
            color = DesignTokens.Color.textPrimary,
            fontSize = 16.sp,
            fontWeight = if (item.level == 0) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

internal fun buildTeamChainDisplayItems(chain: List<TeamChainNode>): List<TeamChainDisplayItem> {
    if (chain.isEmpty()) return emptyList()
    // Maps each node id already seen to its computed level. A node can therefore inherit a level
    // only from a parent that appears earlier in the list. A repeated id overwrites the earlier
    // entry.
    val levelById = linkedMapOf<Int, Int>()
    // Roots sit at level 0, known children one below their parent; otherwise the position in the chain is used.
    return chain.mapIndexed { index, node ->
        val level = when {
            node.pid == 0 -> 0
            levelById.containsKey(node.pid) -> (levelById[node.pid] ?: 0) + 1
            else -> index
        }
        levelById[node.id] = level
        TeamChainDisplayItem(
            name = node.name.ifBlank { "未命名辖区" },
            level = level
        )
    }
}

internal fun findTeamOptionById(options: List<TeamTreeOption>, teamId: Int): TeamTreeOption? {
    // Ids of zero or below return null without searching. When ids repeat, the first matching
    // option is returned.
    if (teamId <= 0) return null
    return options.firstOrNull { it.id == teamId }
}

/**
 * Reads "message" from a JSON body. If the body is not valid JSON, the body text itself is
 * returned unless it is blank. For example, "oops" returns "oops", while "{}" and "" both return
 * fallback.
 */
internal fun String.parseApiErrorMessage(fallback: String): String {
    return try {
        JSONObject(this).optString("message", fallback).ifBlank { fallback }
    } catch (_: Exception) {
        ifBlank { fallback }
    }
}

/**
 * A missing or non-numeric "code" becomes 200. A body that is not JSON also gives 200 with
 * fallbackMessage, so callers see a parse failure with the same code as a body reporting 200.
 */
internal fun String.parseApiCodeAndMessage(fallbackMessage: String): Pair<Int, String> {
    return try {
        val json = JSONObject(this)
        val code = json.optInt("code", 200)
        val message = json.optString("message", fallbackMessage).ifBlank { fallbackMessage }
        code to message
    } catch (_: Exception) {
        200 to fallbackMessage
    }
}
