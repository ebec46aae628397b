/*
 * Returns address detail as an AddressDetailModel or an ErrorModel, with Throwable failures kept
 * apart; showButton and hindButton take no arguments, so the caller chooses the state only by
 * which one it calls.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.presentation.model.AddressDetailModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel

interface LocationSelectView {
    fun onFailure(throwable: Throwable)
    fun getDetailAddressSuccess(addressDetailModel: AddressDetailModel)
    fun getDetailAddressError(errorModel: ErrorModel)
    fun showButton()
    fun hindButton()
}
