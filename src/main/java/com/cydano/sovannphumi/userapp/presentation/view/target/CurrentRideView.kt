/*
 * Does not extend BaseView; an ErrorModel marks a server error and a Throwable any other failure,
 * beside the EstimationModel success callback.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.EstimationModel

interface CurrentRideView {
    fun onServerError(errorModel: ErrorModel)
    fun onFailure(throwable: Throwable)
    fun getEstimationSuccess(estimationModel: EstimationModel)
}
