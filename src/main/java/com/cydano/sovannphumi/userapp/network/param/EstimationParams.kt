/*
 * Holds pickup and dropoff LatLng points plus a vehicle category id; none of the three has a
 * default, so all must be given.
 */
package com.cydano.sovannphumi.userapp.network.param

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

data class EstimationParams (
    var pickupLocation: LatLng,
    var dropoffLocation: LatLng,
    var vehicleCategoryId: String
) : Serializable
