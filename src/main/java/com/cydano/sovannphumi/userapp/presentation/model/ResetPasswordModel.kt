/*
 * Immutable serializable record of client credentials and a reset token with its expiry time;
 * every field has a default (empty strings, version 0), so it can be built with no arguments.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

data class ResetPasswordModel(
    val id: String = "",
    val version: Int = 0,
    val clientId: String = "",
    val clientSecret: String = "",
    val resetPasswordToken: String = "",
    val resetPasswordTokenExpiresTime: String = "",
    val updateAt: String = ""
        ):Serializable
