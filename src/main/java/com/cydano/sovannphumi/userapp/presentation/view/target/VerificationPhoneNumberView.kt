/*
 * Covers phone verification: requesting it returns a VerificationModel, confirming it succeeds
 * with no data, and both go through onVerificationError for ErrorModel errors.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.VerificationModel

interface VerificationPhoneNumberView : BaseView {
    fun onVerificationError(errorModel: ErrorModel)
    fun onRequestPhoneNumberSuccess(verificationModel: VerificationModel)
    fun onVerificationPhoneNumberSuccess()
}
