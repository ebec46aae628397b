package com.cydano.sovannphumi.userapp.presentation.model

/**
 * The answer to a booking request; only the new booking's id is read.
 */
data class RequestBookingModel(
    var id: String? = null
)
