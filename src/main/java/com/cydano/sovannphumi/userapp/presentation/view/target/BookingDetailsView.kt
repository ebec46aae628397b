/*
 * Callbacks for a booking-details screen that inherit BaseView: a result arrives as a
 * BaseBookingModel, and an error arrives as an ErrorModel through onResponeError.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface BookingDetailsView : BaseView {
    fun onBookingDetails(bookingDetails: BaseBookingModel)
    fun onResponeError(errorModel: ErrorModel)
}
