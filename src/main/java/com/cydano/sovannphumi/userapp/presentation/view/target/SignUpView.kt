/*
 * Reports sign-up: success returns a SignupModel and an error an ErrorModel, beside the members
 * inherited from BaseView.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.SignupModel

interface SignUpView : BaseView {
    fun onSignUpSuccess(signupModel: SignupModel)
    fun onSignUpError(errorModel: ErrorModel)

}
