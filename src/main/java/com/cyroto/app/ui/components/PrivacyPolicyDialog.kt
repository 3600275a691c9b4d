package com.cyroto.app.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.cyroto.app.ui.design.DesignTokens

/**
 * 首次启动的隐私政策弹窗；不能点外部关闭，只能同意或不同意。
 */
@Composable
fun PrivacyPolicyDialog(onAccept: () -> Unit, onDecline: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        title = { Text("隐私政策与用户协议") },
        text = {
            Text(
                "欢迎使用！我们会按照《隐私政策》和《用户协议》收集和使用必要的信息，" +
                    "用于账号登录、习惯记录和客服服务。请阅读并同意后继续使用。",
                color = DesignTokens.Color.textSecondary
            )
        },
        confirmButton = {
            Button(
                onClick = onAccept,
                colors = ButtonDefaults.buttonColors(containerColor = DesignTokens.Color.primary),
                content = ComposableSingletonsPrivacyPolicyDialog.acceptText
            )
        },
        dismissButton = {
            TextButton(onClick = onDecline) {
                Text("不同意", color = DesignTokens.Color.textSecondary)
            }
        }
    )
}
