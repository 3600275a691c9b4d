/*
 * Ends the session or deletes the account on the server and clears the locally stored user through
 * UserManager. Each NetworkResult is turned into a LogoutResult or a DeleteAccountResult carrying
 * a message to show.
 */
package com.cyroto.app.utils

import android.content.Context
import com.cyroto.app.data.model.DeleteAccountRequest
import com.cyroto.app.data.model.DeleteAccountResponse
import com.cyroto.app.utils.constants.ApiConfig

/**
 * 退出登录与注销账号。退出时无论服务器结果如何都清除本地用户；注销只在成功时清除。
 */
object AccountManager {
    suspend fun logout(context: Context): LogoutResult {
        val result = NetworkUtils.postJsonWithAuth(context, ApiConfig.User.LOGOUT, emptyMap<String, String>())
        // Clearing runs after the request, so the token header is still attached, and before the
        // result is checked, so the user is signed out locally even on Error or Exception.
        UserManager.clearUserInfo(context)
        return when (result) {
            is NetworkResult.Success -> LogoutResult.Success("已退出登录")
            is NetworkResult.Error -> LogoutResult.Error(result.parseApiErrorMessage())
            is NetworkResult.Exception -> LogoutResult.Error("网络异常: ${result.exception.message}")
        }
    }

    suspend fun deleteAccount(context: Context): DeleteAccountResult {
        val request = DeleteAccountRequest(UserManager.getUserId(context).orEmpty())
        return when (val result = NetworkUtils.postJsonWithAuth(context, ApiConfig.User.DELETE_ACCOUNT, request)) {
            is NetworkResult.Success -> {
                val response = NetworkUtils.parseJson(result.data, DeleteAccountResponse::class.java)
                // HTTP success alone isn't enough: a body that fails to parse or has isSuccess
                // false keeps the local user and reports the server message or the default.
                if (response?.isSuccess == true) {
                    UserManager.clearUserInfo(context)
                    DeleteAccountResult.Success(response.message)
                } else {
                    DeleteAccountResult.Error(response?.message ?: "注销失败")
                }
            }
            is NetworkResult.Error -> DeleteAccountResult.Error(result.parseApiErrorMessage())
            is NetworkResult.Exception -> DeleteAccountResult.Error("网络异常: ${result.exception.message}")
        }
    }
}
