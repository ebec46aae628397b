/*
 * Immutable client id and reset-password token, each defaulting to an empty string.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class VerifyResetPasswordParams(
    val clientId: String = "",
    val resetPasswordToken: String = ""
) : Serializable
