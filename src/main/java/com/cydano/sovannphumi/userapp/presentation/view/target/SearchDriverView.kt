/*
 * Reports a driver request: success carries no data; an ErrorModel marks a server error and a
 * Throwable any other failure.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface SearchDriverView {
    fun requestDriverSuccess()
    fun onServerError(errorModel: ErrorModel)
    fun onFailureThrowable(throwable: Throwable)
}
