package com.cydano.sovannphumi.userapp.presentation.model

/**
 * The place nearest to a point. The coordinate's latitude and longitude are non-null and read as
 * 0.0 when missing.
 */
data class AddressDetailModel(
    var name: String? = null,
    var coordinate: Coordinate? = null
) {

    data class Coordinate(
        var latitude: Double = 0.0,
        var longitude: Double = 0.0
    )
}
