/*
 * Holds nullable latitude and longitude, so either may stay unset until assigned.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class NearbyDriverParams (
    var latitude: Double? = null,
    var longitude: Double? = null
) : Serializable
