/*
 * Reports a password reset: success returns a ResetPasswordModel and an error an ErrorModel, and
 * implementers also take on whatever BaseView declares.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ResetPasswordModel

interface ForgotPasswordSecondView : BaseView {
    fun resetPasswordError(errorModel: ErrorModel)
    fun resetPasswordSuccessful(responseMode: ResetPasswordModel)
}
