/*
 * Sends the chosen team id for the given user to the server. On API code 200 it shows a success
 * toast, sets currentTeamIdState to the chosen id and calls the loadTeamData callback to refresh
 * the chain. Every other outcome only shows an error toast and leaves the team state as it was.
 * isSubmittingTeamState is true for the whole request.
 */
package com.cyroto.app.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.cyroto.app.data.model.TeamTreeOption
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.ToastUtils

internal suspend fun submitSelectedTeam(
    userId: String,
    selected: TeamTreeOption,
    context: Context,
    loadTeamData: () -> Unit,
    isSubmittingTeamState: MutableState<Boolean>,
    currentTeamIdState: MutableState<Int>
) {
    isSubmittingTeamState.value = true
    try {
        val params = mapOf(
            "user_id" to userId,
            "team_id" to selected.id
        )
        val result = NetworkUtils.postJsonWithAuth(
            context = context,
            url = "https://app.example/api/set_user_team.php",
            jsonBody = params
        )

        when (result) {
            is NetworkResult.Success -> {
                // The code and message come from the raw body. A fixed success text is used when
                // the body has no message.
                val (apiCode, apiMessage) = result.data.parseApiCodeAndMessage("辖区设置成功")
                if (apiCode == 200) {
                    ToastUtils.showSuccessToast(context, apiMessage)
                    // The id is set before the refresh so the UI shows the new team at once. The
                    // refresh may later replace it with the id the server resolves.
                    currentTeamIdState.value = selected.id
                    loadTeamData()
                } else {
                    ToastUtils.showErrorToast(context, apiMessage)
                }
            }
            is NetworkResult.Error -> {
                // Error results use a fixed fallback text for setting the team.
                ToastUtils.showErrorToast(context, result.message.parseApiErrorMessage("设置辖区失败"))
            }
            is NetworkResult.Exception -> {
                ToastUtils.showErrorToast(context, result.exception.message ?: "网络异常，请稍后重试")
            }
        }
    } finally {
        // This is cleared on every outcome, including exceptions thrown while showing toasts.
        isSubmittingTeamState.value = false
    }
}
