/*
 * Sends a sign-up request and reports the outcome to a SignUpView. signUpApi shows loading, runs
 * the signUp call on the IO scheduler and handles the result on the Android main thread, where the
 * view is updated. Success and error both hide loading before telling the view anything. Errors
 * are split by ExceptionUtils.getErrorModel into onSignUpError or onFailure.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.app.Activity
import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.network.param.SignupParams
import com.cydano.sovannphumi.userapp.presentation.view.target.SignUpView
import com.cydano.sovannphumi.userapp.presentation.model.SignupModel
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class SignupPresenter(private val activity: Activity, val viewPresent : SignUpView) {
    fun signUpApi(params: SignupParams) {
        // Loading is shown before the request starts; each outcome below hides it.
        viewPresent.showLoading()
        // The request runs on Schedulers.io() so the network work stays off the main thread;
        // observeOn brings both callbacks back to the main thread, where view methods may be
        // called.
        ApplicationApiProvider.createApiService().signUp(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<SignupModel>() {
                    override fun onSuccess(signupModel: SignupModel) {
                        viewPresent.hindLoading()
                        viewPresent.onSignUpSuccess(signupModel)
                    }
                    override fun onError(t: Throwable) {
                        viewPresent.hindLoading()
                        // getErrorModel gets a lambda that forwards its value to onSignUpError; if
                        // it returns false, the throwable goes unchanged to onFailure.
                        if(!ExceptionUtils.getErrorModel(t) {// for response base exception
                            viewPresent.onSignUpError(it)
                        }){// for another exception
                            viewPresent.onFailure(t)
                        }
                    }
                })
    }
}
