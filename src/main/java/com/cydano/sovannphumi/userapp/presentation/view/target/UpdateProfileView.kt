/*
 * Matches the upload and error callbacks of SetUpBusinessAccountView and also inherits BaseView,
 * but a profile update succeeds with a ProfileModel rather than with no data.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel
import com.cydano.sovannphumi.userapp.presentation.model.ResponseUploadImage

interface UpdateProfileView : BaseView {
    fun uploadImageSuccessful(uploadImage: ResponseUploadImage)
    fun updateProfileSuccessful(profileModel: ProfileModel)
    fun onServerError(errorModel: ErrorModel)
}
