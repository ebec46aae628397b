package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

/**
 * Wraps a single phone number in a Java-serializable class, nullable and null by default.
 */
data class RequestVerificationParams(
    var phoneNumber: String? = null,
) : Serializable
