/*
 * Sends a login request through the shared Retrofit API service and reports the result through
 * exactly one of three caller-supplied callbacks, or none. The call is enqueued, so `login`
 * returns at once and the callbacks fire later from Retrofit's callback executor.
 */
package com.cydano.sovannphumi.userapp.network.repo

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.LoginParams
import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.util.StringUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRepo {

    private val apiProvider = ApplicationApiProvider.createApiService()

    /**
     * The request runs asynchronously. A transport failure goes to `onFailure`, a 2xx response
     * with a body goes to `onSuccess`, and a non-2xx response goes to `onError`.
     */
    fun login(loginParams: LoginParams, onSuccess: (response: AccountModel) -> Unit,
              onError: (error: ErrorModel) -> Unit, onFailure: (t: Throwable) -> Unit) {
        apiProvider.login(loginParams).enqueue(object : Callback<AccountModel> {

            override fun onFailure(call: Call<AccountModel>?, t: Throwable?) {
                // If the throwable is null, no callback is invoked.
                t?.let { onFailure(t) }
            }

            override fun onResponse(call: Call<AccountModel>?, response: Response<AccountModel>?) {
                // A null response ends the call silently, and none of the callbacks fire.
                if (response != null) {
                    if (response.isSuccessful) {
                        val accountModel = response.body()
                        // A successful response with an empty body also calls no callback.
                        accountModel?.let { onSuccess(it) }
                    } else {
                        // The raw error body text is handed to `StringUtils.stringToJson` to build
                        // the `ErrorModel`. The text is null when there is no error body.
                        onError(StringUtils.stringToJson(response.errorBody()?.string()))
                    }
                }
            }
        })
    }


}
