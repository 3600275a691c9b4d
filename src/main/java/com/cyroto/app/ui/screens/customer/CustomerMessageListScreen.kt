/*
 * Fetches the current user's messages and shows one of four states: an error with a retry button,
 * loading, empty, or a card list. A LaunchedEffect keyed on attempt performs the request, and the
 * retry button increments attempt to start a fresh fetch. parseMessages reads the response's
 * data.list into CustomerMessage objects, and tapping a card passes that object to onMessageClick.
 * MessageTimeAndStatus and formatMessageTime are internal so the detail screen can render the same
 * time and status row.
 */
package com.cyroto.app.ui.screens.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cyroto.app.data.model.CustomerMessage
import com.cyroto.app.ui.components.TopAppBarWithBack
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.constants.ApiConfig
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 我的留言列表：服务器按时间倒序返回当前用户的留言；加载失败可重试。
 */
@Composable
fun CustomerMessageListScreen(onBackClick: () -> Unit, onMessageClick: (CustomerMessage) -> Unit) {
    val context = LocalContext.current
    // Null means not loaded yet, which is different from an empty list; the empty list shows
    // "暂无留言" instead of the loading text.
    var messages by remember { mutableStateOf<List<CustomerMessage>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Used only as the effect key; each increment re-runs the whole request.
    var attempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(attempt) {
        // Clearing the error first moves the screen out of the error view while the retry runs; a
        // failed attempt never sets messages, so the screen shows loading.
        error = null
        // Each result ends in one of three ways: a parsed body is stored, and a parse failure
        // becomes a fixed message instead of a crash; a server error shows the API's message; an
        // exception shows fixed network text.
        when (val result = NetworkUtils.get(ApiConfig.CustomerService.GET_MESSAGES, context)) {
            is NetworkResult.Success -> runCatching { parseMessages(result.data) }
                .onSuccess { messages = it }.onFailure { error = "数据解析失败" }
            is NetworkResult.Error -> error = result.parseApiErrorMessage()
            is NetworkResult.Exception -> error = "网络异常，请稍后重试"
        }
    }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack(title = "我的留言", onBack = onBackClick)
        // Copied into a local val because a delegated property cannot be smart-cast, while the
        // local can be treated as non-null after the null branch.
        val list = messages
        // Branch order matters: an error wins over any list, then null means loading, and only
        // then is an empty list told apart from a filled one.
        when {
            error != null -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Text("加载失败：$error", style = DesignTokens.BodyStyle)
                TextButton(onClick = { attempt++ }) { Text("重试") }
            }
            list == null -> Box(Modifier.fillMaxSize(), Alignment.Center) { Text("加载中...", style = DesignTokens.BodyStyle) }
            list.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) { Text("暂无留言", style = DesignTokens.BodyStyle) }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(DesignTokens.Spacing.pageHorizontal, 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are keyed by message id so each row keeps its identity; LazyColumn
                // requires these keys to be unique.
                items(list, key = { it.id }) { message ->
                    Card(
                        Modifier.fillMaxWidth().clickable { onMessageClick(message) },
                        shape = RoundedCornerShape(DesignTokens.Radius.card),
                        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground)
                    ) {
                        Column(Modifier.padding(DesignTokens.Spacing.cardPadding), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The list shows at most two lines of content and one line of reply,
                            // both ending with an ellipsis; the detail screen shows the full text.
                            Text(message.content, style = DesignTokens.CardTitleStyle, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            MessageTimeAndStatus(message)
                            // The reply line is added only when a reply exists.
                            message.reply?.let {
                                Text("客服回复：$it", style = DesignTokens.BodyStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 时间在左，状态在右；已回复为绿色。 */
@Composable
internal fun MessageTimeAndStatus(message: CustomerMessage) {
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
        Text(formatMessageTime(message.createtime), style = DesignTokens.BodyStyle, color = DesignTokens.Color.textTertiary)
        // The color depends only on whether reply is non-null, not on the status text, so a status
        // string with a null reply stays statusInfo.
        val replied = message.reply != null
        Text(message.status, style = DesignTokens.BodyStyle, color = if (replied) DesignTokens.Color.statusSuccess else DesignTokens.Color.statusInfo)
    }
}

/**
 * createtime is in Unix seconds, so it is multiplied by 1000 to get the milliseconds Date expects;
 * the result uses the device's default time zone, because Locale.CHINA sets only the locale.
 */
internal fun formatMessageTime(seconds: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(seconds * 1000))

private fun parseMessages(json: String): List<CustomerMessage> {
    // Expects an object whose "data" object holds a "list" array; a missing key or a wrong type
    // throws, and the caller's runCatching reports that as "数据解析失败".
    val list = JsonParser.parseString(json).asJsonObject.getAsJsonObject("data").get("list")
    // Gson fills an array, which is then copied into a List.
    return NetworkUtils.gson.fromJson(list, Array<CustomerMessage>::class.java).toList()
}
