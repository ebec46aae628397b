/*
 * Reports a password change: success carries no data, and an error carries an ErrorModel.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface ChangePasswordView : BaseView {
    fun changePasswordError(errorModel: ErrorModel)
    fun changePasswordSuccessful()
}
