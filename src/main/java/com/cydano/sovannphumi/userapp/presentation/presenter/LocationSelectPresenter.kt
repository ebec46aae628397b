/*
 * Looks up address details for a latitude/longitude pair and sends both values as strings through
 * an API service built from the access token. The request runs on the IO scheduler and results
 * arrive on the main thread. The view's button is hidden while the lookup runs and is shown again
 * only on success. Errors go to getDetailAddressError through ExceptionUtils.getErrorModel, or
 * otherwise to onFailure.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.presentation.model.AddressDetailModel
import com.cydano.sovannphumi.userapp.presentation.view.target.LocationSelectView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class LocationSelectPresenter(val presentView: LocationSelectView) {
    fun getDetailAddressRequestApi(accessToken:String, lat: Double, lng: Double) {
        presentView.hindButton()
        val api= ApplicationApiProvider.createApiService(accessToken)
        api.getDetailAddress(lat.toString(), lng.toString()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<AddressDetailModel>() {
                    override fun onSuccess(addressDetail: AddressDetailModel) {
                        presentView.showButton()
                        presentView.getDetailAddressSuccess(addressDetail)
                    }
                    override fun onError(t: Throwable) {
                        // The button stays hidden after a failed lookup, so only a later
                        // successful request brings it back.
                        presentView.hindButton()
                        if (!ExceptionUtils.getErrorModel(t) { presentView.getDetailAddressError(it) }) {
                            presentView.onFailure(t)
                        }
                    }
                })

    }

}
