/*
 * Wraps a single username string, empty by default, in a Serializable data class.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class CheckUserAvailableParams(
    val username: String = ""
) : Serializable
