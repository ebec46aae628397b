/*
 * Pairs a type string with booking data, which defaults to a new BaseBookingModel rather than
 * null.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

data class NotificationModel(
        var type: String? = null,
        var data: BaseBookingModel? = BaseBookingModel()
        ) : Serializable
