/*
 * Sends a driver rating to the API and reports the returned RatingModel, or the error, to a
 * RateView. The call runs on the IO scheduler and its callbacks run on the Android main thread.
 * showLoading is called first, and hindLoading runs in both outcomes before the view hears the
 * result.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.content.Context

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.RequestRateParams
import com.cydano.sovannphumi.userapp.presentation.model.RatingModel
import com.cydano.sovannphumi.userapp.presentation.view.target.RateView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class RatingDriverPresenter(private val context: Context, internal val viewPresent: RateView) {
    fun ratingDriverApi(params: RequestRateParams) {
        viewPresent.showLoading()
        // params are sent exactly as given, and this presenter does no checks on them.
        ApplicationApiProvider.createApiService(context).ratingDriver(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<RatingModel>() {
                    override fun onSuccess(rateModel: RatingModel) {
                        viewPresent.hindLoading()
                        viewPresent.onRatingDriverSuccesss(rateModel)
                    }

                    override fun onError(t: Throwable) {
                        viewPresent.hindLoading()
                        // Whatever getErrorModel passes to the lambda goes to onRatingError. When
                        // getErrorModel returns false, the raw throwable goes to onFailure
                        // instead.
                        if (!ExceptionUtils.getErrorModel(t, { viewPresent.onRatingError(it) })) {
                            viewPresent.onFailure(t)
                        }
                    }
                })
    }
}
