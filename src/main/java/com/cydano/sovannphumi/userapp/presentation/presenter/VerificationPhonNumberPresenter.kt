/*
 * Drives the two network steps of phone-number verification. Each step shows a loading state, runs
 * its API call on the IO scheduler and delivers the result to the view on the Android main thread.
 * requestPhoneNumberApi sends a verification request and hands the returned VerificationModel to
 * the view. verifyPhoneNumberApi submits the verification and reports success with no payload.
 * Both steps share one error path: the loading indicator is cleared first,
 * ExceptionUtils.getErrorModel is then given a callback into onVerificationError, and the raw
 * throwable reaches onFailure only when that call returns false.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.RequestVerificationParams
import com.cydano.sovannphumi.userapp.network.param.VerificationPhoneNumberParams
import com.cydano.sovannphumi.userapp.presentation.model.VerificationModel
import com.cydano.sovannphumi.userapp.presentation.view.target.VerificationPhoneNumberView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class VerificationPhonNumberPresenter(private val viewPresent: VerificationPhoneNumberView) {

    /**
     * showLoading is called before subscribing, so each terminal callback below must call
     * hindLoading to clear it. The Single emits exactly one VerificationModel or one error.
     */
    fun requestPhoneNumberApi(params: RequestVerificationParams) {
        viewPresent.showLoading()
        ApplicationApiProvider.createApiService()
                .requestVerification(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<VerificationModel>() {
                    override fun onSuccess(verificationModel: VerificationModel) {
                        viewPresent.hindLoading()
                        viewPresent.onRequestPhoneNumberSuccess(verificationModel)
                    }

                    // hindLoading runs before either error branch, so the view leaves the loading
                    // state whichever branch follows.
                    override fun onError(t: Throwable) {
                        viewPresent.hindLoading()
                        // A false result from getErrorModel sends the throwable to onFailure; a
                        // true result skips onFailure.
                        if (!ExceptionUtils.getErrorModel(t) {
                            it -> viewPresent.onVerificationError(it) }) {
                            viewPresent.onFailure(t)
                        }
                    }
                })
    }

    fun verifyPhoneNumberApi(params: VerificationPhoneNumberParams) {
        viewPresent.showLoading()
        ApplicationApiProvider.createApiService()
                .verificationPhoneNumber(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object: DisposableCompletableObserver() {
                    override fun onComplete() {
                        viewPresent.hindLoading()
                        viewPresent.onVerificationPhoneNumberSuccess()
                    }

                    override fun onError(t: Throwable) {
                        viewPresent.hindLoading()
                        if (!ExceptionUtils.getErrorModel(t) {
                            it -> viewPresent.onVerificationError(it) }) {
                            viewPresent.onFailure(t)

                        }
                    }

                })
    }
}
