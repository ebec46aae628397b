/*
 * Callbacks for setting up a business account: an image upload returns a ResponseUploadImage,
 * account setup succeeds with no data, and errors arrive as an ErrorModel.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ResponseUploadImage

interface SetUpBusinessAccountView : BaseView {
    fun uploadImageSuccessful(uploadImage: ResponseUploadImage)
    fun setUpAccountSuccessful()
    fun onServerError(errorModel: ErrorModel)
}
