/*
 * Fetches a page of notifications using a given access token and hands the result or the error to
 * a NotificationView. The request runs on the IO scheduler and its callbacks run on the Android
 * main thread. The indicator chosen by typeLoading is shown first and is hidden in both outcomes
 * before the view is notified.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.enums.TypeLoading
import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.presentation.model.NotificationListModel
import com.cydano.sovannphumi.userapp.presentation.view.target.NotificationView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class NotificationPresenter(internal val presentView: NotificationView) {
    fun getNotificationApi(accessToken: String, limit: Int, offset: Int, typeLoading: TypeLoading) {
        presentView.showLoading(typeLoading)
        // The service is built from the passed accessToken rather than from a Context, so the
        // caller must supply the token for each request.
        ApplicationApiProvider.createApiService(accessToken).getNotificationList(limit, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<NotificationListModel>() {
                    override fun onSuccess(notificationListModel: NotificationListModel) {
                        presentView.hideLoading(typeLoading)
                        presentView.getNotificationSuccess(notificationListModel)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hideLoading(typeLoading)
                        // Errors that getErrorModel passes to the lambda go to
                        // getNotificationError rather than a generic handler. onFailure gets the
                        // throwable only when getErrorModel returns false.
                        if (!ExceptionUtils.getErrorModel(t, { presentView.getNotificationError(it) })) {
                            presentView.onFailure(t)
                        }
                    }
                })
    }
}
