/*
 * Collects applicant name, mobile, address and reason, checks them and the login state, then posts
 * them as JSON through submitApplication. The four text fields use rememberSaveable, and the
 * submitting flag disables the button while a request is in flight. On success the fields are
 * cleared and onViewApplications opens the applications list; on failure only a toast appears and
 * the input stays.
 */
package com.cyroto.app.ui.screens.poverty

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.ToastUtils
import com.cyroto.app.utils.UserManager
import com.cyroto.app.utils.constants.ApiConfig
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 困难申请表单：申请人、手机、住址和申请原因；提交成功后进入「我的申请」。
 */
@Composable
fun PovertyApplicationFormScreen(
    navController: NavHostController,
    navigationManager: NavigationManager,
    onBackClick: () -> Unit,
    onViewApplications: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var name by rememberSaveable { mutableStateOf("") }
    var mobile by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    var reason by rememberSaveable { mutableStateOf("") }
    // While true, the button is disabled and shows "提交中...", which blocks a second submit.
    var submitting by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack(title = "困难申请", onBack = onBackClick) {
            // The top bar action opens the applications list without submitting.
            TextButton(onClick = onViewApplications) { Text("我的申请", color = DesignTokens.Color.primary) }
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(DesignTokens.Spacing.pageHorizontal),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Card(
                Modifier.fillMaxWidth(), shape = RoundedCornerShape(DesignTokens.Radius.card),
                colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground)
            ) {
                Column(Modifier.padding(DesignTokens.Spacing.cardPadding), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("申请信息", style = DesignTokens.CardTitleStyle)
                    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("申请人姓名") }, singleLine = true)
                    OutlinedTextField(mobile, { mobile = it }, Modifier.fillMaxWidth(), label = { Text("手机号码") }, singleLine = true)
                    OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), label = { Text("家庭住址") }, singleLine = true)
                    OutlinedTextField(reason, { reason = it }, Modifier.fillMaxWidth(), label = { Text("申请原因") }, minLines = 4)
                }
            }
            Button(
                onClick = {
                    // 先逐项检查必填，再检查登录
                    when {
                        name.isBlank() -> ToastUtils.showErrorToast(context, "请填写申请人姓名")
                        mobile.isBlank() -> ToastUtils.showErrorToast(context, "请填写手机号码")
                        address.isBlank() -> ToastUtils.showErrorToast(context, "请填写家庭住址")
                        reason.isBlank() -> ToastUtils.showErrorToast(context, "请填写申请原因")
                        // Login is checked only after all four fields pass; when it fails, no
                        // request is sent and the route string is handed to navigateToLogin.
                        !UserManager.isLoggedIn(context) -> navigationManager.navigateToLogin("poverty_application_form")
                        else -> scope.launch {
                            submitting = true
                            // Values are trimmed here, after the blank checks, so " a " is sent as
                            // "a" and no field can be empty after trimming.
                            val body = mapOf("name" to name.trim(), "mobile" to mobile.trim(), "address" to address.trim(), "reason" to reason.trim())
                            if (submitApplication(context, body)) {
                                // The fields are cleared before navigating, so the form is empty
                                // if the user comes back to it.
                                name = ""; mobile = ""; address = ""; reason = ""
                                onViewApplications()
                            }
                            // Runs after either result, including after onViewApplications on
                            // success.
                            submitting = false
                        }
                    }
                },
                enabled = !submitting,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.primary)
            ) {
                Text(if (submitting) "提交中..." else "提交")
            }
        }
    }
}

/**
 * 以登录用户身份提交申请并提示结果；成功返回 true。
 */
private suspend fun submitApplication(context: Context, body: Map<String, String>): Boolean =
    when (val result = NetworkUtils.postJsonWithAuth(context, ApiConfig.Poverty.SUBMIT, body)) {
        is NetworkResult.Success -> true.also {
            // The success toast uses the response's "message" key; a body that is not JSON gives
            // null, and a missing or blank key gives a blank string, so both show "提交成功".
            val message = runCatching { JSONObject(result.data).optString("message") }.getOrNull()
            // A server error toasts the API's message and an exception toasts the exception text,
            // and both return false so the caller keeps the input.
            ToastUtils.showSuccessToast(context, message?.ifBlank { null } ?: "提交成功")
        }
        is NetworkResult.Error -> false.also { ToastUtils.showErrorToast(context, result.parseApiErrorMessage()) }
        is NetworkResult.Exception -> false.also { ToastUtils.showErrorToast(context, "网络异常: ${result.exception.message}") }
    }
