/*
 * Requests a fare or route estimation for a pickup point, a drop-off point and a vehicle category,
 * and passes the result to a ConfirmBookingView. The call goes through the shared API service,
 * runs on the io scheduler and delivers on the main thread. Loading is shown before the request
 * and hidden before either outcome is reported.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.content.Context

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.EstimationParams
import com.cydano.sovannphumi.userapp.presentation.model.EstimationModel
import com.cydano.sovannphumi.userapp.presentation.view.target.ConfirmBookingView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ConfirmBookingPresenter(val context: Context, val presentView: ConfirmBookingView) {

    fun requestEstimation(params: EstimationParams) {
        presentView.showLoading()
        // The params object is split into four coordinate arguments plus vehicleCategoryId for
        // getEstimation.
        ApplicationApiProvider
                .createApiService(context)
                .getEstimation(params.pickupLocation.latitude, params.pickupLocation.longitude, params.dropoffLocation.latitude, params.dropoffLocation.longitude, params.vehicleCategoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<EstimationModel>() {
                    override fun onSuccess(estimationModel: EstimationModel) {
                        presentView.hindLoading()
                        presentView.getEstimationSuccess(estimationModel)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hindLoading()
                        // Errors that getErrorModel handles go to onServerError. If it returns
                        // false, the raw throwable goes to onFailure.
                        if (!ExceptionUtils.getErrorModel(t) { presentView.onServerError(it) }) {
                            presentView.onFailure(t)
                        }
                    }
                })
    }
}
