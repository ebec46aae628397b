/*
 * Carries a booking id, a rating held as a string, and a comment, all null by default.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class RequestRateParams(
    var bookingId: String? = null,
    var rate: String? = null,
    var comment: String? = null,
) : Serializable
