/*
 * Splash screen callbacks: client config arrives as a ClientConfigModel and a current booking as a
 * BaseBookingModel; errors are ErrorModel, other failures Throwable, and showLoading and
 * hindLoading take no argument.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.ClientConfigModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface SplashScreenView {

    fun getClientConfigAppSuccess(responseValue: ClientConfigModel)
    fun onFailureThrowable(throwable: Throwable)
    fun onServerErrors(errorModel: ErrorModel)
    fun getCurrentBookingSuccess(bookingModel: BaseBookingModel)
    fun showLoading()
    fun hindLoading()
}
