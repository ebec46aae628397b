/*
 * Wraps one phone number, defaulting to an empty string, in a Serializable value.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class SmsRequestParams(
    val phoneNumber: String = ""
) : Serializable
