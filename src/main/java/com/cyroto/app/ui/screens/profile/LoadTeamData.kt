/*
 * Fetches the signed-in user's team chain from the server and writes the result into Compose state
 * holders owned by the caller. On success it resolves the current team id and, if team options are
 * already loaded, reselects the matching option through findTeamOptionById, so it stays consistent
 * with loadTeamOptions whichever runs first. Every failure path sets an error message, empties the
 * chain and resets the id to 0, while success clears the error.
 */
package com.cyroto.app.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.cyroto.app.data.model.TeamChainNode
import com.cyroto.app.data.model.TeamResponse
import com.cyroto.app.data.model.TeamTreeOption
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.UserManager

internal suspend fun loadTeamData(
    context: Context,
    gson: Gson,
    errorMessageState: MutableState<String?>,
    teamChainState: MutableState<List<TeamChainNode>>,
    currentTeamIdState: MutableState<Int>,
    isLoadingState: MutableState<Boolean>,
    teamOptionsState: MutableState<List<TeamTreeOption>>,
    selectedTeamOptionState: MutableState<TeamTreeOption?>
) {
    val userId = UserManager.getUserId(context)

    // This return happens before the loading flag is set, so isLoadingState is never touched for a
    // logged-out user.
    if (userId.isNullOrEmpty()) {
        errorMessageState.value = "请先登录"
        teamChainState.value = emptyList()
        currentTeamIdState.value = 0
        return
    }

    isLoadingState.value = true
    // The finally block clears the loading flag on every outcome, including cancellation.
    try {
        // The only body field is the user id; the server works out the team chain from it.
        val params = mapOf(
            "user_id" to userId
        )

        val result = NetworkUtils.postJsonWithAuth(
            context = context,
            url = "https://app.example/api/get_team.php",
            jsonBody = params
        )

        when (result) {
            is NetworkResult.Success -> {
                try {
                    val response = gson.fromJson(result.data, TeamResponse::class.java)

                    // A body that parses but carries a code other than 200 is a failure: its
                    // message is shown even though the transport succeeded.
                    if (response.code == 200) {
                        val data = response.data
                        // A missing data object or missing chain both become an empty list, so the
                        // state is never null.
                        val chain = data?.teamChain ?: emptyList()
                        teamChainState.value = chain

                        // Prefer the explicit team id, then the team node, then the last node of the chain
                        val resolvedId =
                            data?.teamId?.takeIf { it > 0 }
                                ?: data?.team?.id?.takeIf { it > 0 }
                                ?: chain.lastOrNull()?.id
                                ?: 0
                        // takeIf drops ids of 0 or below, so each fallback is only tried when the
                        // earlier id is absent or non-positive. For example, teamId 0, team.id 7
                        // and a chain ending in id 12 resolve to 7. With no ids and an empty
                        // chain, the result is 0.
                        currentTeamIdState.value = resolvedId

                        // With no options loaded, the selection is left alone; loadTeamOptions
                        // later matches on currentTeamIdState, which this call has just set.
                        if (teamOptionsState.value.isNotEmpty()) {
                            selectedTeamOptionState.value =
                                findTeamOptionById(teamOptionsState.value, resolvedId)
                        }

                        errorMessageState.value = null
                    } else {
                        errorMessageState.value = response.message
                        teamChainState.value = emptyList()
                        currentTeamIdState.value = 0
                    }
                } catch (e: Exception) {
                    // This catch also covers anything else that throws in the success branch, not
                    // only the Gson parse, and it resets state the same way.
                    errorMessageState.value = "辖区数据解析失败"
                    teamChainState.value = emptyList()
                    currentTeamIdState.value = 0
                }
            }

            is NetworkResult.Error -> {
                // The raw error message goes through parseApiErrorMessage, with a fixed fallback
                // text for fetching team data.
                errorMessageState.value =
                    result.message.parseApiErrorMessage("获取辖区数据失败")
                teamChainState.value = emptyList()
                currentTeamIdState.value = 0
            }

            is NetworkResult.Exception -> {
                // The exception message can be null, and a fixed network-error text is used in
                // that case.
                errorMessageState.value =
                    result.exception.message ?: "网络异常，请稍后重试"
                teamChainState.value = emptyList()
                currentTeamIdState.value = 0
            }
        }
    } finally {
        isLoadingState.value = false
    }
}
