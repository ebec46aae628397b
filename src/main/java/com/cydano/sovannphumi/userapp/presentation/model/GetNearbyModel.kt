/*
 * Mutable holder of an id with last latitude, longitude and bearing, each defaulting to zero.
 */
package com.cydano.sovannphumi.userapp.presentation.model

class GetNearbyModel {
    var id: Int = 0
    var lastBearing: Double = 0.0
    var lastLatitude: Double = 0.0
    var lastLongitude: Double = 0.0
}
