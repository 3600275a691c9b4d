/*
 * kotlinx.serialization payload holding only the user_id string.
 */
package com.cyroto.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAccountRequest(
    val user_id: String
)
