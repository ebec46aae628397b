/*
 * Sends a change-password request and reports the result to a ChangePasswordView. The request runs
 * on the io scheduler, and results are observed on the Android main thread, so every view callback
 * runs on the UI thread. The loading indicator is shown before the call and hidden first on both
 * the success and the error path.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.content.Context

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.ChangePasswordParams
import com.cydano.sovannphumi.userapp.presentation.view.target.ChangePasswordView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import java.util.NoSuchElementException

class ChangePasswordPresenter(private val presentView: ChangePasswordView, private val context: Context) {

    /**
     * A new API service is created with the stored context on each call.
     */
    fun changePasswordApi(params: ChangePasswordParams) {
        presentView.showLoading()
        ApplicationApiProvider
                .createApiService(context)
                .changePassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ResponseBody>() {
                    override fun onSuccess(responseValue: ResponseBody) {
                        presentView.hindLoading()
                        presentView.changePasswordSuccessful()
                    }

                    override fun onError(t: Throwable) {
                        presentView.hindLoading()
                        // If getErrorModel returns true, it has already given the error to the
                        // view through changePasswordError. Only when it returns false does the
                        // presenter check the throwable itself.
                        if (!ExceptionUtils.getErrorModel(t) { presentView.changePasswordError(it) }) {
                            // An empty response body is reported as NoSuchElementException
                            if (t is NoSuchElementException) {
                                // An empty reply is treated as a successful change, not a failure.
                                presentView.changePasswordSuccessful()
                            } else {
                                // Any other throwable goes to the view's generic failure handler.
                                presentView.onFailure(t)
                            }
                        }
                    }
                })
    }

}
