/*
 * Downloads the team tree, filtered by the tree and status query parameters, and flattens it into
 * the option list used by the selector. It then selects the option that matches
 * currentTeamIdState, so the selection follows whatever id loadTeamData has set. Failures are
 * shown as toasts rather than written to an error state, and they clear both the options and the
 * selection.
 */
package com.cyroto.app.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.model.TeamTreeOption
import com.cyroto.app.data.model.UserTeamListResponse
import com.cyroto.app.data.model.flattenTeamTree
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.ToastUtils

internal suspend fun loadTeamOptions(
    context: Context,
    isLoadingTeamsState: MutableState<Boolean>,
    teamOptionsState: MutableState<List<TeamTreeOption>>,
    currentTeamIdState: MutableState<Int>,
    selectedTeamOptionState: MutableState<TeamTreeOption?>
) {
    isLoadingTeamsState.value = true
    try {
        val result = NetworkUtils.get(
            url = "https://app.example/api/user_team_list.php?tree=1&status=normal",
            context = context
        )

        when (result) {
            is NetworkResult.Success -> {
                // parseJson can return null. The safe call below then fails the code check and a
                // fallback toast text is shown.
                val response = NetworkUtils.parseJson(result.data, UserTeamListResponse::class.java)
                if (response?.code == 200) {
                    // A missing data object or list becomes an empty list before flattening.
                    val options = flattenTeamTree(response.data?.list.orEmpty())
                    teamOptionsState.value = options
                    selectedTeamOptionState.value = findTeamOptionById(options, currentTeamIdState.value)
                } else {
                    ToastUtils.showErrorToast(context, response?.message ?: "获取辖区列表失败")
                    teamOptionsState.value = emptyList()
                    selectedTeamOptionState.value = null
                }
            }
            is NetworkResult.Error -> {
                // Unlike loadTeamData, this passes the whole Error result to parseApiErrorMessage,
                // not just its message string.
                ToastUtils.showErrorToast(context, result.parseApiErrorMessage())
                teamOptionsState.value = emptyList()
                selectedTeamOptionState.value = null
            }
            is NetworkResult.Exception -> {
                ToastUtils.showErrorToast(context, "网络异常：${result.exception.message}")
                teamOptionsState.value = emptyList()
                selectedTeamOptionState.value = null
            }
        }
    } finally {
        // This runs on every outcome, so the team-loading indicator cannot stay stuck on.
        isLoadingTeamsState.value = false
    }
}
