/*
 * Collects a problem description, a contact and picked media, then sends them as one authenticated
 * multipart request. The two text fields use rememberSaveable, while the attachment list and the
 * playing and submitting flags use plain remember and are not saved when the activity is
 * recreated. The button checks both text fields, then launches submitForm in the composition's
 * coroutine scope; only a true result clears the form. Media come from the system photo picker,
 * FileUploadSection lists them, and tapping a video overlays VideoPlayer until its callback or the
 * back button clears it.
 */
package com.cyroto.app.ui.screens.customer

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cyroto.app.ui.components.FileUploadSection
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.components.UploadFile
import com.cyroto.app.ui.components.VideoPlayer
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.ToastUtils
import com.cyroto.app.utils.constants.ApiConfig
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 客服留言表单：问题描述、联系方式和图片/视频附件，提交后清空；顶栏「我的留言」进入列表。
 */
@Composable
fun CustomerServiceFormScreen(onBackClick: () -> Unit, onViewMessages: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // 文字在去「我的留言」再返回后仍保留
    var content by rememberSaveable { mutableStateOf("") }
    var contact by rememberSaveable { mutableStateOf("") }
    // A snapshot list, so adding or removing files recomposes FileUploadSection; it lives only in
    // memory, unlike the text fields.
    val files = remember { mutableStateListOf<UploadFile>() }
    var playing by remember { mutableStateOf<Uri?>(null) }
    // While true, the button is disabled and its label changes, so a second tap cannot start a
    // parallel submit.
    var submitting by remember { mutableStateOf(false) }
    // 系统相册选择器，可多选图片和视频；已选的不重复加入
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        files += uris.filter { uri -> files.none { it.uri == uri } }.map { UploadFile.from(context, it) }
    }
    // Enabled only while a video plays, so back closes the player before it can leave the screen.
    BackHandler(enabled = playing != null) { playing = null }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
            // The trailing lambda places the "我的留言" action in the top bar.
            TopAppBarWithBack(title = "在线客服", onBack = onBackClick) {
                TextButton(onClick = onViewMessages) { Text("我的留言", color = DesignTokens.Color.primary) }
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
                        Text("遇到什么问题？", style = DesignTokens.CardTitleStyle)
                        OutlinedTextField(content, { content = it }, Modifier.fillMaxWidth(), label = { Text("问题描述") }, minLines = 4)
                        OutlinedTextField(contact, { contact = it }, Modifier.fillMaxWidth(), label = { Text("联系方式（手机号、邮箱或微信）") }, singleLine = true)
                        // Removal and the video tap both act on the UploadFile shown in the list;
                        // the player gets only its uri.
                        FileUploadSection(
                            files = files,
                            onAddClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) },
                            onRemove = { files.remove(it) },
                            onVideoClick = { playing = it.uri }
                        )
                    }
                }
                Button(
                    onClick = {
                        when {
                            // The checks run in order and show one toast at a time; text of only
                            // whitespace counts as blank.
                            content.isBlank() -> ToastUtils.showErrorToast(context, "请填写问题描述")
                            contact.isBlank() -> ToastUtils.showErrorToast(context, "请填写联系方式")
                            else -> scope.launch {
                                submitting = true
                                // The text is trimmed at send time; submitForm builds the parts
                                // from the list before its first suspension, so changes to the
                                // list during upload do not change the request.
                                if (submitForm(context, content.trim(), contact.trim(), files)) {
                                    // The form is cleared only on success; a failure keeps the
                                    // input so the user can try again.
                                    content = ""
                                    contact = ""
                                    files.clear()
                                }
                                // Reached after either result, so the button is enabled again.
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
        playing?.let { VideoPlayer(it) { playing = null } }
    }
}

/**
 * 以登录用户身份提交表单和附件（字段 images / videos），并提示结果；成功返回 true。
 */
private suspend fun submitForm(context: Context, content: String, contact: String, files: List<UploadFile>): Boolean {
    // Each file becomes a pair of field name and uri, and field names repeat; for example, two
    // images and one video give the parts images, images, videos.
    val parts = files.map { (if (it.isVideo) "videos" else "images") to it.uri }
    val fields = mapOf("content" to content, "contact" to contact)
    // Success returns true and toasts; a server error returns false with the API's message, and an
    // exception returns false with the exception text.
    return when (val result = NetworkUtils.postMultipartWithAuth(context, ApiConfig.CustomerService.SUBMIT_FORM, fields, parts)) {
        is NetworkResult.Success -> true.also {
            // The success toast uses the response's "message" key; a body that is not JSON gives
            // null, and a missing or blank key gives a blank string, so both fall back to "提交成功".
            val message = runCatching { JSONObject(result.data).optString("message") }.getOrNull()
            ToastUtils.showSuccessToast(context, message?.ifBlank { null } ?: "提交成功")
        }
        is NetworkResult.Error -> false.also { ToastUtils.showErrorToast(context, result.parseApiErrorMessage()) }
        is NetworkResult.Exception -> false.also { ToastUtils.showErrorToast(context, "网络异常: ${result.exception.message}") }
    }
}
