/*
 * Reports a user check: success carries no data, an error an ErrorModel, and any other failure a
 * Throwable.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface LoginFirstView {
    fun loginError(errorModel: ErrorModel)
    fun checkUserSuccessful()
    fun onFailure(throwable: Throwable)
}
