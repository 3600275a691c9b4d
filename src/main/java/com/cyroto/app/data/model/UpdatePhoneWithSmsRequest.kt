/*
 * Serializable phone-change request carrying an SMS code; action and event must be passed
 * explicitly.
 */
package com.cyroto.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePhoneWithSmsRequest(
    val action: String,
    val user_id: String,
    val value: String,
    val smsCode: String,
    val event: String
)
