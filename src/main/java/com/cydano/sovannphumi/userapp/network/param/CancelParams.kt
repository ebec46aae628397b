/*
 * Holds one optional reason string, null by default, in a Serializable data class.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class CancelParams (
    var reason: String? = null,
) : Serializable
