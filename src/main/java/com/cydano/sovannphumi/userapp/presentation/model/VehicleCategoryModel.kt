/*
 * Serializable category record whose fields are all nullable and null by default; baseFare and
 * pricePerKm are kept as strings, not numbers.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

data class VehicleCategoryModel(
        var id: Int? = null,
        var name: String? = null,
        var baseFare: String? = null,
        var pricePerKm: String? = null,
        var imageUrl: String? = null
) : Serializable
