/*
 * Delivers nearby results as a List of GetNearbyModel; an ErrorModel signals a server error and a
 * Throwable any other failure.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.GetNearbyModel

interface HomeMapView {
    fun requestNearbySuccess(arrayNearBy: List<GetNearbyModel>)
    fun onFailure(throwable: Throwable)
    fun requestNearbyError(errorModel: ErrorModel)
}
