/*
 * Serializable account record holding an access token, its expiry string, user id and type.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

data class AccountModel(
    val accessToken: String,
    val expiresIn:String,
    val userId: Int,
    val extraFields: Any,
    val type: String
) : Serializable
