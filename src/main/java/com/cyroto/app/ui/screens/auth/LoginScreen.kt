package com.cyroto.app.ui.screens.auth

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.cyroto.app.data.model.RegisterResponse
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.ui.navigation.NavigationManager
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.ToastUtils
import com.cyroto.app.utils.UserManager
import com.cyroto.app.utils.constants.ApiConfig
import kotlinx.coroutines.launch

/**
 * 登录页：账号密码登录和手机验证码登录（新手机号自动注册），成功后回到 returnTo，登录页出栈。
 */
@Composable
fun LoginScreen(navController: NavHostController, navigationManager: NavigationManager, returnTo: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var smsMode by remember { mutableStateOf(false) }
    var account by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var mobile by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }

    // 保存用户后跳到 returnTo，并把登录页从返回栈移除
    fun login(url: String, body: Map<String, String>) {
        isLoading = true
        scope.launch {
            val user = requestLogin(context, url, body)
            isLoading = false
            if (user) {
                ToastUtils.showSuccessToast(context, "登录成功")
                navController.navigate(returnTo) {
                    popUpTo(NavigationManager.LOGIN_ROUTE) { inclusive = true }
                }
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBarWithBack(title = "登录", onBack = { navController.popBackStack() })
        TabRow(selectedTabIndex = if (smsMode) 1 else 0) {
            Tab(selected = !smsMode, onClick = { smsMode = false }, text = { Text("账号登录") })
            Tab(selected = smsMode, onClick = { smsMode = true }, text = { Text("验证码登录") })
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            if (!smsMode) {
                OutlinedTextField(account, { account = it }, Modifier.fillMaxWidth(), label = { Text("账号") }, singleLine = true)
                OutlinedTextField(
                    password, { password = it }, Modifier.fillMaxWidth(), label = { Text("密码") },
                    visualTransformation = PasswordVisualTransformation(), singleLine = true
                )
            } else {
                OutlinedTextField(mobile, { mobile = it }, Modifier.fillMaxWidth(), label = { Text("手机号") }, singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(code, { code = it }, Modifier.weight(1f), label = { Text("验证码") }, singleLine = true)
                    TextButton(onClick = {
                        if (mobile.isBlank()) {
                            ToastUtils.showErrorToast(context, "请输入手机号")
                        } else {
                            scope.launch { sendSmsCode(context, mobile.trim(), "mobilelogin") }
                        }
                    }) { Text("获取验证码") }
                }
            }
            Button(
                onClick = {
                    when {
                        !smsMode && account.isBlank() -> ToastUtils.showErrorToast(context, "请输入账号")
                        !smsMode && password.isEmpty() -> ToastUtils.showErrorToast(context, "请输入密码")
                        !smsMode -> login(ApiConfig.User.LOGIN, mapOf("account" to account.trim(), "password" to password))
                        mobile.isBlank() -> ToastUtils.showErrorToast(context, "请输入手机号")
                        code.isBlank() -> ToastUtils.showErrorToast(context, "请输入验证码")
                        else -> login(ApiConfig.User.LOGIN_MOBILE, mapOf("mobile" to mobile.trim(), "captcha" to code.trim()))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
                shape = RoundedCornerShape(DesignTokens.CornerRadius.smallButton),
                colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.primary)
            ) {
                Text(if (isLoading) "登录中..." else "登录")
            }
            TextButton(onClick = { navigationManager.navigateToRegister() }, modifier = Modifier.align(Alignment.End)) {
                Text("没有账号？去注册")
            }
        }
    }
}

/**
 * 发送短信验证码；失败时提示服务器的消息。
 */
internal suspend fun sendSmsCode(context: Context, mobile: String, event: String): Boolean =
    when (val result = NetworkUtils.postJson(ApiConfig.User.SEND_SMS, mapOf("mobile" to mobile, "event" to event))) {
        is NetworkResult.Success -> true.also { ToastUtils.showSuccessToast(context, "验证码已发送") }
        is NetworkResult.Error -> false.also { ToastUtils.showErrorToast(context, result.parseApiErrorMessage()) }
        is NetworkResult.Exception -> false.also { ToastUtils.showErrorToast(context, "网络异常: ${result.exception.message}") }
    }

/**
 * 登录请求；成功时通过 UserManager 保存用户和 token。
 */
private suspend fun requestLogin(context: Context, url: String, body: Map<String, String>): Boolean {
    when (val result = NetworkUtils.postJson(url, body)) {
        is NetworkResult.Success -> {
            val parsed = NetworkUtils.parseJson(result.data, RegisterResponse::class.java)
            val data = parsed?.userData
            val user = data?.user_info
            if (parsed == null || !parsed.isSuccess() || user == null) {
                ToastUtils.showErrorToast(context, parsed?.message ?: "登录失败")
                return false
            }
            UserManager.saveUserInfo(
                context, user.id.toString(), user.username, user.nickname, user.mobile, user.email,
                user.avatar ?: "android.resource://com.cyroto.app/drawable/logo", data.token
            )
            return true
        }
        is NetworkResult.Error -> ToastUtils.showErrorToast(context, result.parseApiErrorMessage())
        is NetworkResult.Exception -> ToastUtils.showErrorToast(context, "网络异常: ${result.exception.message}")
    }
    return false
}
