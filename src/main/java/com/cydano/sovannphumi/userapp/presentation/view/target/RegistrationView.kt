/*
 * Reports registration: success returns an AccountModel, an error an ErrorModel, and any other
 * failure a Throwable; it does not extend BaseView.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface RegistrationView {
    fun registerSuccessful(accountModel: AccountModel)
    fun registerError(errorModel: ErrorModel)
    fun onFailure(throwable: Throwable)
}
