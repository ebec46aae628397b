/*
 * Checks whether a username is available by posting it as CheckUserAvailableParams through an API
 * service created without an access token. A successful response body is ignored and only triggers
 * checkUserSuccessful. Failures are sorted here by hand rather than through ExceptionUtils. An
 * HTTP error that carries an error body is parsed with StringUtils.stringToJson and passed to
 * loginError, and every other failure goes to onFailure.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.CheckUserAvailableParams
import com.cydano.sovannphumi.userapp.presentation.view.target.LoginFirstView
import com.cydano.sovannphumi.userapp.util.StringUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.HttpException

class LoginFirstPresenter(private val view: LoginFirstView) {

    fun checkUserAvailable(username:String) {
        val apiService = ApplicationApiProvider.createApiService()
        val params = CheckUserAvailableParams(username)

        apiService.checkUserAvailable(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ResponseBody>() {
                    override fun onSuccess(response: ResponseBody) {
                        view.checkUserSuccessful()
                    }

                    override fun onError(t: Throwable) {
                        if (t is HttpException) {
                            val response = t.response()
                            if (response != null) {
                                val errorBody = response.errorBody()
                                if (errorBody != null) {
                                    // errorBody.string() consumes the response stream, so the body
                                    // cannot be read a second time after this call.
                                    val errorModel = StringUtils.stringToJson(errorBody.string())

                                    // A body that is not an ErrorModel parses to the 500 fallback.
                                    view.loginError(errorModel)
                                } else {
                                    // An HTTP error whose response has no error body is reported
                                    // as a plain failure.
                                    view.onFailure(t)
                                }
                            } else {
                                view.onFailure(t)
                            }
                        } else {
                            // Any throwable that is not an HttpException ends up here.
                            view.onFailure(t)
                        }

                    }
                })


    }
}
