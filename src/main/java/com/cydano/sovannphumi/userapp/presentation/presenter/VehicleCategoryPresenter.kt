/*
 * Fetches the list of vehicle categories and passes it to a VehicleCategoryView.
 * vehicleCategoryApi shows loading, then runs getVehicleCategory on the IO scheduler with a
 * service built from the activity. The result is handled on the Android main thread. Either
 * outcome hides loading before the view hears about it.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import android.app.Activity
import com.cydano.sovannphumi.userapp.network.ApplicationApiProvider
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.presentation.view.target.VehicleCategoryView
import com.cydano.sovannphumi.userapp.util.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class VehicleCategoryPresenter (private val context : Activity, val viewPresent : VehicleCategoryView) {

    fun vehicleCategoryApi(){
        viewPresent.showLoading()
        ApplicationApiProvider.createApiService(context).getVehicleCategory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ArrayList<VehicleCategoryModel>>() {
                    // The whole ArrayList is handed to onVehicleSuccess as received; an empty list
                    // still counts as success.
                    override fun onSuccess(vehicleModel: ArrayList<VehicleCategoryModel>) {
                        viewPresent.hindLoading()
                        viewPresent.onVehicleSuccess(vehicleModel)
                    }
                    override fun onError(t: Throwable) {
                        viewPresent.hindLoading()
                        // The lambda forwards its value to onVehicleError; a false result from
                        // getErrorModel sends the raw throwable to onFailure.
                        if(!ExceptionUtils.getErrorModel(t) {// for response base exception
                                viewPresent.onVehicleError(it)
                            }) { // for another exception
                            viewPresent.onFailure(t)
                        }
                    }
                })
    }
}
