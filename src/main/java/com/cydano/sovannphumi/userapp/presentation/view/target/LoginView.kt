/*
 * Login callbacks that inherit BaseView: success returns an AccountModel and an error an
 * ErrorModel; there is no Throwable callback here.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface LoginView : BaseView {
    fun onLoginError(errorMode: ErrorModel)
    fun onLoginSuccess(accountModel: AccountModel)
}
