/*
 * Runs the home screen's two network calls. Each call builds a fresh API service from the given
 * access token, runs the request on the IO scheduler and delivers the result to HomeScreenView on
 * the Android main thread. Loading the profile reports straight to the view with no loading
 * indicator, while logout brackets its call with showLoading and hindLoading. Both error paths
 * first pass the throwable to ExceptionUtils.getErrorModel and call onFailure only when that
 * returns false.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel
import com.cydano.sovannphumi.userapp.presentation.view.target.HomeScreenView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class HomeScreenPresenter(val presentView: HomeScreenView) {
    fun getProfileRequestApi(accessToken:String) {
        val api= ApplicationApiProvider.createApiService(accessToken)
        api.getProfile().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ProfileModel>() {
                    override fun onSuccess(profileModel: ProfileModel) {
                        presentView.getProfileSuccessful(profileModel)
                    }
                    override fun onError(t: Throwable) {
                        if (!ExceptionUtils.getErrorModel(t) { presentView.getProfileError(it) }) {
                            presentView.onFailure(t)
                        }
                    }
                })
    }
    fun logoutApi(accessToken: String) {
        presentView.showLoading()
        val api= ApplicationApiProvider.createApiService(accessToken)
        api.logout().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        // hindLoading runs first on both the success and error paths, so the
                        // indicator started in logoutApi is cleared whatever the outcome.
                        presentView.hindLoading()
                        presentView.onLogoutSuccess()
                    }
                    override fun onError(t: Throwable) {
                        presentView.hindLoading()
                        if(!ExceptionUtils.getErrorModel(t) { presentView.getProfileError(it) }){
                            presentView.onFailure(t)
                        }
                    }

                })
    }

}
