/*
 * Delivers vehicle categories as a java.util.ArrayList, which implementers may modify, or an
 * ErrorModel; callers must pass that concrete type rather than any List.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.base.BaseView
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import java.util.ArrayList

interface VehicleCategoryView : BaseView {
    fun onVehicleSuccess(listVehicle: ArrayList<VehicleCategoryModel>)
    fun onVehicleError(errorModel: ErrorModel)
}
