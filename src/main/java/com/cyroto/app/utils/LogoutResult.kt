/*
 * Outcome of a logout, either success or error, each carrying a message.
 */
package com.cyroto.app.utils

sealed class LogoutResult {
    data class Success(val message: String) : LogoutResult()
    data class Error(val message: String) : LogoutResult()
}
