/*
 * Returns booking history as a BookingHistoryModel and one booking's details as a
 * BaseBookingModel, keeping ErrorModel errors apart from Throwable failures; showLoading and
 * hideLoading both take a TypeLoading argument.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.enums.TypeLoading
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.BookingHistoryModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface MyBookingView {
    fun onResponseError(errorModel: ErrorModel)
    fun onGetMyBookingSuccess(bookingHistoryModel: BookingHistoryModel)
    fun onMyBookingDetails(bookingDetails: BaseBookingModel)
    fun onFailure(throwable: Throwable)
    fun showLoading(typeLoading: TypeLoading)
    fun hideLoading(typeLoading: TypeLoading)
}
