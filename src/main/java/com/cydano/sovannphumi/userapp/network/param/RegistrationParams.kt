/*
 * Gathers username, first and last names, password and profile image URL as strings, each empty
 * unless given at construction.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class RegistrationParams(
    val username: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val password: String = "",
    val profileImageUrl: String = ""
) : Serializable
