package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

/**
 * Holds business account setup fields as read-only nullable strings, so the values stay fixed once
 * constructed, unlike the var fields of the other parameter classes.
 */
data class SetupBusinessAccountParams(
    val identifyNumber: String? = null,
    val businessShortCode: String? = null,
    val businessWorkEmail: String? = null,
    val identifyCardImageUrl: String? = null
) : Serializable
