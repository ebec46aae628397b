/*
 * Submits registration details to the API and passes the resulting AccountModel, or the error, to
 * a RegistrationView. The request runs on the IO scheduler and its callbacks run on the Android
 * main thread.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.RegistrationParams
import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.view.target.RegistrationView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class RegistrationPresenter(internal val view: RegistrationView) {

    /**
     * No loading indicator is shown or hidden here, so any progress display during registration is
     * up to the view. createApiService is called with no arguments.
     */
    fun registerUser(params: RegistrationParams) {
        ApplicationApiProvider.createApiService().registerUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AccountModel>() {
                    override fun onSuccess(accountModel: AccountModel) {
                        view.registerSuccessful(accountModel)
                    }

                    override fun onError(t: Throwable) {
                        // registerError receives whatever getErrorModel passes to the lambda. The
                        // raw throwable reaches onFailure only when getErrorModel returns false.
                        if (!ExceptionUtils.getErrorModel(t, { view.registerError(it) })) {
                            view.onFailure(t)
                        }
                    }
                })
    }
}
