/*
 * Holds one trip estimate in mutable, nullable fields, with nested types for pickup and dropoff
 * coordinates, the vehicle and the route, all Java-serializable together.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

/**
 * A plain class, so equality is by reference, unlike the nested data classes; coordinates and
 * vehicle default to empty objects with null fields, while routes defaults to null.
 */
class EstimationModel(

    var distance: String? = null,
    var pickupAddress: String? = null,
    var dropoffAddress: String? = null,
    var DurationInMin: String? = null,
    var pickupCoordinate: PickupCoordinate? = PickupCoordinate(),
    var dropoffCoordinate: DropoffCoordinate? = DropoffCoordinate(),
    var vehicle: Vehicle? = Vehicle(),
    var estimatedPrice: String? = null,
    var routes: Routes? = null

) : Serializable {

    /**
     * Every nested type must stay Serializable, or serializing the outer model throws
     * NotSerializableException.
     */
    data class PickupCoordinate(
        var latitude: Double? = null,
        var longitude: Double? = null,
    ) : Serializable

    data class DropoffCoordinate(
        var latitude: Double? = null,
        var longitude: Double? = null,
    ) : Serializable

    /**
     * Fares are kept as strings; nothing here parses or checks them.
     */
    data class Vehicle(
        var id: String? = null,
        var name: String? = null,
        var baseFare: String? = null,
        var pricePerKm: String? = null,
        var imageUrl: String? = null
    ) : Serializable

    data class Routes(
        var points: String? = null
    ) : Serializable

}
