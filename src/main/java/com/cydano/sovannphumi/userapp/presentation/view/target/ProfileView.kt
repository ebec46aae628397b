/*
 * Profile screen callbacks that inherit BaseView: a ProfileModel on load, signals with no data for
 * adding work, adding home and logout, and a single getError callback taking an ErrorModel.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel

interface ProfileView : BaseView {
    fun getProfileSuccessful(profileModel: ProfileModel)
    fun requestAddWorkSuccess()
    fun requestAddHomeSuccess()
    fun getError(errorModel: ErrorModel)
    fun logoutProfileSuccessful()
}
