/*
 * Reports the result of a cancel request for the current booking: success hands back a
 * BookingDetailModel, and an error hands back an ErrorModel.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.BookingDetailModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface CurrentBookingView : BaseView {

    fun requestCancelBookingError(errorModel: ErrorModel)

    fun requestCancelBookingSuccess(bookingDetailResponse: BookingDetailModel)
}
