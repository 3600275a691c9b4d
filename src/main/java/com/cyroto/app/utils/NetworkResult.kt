/*
 * Wraps the three outcomes of a NetworkUtils request, plus a helper that turns an Error body into
 * a message to show.
 */
package com.cyroto.app.utils

import org.json.JSONObject

/**
 * 请求结果：Success 带响应体，Error 带被拒绝时的响应体（HTTP 4xx/5xx），Exception 为网络异常。
 */
sealed class NetworkResult {
    data class Success(val data: String) : NetworkResult()
    data class Error(val message: String) : NetworkResult() {
        /**
         * 取响应体 JSON 的 message；不是 JSON 时原样返回，空白时给出通用提示。
         */
        fun parseApiErrorMessage(): String {
            val fallback = "请求失败，请稍后重试"
            return try {
                // {"message":"x"} gives x; {"code":1} or a blank message gives the fallback.
                JSONObject(message).optString("message", fallback).ifBlank { fallback }
            } catch (_: kotlin.Exception) {
                // Non-JSON text is shown as is. kotlin.Exception is written out because the nested
                // Exception class shadows the name.
                message.ifBlank { fallback }
            }
        }
    }
    data class Exception(val exception: Throwable) : NetworkResult()
}
