/*
 * Handles SMS confirmation requests and code verification separately, each with its own ErrorModel
 * error callback, while Throwable failures are split between onRequestSmsConfirmationFailure and
 * onFailure.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface VerificationView {
    fun onRequestSmsConfirmationFailure(throwable: Throwable)
    fun onFailure(throwable: Throwable)
    fun verifySuccessful()
    fun verifyError(errorModel: ErrorModel)
    fun requestSmsConfirmationError(errorModel: ErrorModel)
    fun requestSmsConfirmationSuccessful()
}
