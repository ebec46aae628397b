/*
 * Groups a client id, a reset token, and the new password with its confirmation; every field
 * defaults to empty.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class ProcessResetPasswordParams (
    val clientId: String = "",
    val resetPasswordToken: String = "",
    val newPassword: String = "",
    val confirmPassword: String = ""
): Serializable
