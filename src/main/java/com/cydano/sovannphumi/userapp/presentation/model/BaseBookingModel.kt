package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

/**
 * The booking as the server sends it. Every field defaults to null, so a no-argument constructor
 * is also generated. Nested types must stay Serializable, since the booking travels in intents.
 */
data class BaseBookingModel(
    var id: String? = null,
    var status: Int? = null,
    var pickupAddress: String? = null,
    var dropoffAddress: String? = null,
    var pickupLatitude: Double? = null,
    var pickupLongitude: Double? = null,
    var dropoffLatitude: Double? = null,
    var dropoffLongitude: Double? = null,
    var price: String? = null,
    var distance: String? = null,
    var duration: String? = null,
    var createdAt: String? = null,
    var arrivedAt: String? = null,
    var completedAt: String? = null,
    var bookingNo: String? = null,
    var vehicleCategoryId: String? = null,
    var driver: Driver? = null
) : Serializable {

    data class Driver(
        var driverNo: String? = null,
        var vehicle: Vehicle? = null,
        var profile: Profile? = null,
        var clientId: ForgottPasswordModel.ClientId? = null
    ) : Serializable

    data class Vehicle(
        var model: String? = null,
        var plateNumber: String? = null
    ) : Serializable

    data class Profile(
        var profileImageUrl: String? = null
    ) : Serializable
}
