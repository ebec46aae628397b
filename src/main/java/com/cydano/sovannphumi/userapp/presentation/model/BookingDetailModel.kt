package com.cydano.sovannphumi.userapp.presentation.model

/**
 * The same booking object the cancel and detail APIs return.
 */
typealias BookingDetailModel = BaseBookingModel
