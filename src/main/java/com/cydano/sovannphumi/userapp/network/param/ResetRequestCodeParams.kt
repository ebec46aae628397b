package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

/**
 * Wraps a single client id that cannot be null and defaults to an empty string.
 */
data class ResetRequestCodeParams(
    var clientId: String = "",
) : Serializable
