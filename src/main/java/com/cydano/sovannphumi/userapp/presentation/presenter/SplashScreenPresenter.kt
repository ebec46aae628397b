/*
 * Drives the splash screen's two network calls and reports their results to a SplashScreenView.
 * Each method builds an API service from ApplicationApiProvider, runs the request on the IO
 * scheduler and handles the result on the Android main thread. Errors from both calls go through
 * ExceptionUtils.getErrorModel. Its lambda forwards to onServerErrors, and a false result sends
 * the raw throwable to onFailureThrowable. The two methods share no state, so they can be called
 * in either order.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.ClientConfigModel
import com.cydano.sovannphumi.userapp.presentation.view.target.SplashScreenView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class SplashScreenPresenter(val presentView: SplashScreenView) {

    /**
     * Builds the service with the given access token. Unlike clientConfigApp, this method neither
     * shows nor hides loading, so any progress UI is left to the caller.
     */
    fun getCurrentBookingRequestApi(accessToken: String) {
        ApplicationApiProvider.createApiService(accessToken).getCurrentBooking()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BaseBookingModel>() {
                    override fun onSuccess(bookingModel: BaseBookingModel) {
                        presentView.getCurrentBookingSuccess(bookingModel)
                    }

                    override fun onError(t: Throwable) {
                        if(!ExceptionUtils.getErrorModel(t){ // for response base exception
                            presentView.onServerErrors(it)
                        }){// for another exception
                            presentView.onFailureThrowable(t)
                        }
                    }
                })
    }

    fun clientConfigApp() {

        presentView.showLoading()
        // Passes two fixed string arguments and uses the service built without a token. Loading is
        // hidden in both callbacks before the view is notified.
        ApplicationApiProvider.createApiService().clientConfig("1","1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ClientConfigModel>() {
                    override fun onSuccess(responseValue: ClientConfigModel) {
                        presentView.hindLoading()
                        presentView.getClientConfigAppSuccess(responseValue)
                    }

                    override fun onError(t: Throwable) {
                        presentView.hindLoading()

                        if(!ExceptionUtils.getErrorModel(t){
                            presentView.onServerErrors(it)
                        }){
                            presentView.onFailureThrowable(t)
                        }
                    }
                })
    }
}
