/*
 * Makes three password-reset calls to the API (requesting a code, verifying, and processing the
 * reset) and reports each result to a ResetPasswordView. Every method builds the service from the
 * access token passed in, shows loading, runs the call on the IO scheduler, and hides loading on
 * the main thread before reporting. The presenter holds no progress state and does not enforce any
 * order among the three calls, so the caller must sequence them.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.content.Context

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.ProcessResetPasswordParams
import com.cydano.sovannphumi.userapp.network.param.ResetRequestCodeParams
import com.cydano.sovannphumi.userapp.network.param.VerifyResetPasswordParams
import com.cydano.sovannphumi.userapp.presentation.model.ForgottPasswordModel
import com.cydano.sovannphumi.userapp.presentation.view.target.ResetPasswordView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils

import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ResetPasswordPresenter(private val context: Context, private val viewPresent: ResetPasswordView) {

    /**
     * The request-code endpoint returns a Completable, so success carries no body and onComplete
     * only signals the view.
     */
    fun resetRequestCodeApi(accessTokend: String, param: ResetRequestCodeParams) {
        viewPresent.showLoading()
        // The service is built from the token argument here, not from the stored context.
        ApplicationApiProvider.createApiService(accessTokend)
                .requestResetPassword(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        viewPresent.hindLoading()
                        viewPresent.onRequestPasswordSuccess()
                    }

                    override fun onError(t: Throwable) {
                        viewPresent.hindLoading()
                        // Errors are handled as in the other methods: a parsed model goes to
                        // onResponeError, and only a false return from getErrorModel sends the
                        // throwable to onFailure.
                        ExceptionUtils.getErrorModel(t, { errorModel ->
                            run {
                                viewPresent.onResponeError(errorModel)
                            }
                        }).takeIf { it == false }?.also {
                            viewPresent.onFailure(t)
                        }
                    }
                })
    }

    /**
     * Verifies the reset with params and passes the ForgottPasswordModel from the server to
     * onValidatePasswordSuccess.
     */
    fun validationPasswordApi(accessTokend: String, params: VerifyResetPasswordParams) {
        viewPresent.showLoading()
        ApplicationApiProvider.createApiService(accessTokend)
                .verifyResetPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ForgottPasswordModel>() {

                    override fun onSuccess(forgottPasswordModel: ForgottPasswordModel) {
                        viewPresent.hindLoading()
                        viewPresent.onValidatePasswordSuccess(forgottPasswordModel)
                    }

                    override fun onError(t: Throwable) {
                        viewPresent.hindLoading()
                        ExceptionUtils.getErrorModel(t, { errorModel ->
                            run {
                                viewPresent.onResponeError(errorModel)
                            }
                        }).takeIf { it == false }?.also {
                            viewPresent.onFailure(t)
                        }
                    }
                })
    }


    /**
     * Returns the same ForgottPasswordModel type as validationPasswordApi but reports through
     * onProceedPasswordSuccess, so the view can tell the two results apart.
     */
    fun proceedPasswordApi(accessTokend: String, params: ProcessResetPasswordParams) {
        viewPresent.showLoading()
        ApplicationApiProvider.createApiService(accessTokend)
                .processResetPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ForgottPasswordModel>() {

                    override fun onSuccess(forgottPasswordModel: ForgottPasswordModel) {
                        viewPresent.hindLoading()
                        viewPresent.onProceedPasswordSuccess(forgottPasswordModel)
                    }

                    override fun onError(t: Throwable) {
                        viewPresent.hindLoading()
                        ExceptionUtils.getErrorModel(t, { errorModel ->
                            run {
                                viewPresent.onResponeError(errorModel)
                            }
                        }).takeIf { it == false }?.also {
                            viewPresent.onFailure(t)
                        }
                    }
                })
    }
}
