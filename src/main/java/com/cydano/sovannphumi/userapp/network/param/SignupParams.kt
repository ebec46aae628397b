/*
 * Immutable signup values that default to empty strings or null; a non-null profile must itself be
 * Serializable for serialization to succeed.
 */
package com.cydano.sovannphumi.userapp.network.param

import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel

import java.io.Serializable

data class SignupParams(
    val username: String = "",
    val password: String = "",
    val socialProvider: String? = null,
    val socialProviderUserId: String? = null,
    val profile: ProfileModel? = null
) : Serializable
