/*
 * Outcome of an account deletion, either success or error, each carrying a message.
 */
package com.cyroto.app.utils

sealed class DeleteAccountResult {
    data class Success(val message: String) : DeleteAccountResult()
    data class Error(val message: String) : DeleteAccountResult()
}
