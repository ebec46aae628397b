/*
 * Extends ConfirmBookingView, so an implementer also handles estimation and server errors, and
 * adds success callbacks for a booking request (RequestBookingModel) and a cancel
 * (BaseBookingModel).
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.RequestBookingModel

interface RequestBookingView : ConfirmBookingView {
    fun onCancelSuccess(response:BaseBookingModel)
    fun onRequestBookingSuccess(response:RequestBookingModel)
}
