/*
 * Submits login parameters through an API service created without an access token, running the
 * request on the IO scheduler and delivering the AccountModel on the main thread. The loading
 * indicator shown before the call is hidden on both success and error. Errors go to onLoginError
 * through ExceptionUtils.getErrorModel, with onFailure used when that returns false.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.LoginParams
import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.view.target.LoginView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class LoginScreenPresenter(val viewPresent: LoginView) {
    fun loginRequestApi(params: LoginParams) {
        viewPresent.showLoading()
        val api= ApplicationApiProvider.createApiService()
        api.loginApi(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AccountModel>() {
                    override fun onSuccess(accountModel: AccountModel) {
                        viewPresent.hindLoading()
                       viewPresent.onLoginSuccess(accountModel)
                    }
                    override fun onError(t: Throwable) {
                        // Without this call, the indicator shown at the start of loginRequestApi
                        // would stay on screen after a failed login.
                        viewPresent.hindLoading()
                        if(!ExceptionUtils.getErrorModel(t) { viewPresent.onLoginError(it) }){
                            viewPresent.onFailure(t)
                        }
                    }

                })
    }

}
