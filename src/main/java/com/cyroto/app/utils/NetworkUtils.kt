/*
 * Sends JSON, GET and multipart requests through one shared OkHttpClient and maps the outcome to a
 * NetworkResult. Each public sender builds a Request.Builder with resolveUrl applied and hands it
 * to execute. execute returns on the main thread, while send makes the call on an IO thread and
 * adds the saved token header when a Context is given. Non-2xx responses become Error with the
 * body text, and thrown exceptions become Exception, so callers branch only on the result type.
 */
package com.cyroto.app.utils

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URI
import java.net.URLConnection
import java.util.concurrent.TimeUnit

/**
 * OkHttp 封装：JSON 请求体，已登录时带上 token。
 *
 * 系统属性 cyroto.api.origin（例如 http://127.0.0.1:8080）设置时，请求地址的协议、主机和端口
 * 换成它，路径保持不变；未设置时地址原样使用。
 */
object NetworkUtils {
    const val ORIGIN_PROPERTY = "cyroto.api.origin"

    private val JSON = "application/json; charset=utf-8".toMediaType()
    val gson = Gson()
    /**
     * Connecting gives up after 10 seconds and waiting for response data after 15; both time-outs
     * surface as NetworkResult.Exception.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    fun resolveUrl(url: String): String {
        val origin = System.getProperty(ORIGIN_PROPERTY)?.trim()?.removeSuffix("/")
        if (origin.isNullOrEmpty()) return url
        val uri = URI(url)
        val rest = (uri.rawPath ?: "") + (uri.rawQuery?.let { "?$it" } ?: "")
        return origin + rest
    }

    suspend fun postJson(url: String, body: Any): NetworkResult =
        execute(Request.Builder().url(resolveUrl(url)).post(gson.toJson(body).toRequestBody(JSON)), null)

    /**
     * Same as postJson, except that the Context lets send attach the saved token.
     */
    suspend fun postJsonWithAuth(context: Context, url: String, jsonBody: Any): NetworkResult =
        execute(Request.Builder().url(resolveUrl(url)).post(gson.toJson(jsonBody).toRequestBody(JSON)), context)

    suspend fun get(url: String, context: Context? = null): NetworkResult =
        execute(Request.Builder().url(resolveUrl(url)).get(), context)

    /**
     * multipart/form-data 表单：文字字段加文件（字段名 to 文件 Uri，经 ContentResolver 读取），带 token。
     */
    suspend fun postMultipartWithAuth(context: Context, url: String, fields: Map<String, String>, files: List<Pair<String, Uri>>): NetworkResult {
        // Files are read on IO before any request is made; if reading any file fails, the method
        // returns Exception and nothing is sent.
        val body = try {
            withContext(Dispatchers.IO) {
                MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                    fields.forEach { (name, value) -> addFormDataPart(name, value) }
                    files.forEach { (name, uri) ->
                        val fileName = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
                        val type = context.contentResolver.getType(uri) ?: URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
                        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                        addFormDataPart(name, fileName, bytes.toRequestBody(type.toMediaType()))
                    }
                }.build()
            }
        } catch (e: Exception) {
            return NetworkResult.Exception(e)
        }
        return execute(Request.Builder().url(resolveUrl(url)).post(body), context)
    }

    /**
     * 发送请求；context 不为空且已保存 token 时加上 token 请求头。请求在 IO 线程执行，结果回到主线程
     * 交给调用方（之后的 Toast 和页面跳转都要在主线程）。
     */
    suspend fun execute(builder: Request.Builder, context: Context?): NetworkResult =
        withContext(Dispatchers.Main.immediate) { send(builder, context) }

    private suspend fun send(builder: Request.Builder, context: Context?): NetworkResult =
        withContext(Dispatchers.IO) {
            try {
                // Without a Context, or without a saved token, the request goes out with no token
                // header.
                context?.let { UserManager.getToken(it) }?.let { builder.header("token", it) }
                // use() closes the response; the body is read in full as a string on success and
                // on failure.
                client.newCall(builder.build()).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    if (response.isSuccessful) NetworkResult.Success(text) else NetworkResult.Error(text)
                }
            } catch (e: Exception) {
                NetworkResult.Exception(e)
            }
        }

    fun <T> parseJson(json: String, clazz: Class<T>): T? =
        try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
}
