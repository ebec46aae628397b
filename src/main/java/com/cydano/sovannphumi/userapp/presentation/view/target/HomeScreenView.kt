/*
 * Callbacks for the home screen: a ProfileModel on success, an ErrorModel on error, and a signal
 * with no data once logout succeeds.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel

interface HomeScreenView : BaseView {
    fun getProfileError(errorModel: ErrorModel)
    fun getProfileSuccessful(profileModel: ProfileModel)
    fun onLogoutSuccess()
}
