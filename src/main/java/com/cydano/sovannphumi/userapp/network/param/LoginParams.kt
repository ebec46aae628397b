/*
 * Holds username, password and type strings, each defaulting to empty when omitted.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class LoginParams(
    val username: String = "",
    val password: String = "",
    val type: String = ""
) : Serializable
