/*
 * Immutable verification code and phone number, both defaulting to empty strings.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class SmsConfirmationParams(
    val verificationCode: String = "",
    val phoneNumber: String = ""
) : Serializable
