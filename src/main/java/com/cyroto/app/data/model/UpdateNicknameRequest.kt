/*
 * Serializable nickname-change request body; callers supply only user_id and value.
 */
package com.cyroto.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateNicknameRequest(
    val action: String = "update_nickname",
    val user_id: String,
    val value: String
)
