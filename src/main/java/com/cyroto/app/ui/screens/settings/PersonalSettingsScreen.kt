/*
 * Lets a signed-in user view account details, change the nickname, change the phone number with an
 * SMS code, log out and delete the account. Local state holds the displayed nickname and mobile
 * plus three text fields. Each network action runs in the composition's coroutine scope and, on
 * success, updates UserManager and the local state together. requestUpdateUser serves both update
 * calls and shows its own error toast, so callers act only on true. Logging out and a successful
 * deletion both end with ShowSignedOutProfileAction, which shows the signed-out profile tab.
 */
package com.cyroto.app.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.cyroto.app.data.model.UpdateNicknameRequest
import com.cyroto.app.data.model.UpdatePhoneWithSmsRequest
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.ui.screens.auth.sendSmsCode
import com.cyroto.app.utils.AccountManager
import com.cyroto.app.utils.DeleteAccountResult
import com.cyroto.app.utils.LogoutResult
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.ToastUtils
import com.cyroto.app.utils.UserManager
import com.cyroto.app.utils.constants.ApiConfig
import kotlinx.coroutines.launch

/**
 * Sent both when requesting the SMS code and in the phone update, so the two requests carry the
 * same event name.
 */
private const val CHANGE_MOBILE_EVENT = "changemobile"

/**
 * 退出登录或注销后：显示未登录的“我的”页，其上的页面出栈。
 */
internal class ShowSignedOutProfileAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        // Pops every destination above main while keeping main itself, then shows profile_main on
        // top of it.
        navController.navigate("profile_main") {
            popUpTo("main") { inclusive = false }
        }
    }
}

/**
 * 个人设置：昵称、手机号、退出登录、注销账号。未登录时换成登录页，登录后回到这里。
 */
@Composable
fun PersonalSettingsScreen(navController: NavHostController, navigationManager: NavigationManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded from UserManager once, then set by hand after a successful save so the info card
    // updates without another read.
    var nickname by remember { mutableStateOf(UserManager.getNickname(context)) }
    var mobile by remember { mutableStateOf(UserManager.getMobile(context)) }
    var newNickname by remember { mutableStateOf("") }
    var newMobile by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Controls whether the delete confirmation dialog is composed at the bottom of this function.
    var showDeleteDialog by remember { mutableStateOf(false) }
    val signedOut = ShowSignedOutProfileAction(navController)

    // Runs once on entry. A logged-out user has this screen popped first and is then sent to login
    // with personal_settings as the return route, so the signed-out page does not stay underneath
    // login.
    LaunchedEffect(Unit) {
        if (!UserManager.isLoggedIn(context)) {
            navController.popBackStack()
            navigationManager.navigateToLogin("personal_settings")
        }
    }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack(title = "个人设置", onBack = { navController.popBackStack() })
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(DesignTokens.Spacing.pageHorizontal),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingsCard("账号信息") {
                InfoRow("账号", UserManager.getUsername(context))
                InfoRow("昵称", nickname)
                // An empty mobile or email shows a placeholder instead of a blank value.
                InfoRow("手机号", mobile.ifEmpty { "未绑定" })
                InfoRow("邮箱", UserManager.getEmail(context).ifEmpty { "未填写" })
            }
            SettingsCard("修改昵称") {
                OutlinedTextField(newNickname, { newNickname = it }, Modifier.fillMaxWidth(), label = { Text("新昵称") }, singleLine = true)
                PrimaryButton("保存昵称") {
                    // The input is trimmed before the check, so input made only of spaces counts
                    // as empty and is rejected before any request.
                    val value = newNickname.trim()
                    if (value.isEmpty()) {
                        ToastUtils.showErrorToast(context, "请输入昵称")
                        return@PrimaryButton
                    }
                    scope.launch {
                        // A missing user id is sent as an empty string.
                        val request = UpdateNicknameRequest(user_id = UserManager.getUserId(context).orEmpty(), value = value)
                        // On failure, requestUpdateUser has already shown the error toast, and the
                        // typed nickname stays in the field for another try.
                        if (requestUpdateUser(context, request)) {
                            UserManager.updateNickname(context, value)
                            nickname = value
                            newNickname = ""
                            ToastUtils.showSuccessToast(context, "昵称已修改")
                        }
                    }
                }
            }
            SettingsCard("更换手机号") {
                OutlinedTextField(newMobile, { newMobile = it }, Modifier.fillMaxWidth(), label = { Text("新手机号") }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(code, { code = it }, Modifier.weight(1f), label = { Text("验证码") }, singleLine = true)
                    TextButton(onClick = {
                        if (newMobile.isBlank()) {
                            ToastUtils.showErrorToast(context, "请输入手机号")
                        } else {
                            // The number is trimmed before sending; the only guard here is the
                            // blank check, with no format check.
                            scope.launch { sendSmsCode(context, newMobile.trim(), CHANGE_MOBILE_EVENT) }
                        }
                    }) { Text("获取验证码") }
                }
                PrimaryButton("更换手机号") {
                    val value = newMobile.trim()
                    // Checks run in order: an empty number is reported before a blank code, and
                    // the request is sent only when both are present.
                    when {
                        value.isEmpty() -> ToastUtils.showErrorToast(context, "请输入手机号")
                        code.isBlank() -> ToastUtils.showErrorToast(context, "请输入验证码")
                        else -> scope.launch {
                            // Positional arguments: the action name, the user id, the trimmed new
                            // number, the trimmed code and the same event used for the SMS
                            // request.
                            val request = UpdatePhoneWithSmsRequest(
                                "update_mobile", UserManager.getUserId(context).orEmpty(), value, code.trim(), CHANGE_MOBILE_EVENT
                            )
                            // Both fields are cleared only on success, so a rejected code can be
                            // corrected without retyping the number.
                            if (requestUpdateUser(context, request)) {
                                UserManager.updateMobile(context, value)
                                mobile = value
                                newMobile = ""
                                code = ""
                                ToastUtils.showSuccessToast(context, "手机号已更换")
                            }
                        }
                    }
                }
            }
            PrimaryButton("退出登录") {
                scope.launch {
                    // 本地用户已清除；服务器失败时只提示
                    when (val result = AccountManager.logout(context)) {
                        is LogoutResult.Success -> ToastUtils.showSuccessToast(context, result.message)
                        is LogoutResult.Error -> ToastUtils.showErrorToast(context, "已退出登录（${result.message}）")
                    }
                    // Runs after either logout result, so the user always leaves this page,
                    // whereas account deletion below navigates only on success.
                    signedOut()
                }
            }
            // Only opens the confirmation dialog; nothing is deleted until the dialog's confirm
            // button is tapped.
            OutlinedButton(onClick = { showDeleteDialog = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(DesignTokens.CornerRadius.smallButton)) {
                Text("注销账号", color = DesignTokens.Color.statusError)
            }
        }
    }

    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("注销账号") },
            text = { Text("注销后账号和相关数据将被删除，且无法恢复。确定要注销吗？", color = DesignTokens.Color.textSecondary) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    scope.launch {
                        // The dialog is already hidden before this request starts; on Error the
                        // user stays on this page and sees the toast.
                        when (val result = AccountManager.deleteAccount(context)) {
                            is DeleteAccountResult.Success -> {
                                ToastUtils.showSuccessToast(context, result.message)
                                signedOut()
                            }
                            is DeleteAccountResult.Error -> ToastUtils.showErrorToast(context, result.message)
                        }
                    }
                }) { Text("确定注销", color = DesignTokens.Color.statusError) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("取消", color = DesignTokens.Color.textSecondary) }
            }
        )
    }
}

/**
 * 提交 update_user.php；失败时提示服务器的消息。
 */
private suspend fun requestUpdateUser(context: Context, request: Any): Boolean =
    when (val result = NetworkUtils.postJsonWithAuth(context, ApiConfig.User.UPDATE_USER, request)) {
        is NetworkResult.Success -> true
        is NetworkResult.Error -> false.also { ToastUtils.showErrorToast(context, result.parseApiErrorMessage()) }
        is NetworkResult.Exception -> false.also { ToastUtils.showErrorToast(context, "网络异常: ${result.exception.message}") }
    }

/**
 * Wraps a titled group of controls in the standard card, placing content below the title with 10dp
 * between children.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card)
    ) {
        Column(Modifier.padding(DesignTokens.Spacing.cardPadding), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, style = DesignTokens.CardTitleStyle)
            content()
        }
    }
}

/**
 * Puts the label on the left and pushes the value to the right edge with SpaceBetween.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = DesignTokens.BodyStyle)
        Text(value, style = DesignTokens.BodyStyle.copy(color = DesignTokens.Color.textPrimary))
    }
}

/**
 * Full-width, primary-coloured button used for saving the nickname, changing the phone number and
 * logging out.
 */
@Composable
private fun PrimaryButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DesignTokens.CornerRadius.smallButton),
        colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.primary)
    ) { Text(text) }
}
