/*
 * Sends driver requests, booking cancellations and fare estimations to the API and reports each
 * outcome to a RequestBookingView. Each method shows loading, builds the service from the context,
 * runs the call on the IO scheduler, and then hides loading on the main thread before passing on
 * either the result or the error. The presenter keeps no state between calls, so calls can overlap
 * and each one reports on its own.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.content.Context

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.CancelParams
import com.cydano.sovannphumi.userapp.network.param.EstimationParams
import com.cydano.sovannphumi.userapp.network.param.RequestDriverParams
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.EstimationModel
import com.cydano.sovannphumi.userapp.presentation.model.RequestBookingModel
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import com.cydano.sovannphumi.userapp.presentation.view.target.RequestBookingView

import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RequestBookingPresenter(val context: Context, val presentView: RequestBookingView) {

    fun getRequestRideApi(params: RequestDriverParams) {
        // Loading is hidden in both onSuccess and onError, so the indicator is cleared however the
        // Single ends.
        presentView.showLoading()
        // subscribeOn runs the network call on the IO scheduler, and observeOn delivers both
        // callbacks on the Android main thread so they can update the view.
        ApplicationApiProvider.createApiService(context)
                .requestDriver(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<RequestBookingModel>() {

                    override fun onSuccess(requestBookingModel: RequestBookingModel) {
                        presentView.hindLoading()
                        presentView.onRequestBookingSuccess(requestBookingModel)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hindLoading()
                        // The lambda sends a parsed error model to onServerError. takeIf passes
                        // the result on only when getErrorModel returns false, and in that case
                        // the raw throwable goes to onFailure. Any other return value stops the
                        // chain, so onFailure is not called.
                        ExceptionUtils.getErrorModel(t, { errorModel ->
                            run {
                                presentView.onServerError(errorModel)
                            }
                        }).takeIf { it == false }?.also {
                            presentView.onFailure(t)
                        }
                    }
                })
    }

    /**
     * Cancels the booking named by id, with params sent alongside. Errors are split between
     * onServerError and onFailure in the same way as in getRequestRideApi.
     */
    fun cancelBookingApi(id: String, params: CancelParams) {
        presentView.showLoading()
        ApplicationApiProvider.createApiService(context)
                .cancelRequestBooking(id, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BaseBookingModel>() {

                    override fun onSuccess(cancelModel: BaseBookingModel) {
                        presentView.hindLoading()
                        presentView.onCancelSuccess(cancelModel)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hindLoading()
                        ExceptionUtils.getErrorModel(t, { errorModel ->
                            run {
                                presentView.onServerError(errorModel)
                            }
                        }).takeIf { it == false }?.also {
                            presentView.onFailure(t)
                        }
                    }
                })
    }

    fun requestEstimation(params: EstimationParams) {
        presentView.showLoading()
        // The estimation endpoint takes flat arguments, so the locations are unpacked in this
        // order: pickup latitude, pickup longitude, dropoff latitude, dropoff longitude, and then
        // the vehicle category id.
        ApplicationApiProvider.createApiService(context)
                .getEstimation(params.pickupLocation.latitude, params.pickupLocation.longitude,
                        params.dropoffLocation.latitude, params.dropoffLocation.longitude,
                        params.vehicleCategoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<EstimationModel>() {

                    override fun onSuccess(estimationModel: EstimationModel) {
                        presentView.hindLoading()
                        presentView.getEstimationSuccess(estimationModel)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hindLoading()
                        ExceptionUtils.getErrorModel(t, { errorModel ->
                            run {
                                presentView.onServerError(errorModel)
                            }
                        }).takeIf { it == false }?.also {
                            presentView.onFailure(t)
                        }
                    }
                })
    }
}
