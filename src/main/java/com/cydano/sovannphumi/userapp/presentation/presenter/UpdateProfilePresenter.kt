/*
 * Sends profile edits and image uploads to the server and reports the results to an
 * UpdateProfileView. Both methods show loading and run the request on the IO scheduler. Back on
 * the Android main thread, they hide loading before notifying the view. Errors go through
 * ExceptionUtils.getErrorModel: its lambda forwards to onServerError, and a false result passes
 * the throwable to onFailure. The two calls are independent, so starting both at once calls
 * showLoading twice and hindLoading once per result.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.content.Context
import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.UpdateProfileParams
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel
import com.cydano.sovannphumi.userapp.presentation.model.ResponseUploadImage
import com.cydano.sovannphumi.userapp.presentation.view.target.UpdateProfileView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class UpdateProfilePresenter(val context: Context, val presentView: UpdateProfileView) {

    fun updateProfileRequestApi(params: UpdateProfileParams) {
        presentView.showLoading()
        // Uses the context-based createApiService, whereas uploadImage uses the version that takes
        // no argument.
        ApplicationApiProvider.createApiService(context).updateProfile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ProfileModel>() {
                    override fun onSuccess(profileModel: ProfileModel) {
                        presentView.hindLoading()
                        presentView.updateProfileSuccessful(profileModel)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hindLoading()
                        if (!ExceptionUtils.getErrorModel(t){
                            presentView.onServerError(it)
                         }
                        ){
                            presentView.onFailure(t)
                        }
                    }
                })
    }

    fun uploadImage(files : File){
        presentView.showLoading()

        // The file becomes the request body, tagged image/png. asRequestBody reads the file when
        // the body is written, not here, so a file that cannot be read fails during the request
        // and arrives in onError.
        val requestBody = files.asRequestBody("image/png".toMediaTypeOrNull())
        // Wraps the body as the multipart form field "file", using the file's own name as the
        // uploaded filename.
        val part = MultipartBody.Part.createFormData("file", files.name, requestBody)

        ApplicationApiProvider.createApiService().uploadImage(part) .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<ResponseUploadImage>() {
                override fun onSuccess(image: ResponseUploadImage) {
                    presentView.hindLoading()
                    presentView.uploadImageSuccessful(image)
                }

                override fun onError(t: Throwable) {
                    presentView.hindLoading()
                    if (!ExceptionUtils.getErrorModel(t){
                            presentView.onServerError(it)
                        }
                    ){
                        presentView.onFailure(t)
                    }
                }
            })
    }
}
