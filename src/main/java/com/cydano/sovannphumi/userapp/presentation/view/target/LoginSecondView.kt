/*
 * Reports a login attempt without extending BaseView: success returns an AccountModel, an error an
 * ErrorModel, and any other failure a Throwable.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface LoginSecondView {
    fun loginError(errorModel: ErrorModel)
    fun loginSuccessful(loginModel: AccountModel)
    fun onFailure(throwable: Throwable)
}
