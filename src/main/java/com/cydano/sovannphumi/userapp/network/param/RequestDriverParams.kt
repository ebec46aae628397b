/*
 * Carries pickup and dropoff coordinates as doubles and a vehicle category id, every field
 * nullable and null by default.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class RequestDriverParams(
    var pickupLatitude: Double? = null,
    var pickupLongitude: Double? = null,
    var dropoffLatitude: Double? = null,
    var dropoffLongitude: Double? = null,
    var vehicleCategoryId: String? = null,
) : Serializable
