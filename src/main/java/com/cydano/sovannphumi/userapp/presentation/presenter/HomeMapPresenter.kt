/*
 * Asks the API for nearby entries around a map position and hands the returned list to a
 * HomeMapView. The request runs on the io scheduler and is observed on the main thread. Unlike the
 * booking and password presenters, it shows no loading indicator.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.content.Context
import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.presentation.model.GetNearbyModel
import com.cydano.sovannphumi.userapp.presentation.view.target.HomeMapView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class HomeMapPresenter(val context: Context, val presentView: HomeMapView) {

    fun getNearbyRequestApi(latlng: LatLng) {
        // Coordinates are sent as Double.toString text, so 11.55 is sent as "11.55".
        ApplicationApiProvider
                .createApiService(context)
                .getNearBy(latlng.latitude.toString(), latlng.longitude.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<GetNearbyModel>>() {
                    override fun onSuccess(nearbyModel: List<GetNearbyModel>) {
                        presentView.requestNearbySuccess(nearbyModel)
                    }

                    override fun onError(t: Throwable) {
                        // Every error is logged first.
                        Log.e("Error get nearby", t.toString())
                        // The Boolean result of getErrorModel is ignored, so an error that it does
                        // not handle reaches no view callback.
                        ExceptionUtils.getErrorModel(t) { presentView.requestNearbyError(it) }
                    }
                })
    }
}
