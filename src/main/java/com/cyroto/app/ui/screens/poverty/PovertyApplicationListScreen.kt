/*
 * Loads the current user's hardship applications with a single NetworkUtils.get call that is given
 * the Context, parses the array at data.list into PovertyApplication objects, sorts them newest
 * first and shows them as cards. Three pieces of remembered state drive the screen. applications
 * is null until a load succeeds, error is non-null after any failure, and attempt is incremented
 * by the retry button to restart the LaunchedEffect. Because the when block checks error before
 * the list, a failure shows the retry view even if an older list is still held.
 */
package com.cyroto.app.ui.screens.poverty

import androidx.compose.foundation.background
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
import androidx.compose.ui.unit.dp
import com.cyroto.app.data.model.PovertyApplication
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
 * 我的申请列表：当前用户的困难申请，最新的在前；加载失败可重试。
 */
@Composable
fun PovertyApplicationListScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // Null means nothing has loaded yet and selects the loading text; an empty list is a finished
    // load that returned no records.
    var applications by remember { mutableStateOf<List<PovertyApplication>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableIntStateOf(0) }
    // Keyed on attempt: each change to it cancels the running load, if any, and starts a new one;
    // the first run uses 0.
    LaunchedEffect(attempt) {
        // Cleared first so the retry view gives way while the request runs; applications keeps its
        // old value, so a screen that never loaded shows the loading text meanwhile.
        error = null
        // Parsing runs inside runCatching, so malformed data becomes the parse-failure message
        // instead of an exception; sortedByDescending is stable, so entries with equal createtime
        // keep their response order.
        when (val result = NetworkUtils.get(ApiConfig.Poverty.GET_LIST, context)) {
            is NetworkResult.Success -> runCatching { parseApplications(result.data) }
                .onSuccess { applications = it.sortedByDescending { a -> a.createtime } }.onFailure { error = "数据解析失败" }
            is NetworkResult.Error -> error = result.parseApiErrorMessage()
            is NetworkResult.Exception -> error = "网络异常，请稍后重试"
        }
    }

    Column(Modifier.fillMaxSize().background(DesignTokens.Color.pageBackground)) {
        TopAppBarWithBack(title = "我的申请", onBack = onBackClick)
        // Copied into a local val so the smart cast from the null check below still holds for
        // isEmpty and items.
        val list = applications
        when {
            error != null -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Text("加载失败：$error", style = DesignTokens.BodyStyle)
                // Incrementing attempt is the only way to reload; it re-keys the LaunchedEffect
                // above.
                TextButton(onClick = { attempt++ }) { Text("重试") }
            }
            list == null -> Box(Modifier.fillMaxSize(), Alignment.Center) { Text("加载中...", style = DesignTokens.BodyStyle) }
            list.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) { Text("暂无申请记录", style = DesignTokens.BodyStyle) }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(DesignTokens.Spacing.pageHorizontal, 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Application ids serve as item keys and must be unique within the list, since
                // LazyColumn rejects duplicate keys.
                items(list, key = { it.id }) { ApplicationCard(it) }
            }
        }
    }
}

/** 原因在上；时间在左，状态在右（通过为绿色，未通过为红色）。 */
@Composable
private fun ApplicationCard(application: PovertyApplication) {
    Card(
        Modifier.fillMaxWidth(), shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground)
    ) {
        Column(Modifier.padding(DesignTokens.Spacing.cardPadding), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(application.reason, style = DesignTokens.CardTitleStyle)
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                // createtime is in seconds and Date expects milliseconds, so 90 becomes 90000; the
                // text is formatted in the device's default time zone.
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(application.createtime * 1000))
                Text(time, style = DesignTokens.BodyStyle, color = DesignTokens.Color.textTertiary)
                // Only the two exact status strings get green or red; any other value, including
                // an empty one, uses the info colour.
                val color = when (application.status) {
                    "已通过" -> DesignTokens.Color.statusSuccess
                    "未通过" -> DesignTokens.Color.statusError
                    else -> DesignTokens.Color.statusInfo
                }
                Text(application.status, style = DesignTokens.BodyStyle, color = color)
            }
        }
    }
}

/**
 * Reads the array at data.list and maps it with NetworkUtils.gson; malformed JSON or a missing
 * data object throws, which the caller's runCatching reports as a parse failure.
 */
private fun parseApplications(json: String): List<PovertyApplication> {
    val list = JsonParser.parseString(json).asJsonObject.getAsJsonObject("data").get("list")
    return NetworkUtils.gson.fromJson(list, Array<PovertyApplication>::class.java).toList()
}
