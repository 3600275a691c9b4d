/*
 * Renders an account registration form in Jetpack Compose and submits it. RegisterScreen keeps
 * five pieces of remembered state: three text fields, the terms checkbox and a loading flag. It
 * hands the MutableState objects themselves to performRegister, which first runs validate and then
 * posts a RegisterRequest from a coroutine in the composable's scope. On a successful, well-formed
 * reply, the user info and token are stored through UserManager before onRegisterSuccess is
 * called, and every other path shows an error toast. The loading flag disables all inputs while a
 * request is in flight and is cleared in a finally block, so the form is usable again whatever the
 * outcome.
 */
package com.cyroto.app.ui.screens.auth

import android.content.Context
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.cyroto.app.data.model.RegisterRequest
import com.cyroto.app.data.model.RegisterResponse
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.ToastUtils
import com.cyroto.app.utils.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stateful registration form. The initial* parameters let a caller reopen the form with values it
 * got earlier from the two document-navigation callbacks, which pass username, password,
 * confirmation and checkbox state in that same order.
 */
@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit = {},
    onNavigateToPrivacyPolicy: (String, String, String, Boolean) -> Unit = { _, _, _, _ -> },
    onNavigateToUserAgreement: (String, String, String, Boolean) -> Unit = { _, _, _, _ -> },
    onBackToLogin: () -> Unit = {},
    initialUsername: String = "",
    initialPassword: String = "",
    initialConfirmPassword: String = "",
    initialAgreeToTerms: Boolean = false,
    onBackClick: () -> Unit = {},
) {
    // System back goes to onBackClick, which is separate from the onBackToLogin used by the text
    // button at the bottom, so the two can lead to different places.
    BackHandler(onBack = onBackClick)
    // remember has no keys, so each initial* argument is read only on first composition; a later
    // change to it from the caller does not reset the field.
    val username = remember { mutableStateOf(initialUsername) }
    val password = remember { mutableStateOf(initialPassword) }
    val confirmPassword = remember { mutableStateOf(initialConfirmPassword) }
    val agreeToTerms = remember { mutableStateOf(initialAgreeToTerms) }
    // Single source for the in-flight state: it disables every input and both link texts, swaps
    // the button label for a spinner, and guards performRegister against a second submission.
    val isLoading = remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Coroutines launched in this scope are tied to this composable and are cancelled when it
    // leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "注册账号",
            color = DesignTokens.Color.textPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(Modifier.height(24.dp))

        // The 2-50 hint matches the range validate checks, so keep both in step if the limit
        // changes.
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value,
            label = { Text("账号") },
            placeholder = { Text("请输入2-50位账号") },
            singleLine = true
        )

        Spacer(Modifier.height(14.dp))

        // The 6-50 hint matches the password range checked in validate.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value,
            label = { Text("密码") },
            placeholder = { Text("请输入6-50位密码") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true
        )

        Spacer(Modifier.height(14.dp))

        OutlinedTextField(
            value = confirmPassword.value,
            onValueChange = { confirmPassword.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value,
            label = { Text("确认密码") },
            placeholder = { Text("请再次输入密码") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true
        )

        Spacer(Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Checkbox(
                checked = agreeToTerms.value,
                onCheckedChange = { agreeToTerms.value = it },
                enabled = !isLoading.value
            )
            Column(modifier = Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("我已阅读并同意")
                    // Passing the live values out lets the caller keep what the user typed while
                    // the policy screen is shown and hand it back through the initial* parameters.
                    Text(
                        "隐私政策",
                        modifier = Modifier.clickable(enabled = !isLoading.value) { onNavigateToPrivacyPolicy(username.value, password.value, confirmPassword.value, agreeToTerms.value) },
                        color = DesignTokens.Color.primary,
                        textDecoration = TextDecoration.Underline
                    )
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("和")
                    Text(
                        "用户协议",
                        modifier = Modifier.clickable(enabled = !isLoading.value) { onNavigateToUserAgreement(username.value, password.value, confirmPassword.value, agreeToTerms.value) },
                        color = DesignTokens.Color.primary,
                        textDecoration = TextDecoration.Underline
                    )
                }
            }
        }

        Spacer(Modifier.height(18.dp))

        // The button only forwards the state holders, so performRegister reads the values current
        // at click time and can itself flip isLoading.
        Button(
            onClick = {
                performRegister(coroutineScope, context, username, password, confirmPassword, agreeToTerms, isLoading, onRegisterSuccess)
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value,
            shape = RoundedCornerShape(DesignTokens.CornerRadius.smallButton),
            colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.primary)
        ) {
            if (isLoading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.size(8.dp))
                Text("注册中...")
            } else {
                Text("注册")
            }
        }

        Spacer(Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                onClick = onBackToLogin,
                enabled = !isLoading.value
            ) {
                Text("已有账号？去登录")
            }
        }
    }
}

/**
 * Checks run in a fixed order and stop at the first failure, so each tap shows at most one toast.
 * For example, a username of three spaces is caught by the blank check, not the length check,
 * while a one-character username passes the blank check and fails the 2..50 range.
 */
private fun validate(
    context: Context,
    username: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    agreeToTerms: MutableState<Boolean>,
): Boolean {
    if (username.value.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入账号")
        return false
    }
    if (username.value.length !in 2..50) {
        ToastUtils.showErrorToast(context, "账号长度需在2到50之间")
        return false
    }
    // There is no separate blank check for the password; its length alone decides, so any value of
    // 6 to 50 characters passes this step.
    if (password.value.length !in 6..50) {
        ToastUtils.showErrorToast(context, "密码长度需在6到50之间")
        return false
    }
    // A blank confirmation gets its own message here; without this check it would still fail
    // below, but with the mismatch message.
    if (confirmPassword.value.isBlank()) {
        ToastUtils.showErrorToast(context, "请确认密码")
        return false
    }
    if (password.value != confirmPassword.value) {
        ToastUtils.showErrorToast(context, "两次密码输入不一致")
        return false
    }
    if (!agreeToTerms.value) {
        ToastUtils.showErrorToast(context, "请先同意隐私政策和用户协议")
        return false
    }
    return true
}

/**
 * Validates synchronously on the click and then performs the request asynchronously. Every outcome
 * ends in a toast, and a success also ends in onRegisterSuccess.
 */
private fun performRegister(
    scope: CoroutineScope,
    context: Context,
    username: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    agreeToTerms: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    onRegisterSuccess: () -> Unit,
) {
    if (!validate(context, username, password, confirmPassword, agreeToTerms)) return
    // isLoading is set before the coroutine starts. A repeated click that arrives before
    // recomposition has disabled the button therefore returns here instead of sending a second
    // request.
    if (isLoading.value) return
    isLoading.value = true
    scope.launch {
        try {
            // The fields are disabled while loading, so the values read here are the ones that
            // just passed validate.
            val req = RegisterRequest(username.value, password.value, confirmPassword.value)
            when (val result = NetworkUtils.postJson("https://app.example/api/register.php", req)) {
                is NetworkResult.Success -> {
                    // parseJson may yield null. That case and an isSuccess() of false both fall to
                    // the else branch that shows the server message.
                    val parsed = NetworkUtils.parseJson(result.data, RegisterResponse::class.java)
                    if (parsed != null && parsed.isSuccess()) {
                        val userData = parsed.userData
                        val user = userData?.user_info
                        // Both the data block and its user_info must be present. A success status
                        // without them is treated as a malformed reply rather than saved
                        // partially.
                        if (userData != null && user != null) {
                            // The numeric id is stored as a string, and a null avatar is replaced
                            // by a bundled drawable resource URI, so the stored avatar is never
                            // null. Saving happens before the callback so the next screen can read
                            // the stored user and token.
                            UserManager.saveUserInfo(
                                context,
                                user.id.toString(),
                                user.username,
                                user.nickname,
                                user.mobile,
                                user.email,
                                user.avatar ?: "android.resource://com.cyroto.app/drawable/logo",
                                userData.token
                            )
                            ToastUtils.showSuccessToast(context, "注册成功")
                            onRegisterSuccess()
                        } else {
                            ToastUtils.showErrorToast(context, "注册数据异常")
                        }
                    } else {
                        // The server's message is preferred; a generic text is used when nothing
                        // could be parsed or no message came back.
                        ToastUtils.showErrorToast(context, parsed?.message ?: "注册失败")
                    }
                }
                is NetworkResult.Error -> {
                    // Error results build their toast text through parseApiErrorMessage on the
                    // result.
                    ToastUtils.showErrorToast(context, result.parseApiErrorMessage())
                }
                is NetworkResult.Exception -> {
                    // Failures returned as an Exception result report that exception's message, or
                    // a fallback text when it has none.
                    ToastUtils.showErrorToast(context, "网络异常: ${result.exception.message ?: "未知错误"}")
                }
            }
        } catch (e: Exception) {
            // Catches anything thrown while parsing or saving. It logs the exception with its
            // stack trace and shows it as a toast rather than letting it reach the scope.
            Log.e("RegisterScreen", "performRegister failed", e)
            ToastUtils.showErrorToast(context, "注册异常: ${e.message ?: "未知错误"}")
        } finally {
            // Runs on success, failure and exception alike, so the form is never left locked in
            // the loading state.
            isLoading.value = false
        }
    }
}
