/*
 * Reports a driver rating: success returns a RatingModel and an error an ErrorModel, alongside the
 * members inherited from BaseView.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.RatingModel

interface RateView : BaseView {
    fun onRatingDriverSuccesss(ratingModel: RatingModel)
    fun onRatingError(errorModel: ErrorModel)
}
