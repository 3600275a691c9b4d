/*
 * Loads the article list from the server and shows it as tappable cards, with loading,
 * error-with-retry and empty states. loadArticles turns every network outcome into a pair of a
 * list and an optional error message. SportScreen's LaunchedEffect, keyed on reloadKey, copies
 * that pair into state. ArticleCover is shared with the detail screen and falls back to a letter
 * tile when there is no cover address.
 */
package com.cyroto.app.ui.screens.sport

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyroto.app.data.model.Article
import com.cyroto.app.ui.design.DesignTokens
import com.cyroto.app.utils.NetworkResult
import com.cyroto.app.utils.NetworkUtils
import com.cyroto.app.utils.constants.ApiConfig

/** article_list.php 的响应：data.list 为文章列表。 */
private data class ArticleListResponse(val code: Int, val message: String?, val data: ArticleListData?)

/**
 * list may be absent; loadArticles replaces a null list with an empty one.
 */
private data class ArticleListData(val list: List<Article>?)

/**
 * 拉取文章列表：成功时给出列表（错误为 null），失败时给出提示文字。
 */
private suspend fun loadArticles(): Pair<List<Article>, String?> =
    when (val result = NetworkUtils.get(ApiConfig.Article.GET_LIST)) {
        is NetworkResult.Success -> {
            // The parsed response is handled as nullable; a null response skips the success
            // branch, and the safe calls below fall through to the default parse message.
            val response = NetworkUtils.parseJson(result.data, ArticleListResponse::class.java)
            // Only code 200 counts as success. Any other code returns an empty list with the
            // server's message: code 500 with message m gives an empty list and m.
            if (response?.code == 200) response.data?.list.orEmpty() to null
            else emptyList<Article>() to (response?.message ?: "文章数据解析失败")
        }
        is NetworkResult.Error -> emptyList<Article>() to result.parseApiErrorMessage()
        is NetworkResult.Exception -> emptyList<Article>() to "网络异常，请稍后重试"
    }

/**
 * 封面：有地址时用 Coil 从服务器加载，没有时显示主题色底块和类型首字。
 */
@Composable
internal fun ArticleCover(url: String?, type: String, modifier: Modifier) {
    // clip comes before background, so both the colour and the image get the rounded corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(DesignTokens.CornerRadius.innerCard))
            .background(DesignTokens.Color.statusSuccessContainer),
        contentAlignment = Alignment.Center
    ) {
        if (url.isNullOrBlank()) {
            // Shows the first character of the type, so 健康 gives 健; an empty type shows 文.
            Text(type.take(1).ifEmpty { "文" }, style = DesignTokens.CardTitleStyle, color = DesignTokens.Color.primary)
        } else {
            // Crop fills the whole box and trims the image edges instead of leaving empty bars.
            AsyncImage(
                model = NetworkUtils.resolveUrl(url),
                contentDescription = "封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * 文章（首页第 2 个标签）：加载中、失败（提示和重试）、空列表或文章列表；点击文章时交给 onSportClick。
 */
@Composable
fun SportScreen(onSportClick: (Article) -> Unit) {
    var articles by remember { mutableStateOf<List<Article>>(emptyList()) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Starts as true so the first frame shows the loading text rather than the empty-list message.
    var isLoading by remember { mutableStateOf(true) }
    // 重试时加一，重新加载
    var reloadKey by remember { mutableIntStateOf(0) }

    // Each reloadKey change cancels the running load, if any, and starts another; isLoading is
    // raised again so the error view gives way while the load runs.
    LaunchedEffect(reloadKey) {
        isLoading = true
        val (list, error) = loadArticles()
        // State is written only after loadArticles returns, so a failed retry replaces the list
        // with an empty one and a fresh message.
        articles = list
        errorMessage = error
        isLoading = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DesignTokens.Color.pageBackground)
            .padding(horizontal = DesignTokens.Spacing.pageHorizontal)
    ) {
        Text("文章", style = DesignTokens.CardTitleStyle, modifier = Modifier.padding(vertical = 12.dp))
        // weight(1f) gives the state area all the height below the heading, so the centred
        // messages sit within that space.
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Branch order matters: loading hides a stale error, and the error view wins over the
            // empty-list text, since a failure also produces an empty list.
            when {
                isLoading -> Text("加载中...", color = DesignTokens.Color.textTertiary, modifier = Modifier.align(Alignment.Center))
                errorMessage != null -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This branch is reached only when errorMessage is non-null, as checked by the
                    // condition just above.
                    Text(errorMessage!!, color = DesignTokens.Color.statusError, style = DesignTokens.BodyStyle)
                    Spacer(modifier = Modifier.height(12.dp))
                    Button(onClick = { reloadKey++ }) { Text("重试") }
                }
                articles.isEmpty() -> Text("暂无文章", color = DesignTokens.Color.textTertiary, modifier = Modifier.align(Alignment.Center))
                else -> LazyColumn(
                    contentPadding = PaddingValues(bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Article ids serve as item keys and must be unique, since LazyColumn rejects
                    // duplicate keys.
                    items(articles, key = { it.id }) { article -> ArticleRow(article) { onSportClick(article) } }
                }
            }
        }
    }
}

/**
 * One card per article, with an 80 by 50dp cover beside the title and type and the whole card
 * tappable.
 */
@Composable
private fun ArticleRow(article: Article, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(DesignTokens.Radius.card),
        colors = CardDefaults.cardColors(containerColor = DesignTokens.Color.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = DesignTokens.Elevation.card)
    ) {
        Row(
            modifier = Modifier.padding(DesignTokens.Spacing.cardPadding),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ArticleCover(article.cover_image, article.type, Modifier.size(width = 80.dp, height = 50.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(article.title, style = DesignTokens.CardTitleStyle)
                Text(article.type, style = DesignTokens.BodyStyle, color = DesignTokens.Color.textTertiary)
            }
        }
    }
}
