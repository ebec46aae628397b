/*
 * Loads a page of the user's bookings, or one booking's details, from the API and reports each
 * outcome to a MyBookingView. Each request runs on the IO scheduler and delivers its result on the
 * Android main thread. Every call shows a loading indicator first, and hides that same indicator
 * in both the success and the error path before the view is told the result.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.content.Context

import com.cydano.sovannphumi.userapp.enums.TypeLoading
import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.BookingHistoryModel
import com.cydano.sovannphumi.userapp.presentation.view.target.MyBookingView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class MyBookingPresenter(private val context: Context, internal val presentView: MyBookingView) {
    /**
     * limit and offset are passed unchanged to getMyBookingList, so paging is left to the caller.
     * The same typeLoading value is used both to show and to hide the indicator.
     */
    fun getMyBookingListApi(limit: Int, offset: Int, typeLoading: TypeLoading) {
        presentView.showLoading(typeLoading)
        ApplicationApiProvider.createApiService(context).getMyBookingList(limit, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BookingHistoryModel>() {
                    override fun onSuccess(bookingHistoryModel: BookingHistoryModel) {
                        presentView.hideLoading(typeLoading)
                        presentView.onGetMyBookingSuccess(bookingHistoryModel)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hideLoading(typeLoading)
                        // ExceptionUtils.getErrorModel receives a lambda that forwards whatever it
                        // passes to onResponseError. The raw throwable goes to onFailure only when
                        // getErrorModel returns false.
                        if (!ExceptionUtils.getErrorModel(t, { presentView.onResponseError(it) })) {
                            presentView.onFailure(t)
                        }
                    }
                })
    }

    fun getBookingDetailsApi(id: String) {
        // Details always use the DIALOG indicator, while the list call lets the caller choose one.
        presentView.showLoading(TypeLoading.DIALOG)
        ApplicationApiProvider.createApiService(context).bookingDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BaseBookingModel>() {
                    override fun onSuccess(bookingDetail: BaseBookingModel) {
                        presentView.hideLoading(TypeLoading.DIALOG)
                        presentView.onMyBookingDetails(bookingDetail)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hideLoading(TypeLoading.DIALOG)
                        if (!ExceptionUtils.getErrorModel(t, { presentView.onResponseError(it) })) {
                            presentView.onFailure(t)
                        }
                    }
                })
    }
}
