/*
 * Covers a password reset flow: validate and proceed successes both return a ForgottPasswordModel,
 * request success carries nothing, and the single error callback onResponeError takes an
 * ErrorModel.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ForgottPasswordModel

interface ResetPasswordView : BaseView {
    fun onResponeError(errorModel: ErrorModel)
    fun onValidatePasswordSuccess(forgottPasswordModel: ForgottPasswordModel)
    fun onRequestPasswordSuccess()
    fun onProceedPasswordSuccess(forgottPasswordModel: ForgottPasswordModel)
}
