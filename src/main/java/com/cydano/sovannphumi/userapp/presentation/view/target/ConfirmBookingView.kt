/*
 * Callbacks for confirming a booking: an EstimationModel on success or an ErrorModel through
 * onServerError; RequestBookingView extends this interface and inherits both.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.EstimationModel

interface ConfirmBookingView : BaseView {
    fun onServerError(errorModel: ErrorModel)
    fun getEstimationSuccess(estimationModel: EstimationModel)
}
