/*
 * Declares the two outcomes of loading one booking's details: a BookingDetailModel on success or
 * an ErrorModel on error, along with whatever BaseView requires.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.BookingDetailModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface BookingDetailView : BaseView {
    fun getBookingDetailError(errorModel: ErrorModel)
    fun getBookingDetailSuccess(bookingDetailResponse: BookingDetailModel)
}
