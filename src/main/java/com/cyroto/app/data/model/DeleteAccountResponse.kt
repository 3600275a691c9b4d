/*
 * Reply with required code and message; timestamp and datetime default to null when missing.
 */
package com.cyroto.app.data.model

import kotlinx.serialization.Serializable

/** 注销账户响应（不带 token/user） */
@Serializable
data class DeleteAccountResponse(
    val code: Int,
    val message: String,
    val timestamp: Long? = null,
    val datetime: String? = null
) {
    /**
     * Only exactly 200 counts as success; 201 is treated as failure.
     */
    val isSuccess: Boolean get() = code == 200
}
