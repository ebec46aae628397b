/*
 * Holds one place as an id, address text, detail text and a latitude/longitude pair, all mutable
 * and serializable.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

class Locations(var placeId: String,
                var placeAddress: String,
                var placeDetail: String,
                var latitude: Double,
                var longitude: Double) : Serializable
