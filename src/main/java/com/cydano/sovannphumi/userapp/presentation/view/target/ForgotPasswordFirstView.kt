/*
 * Covers a forgot-password request and its verification, each with its own ErrorModel error
 * callback; only verification success carries data, a ResetPasswordModel, and
 * onForgotPasswordFailure receives a Throwable.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ResetPasswordModel

interface ForgotPasswordFirstView : BaseView {
    fun onForgetPasswordError(errorModel: ErrorModel)
    fun onForgotPasswordFailure(throwable: Throwable)
    fun onVerifyError(errorModel: ErrorModel)
    fun verifySuccessful(response: ResetPasswordModel)
    fun requestForgotPasswordSuccessful()
}
