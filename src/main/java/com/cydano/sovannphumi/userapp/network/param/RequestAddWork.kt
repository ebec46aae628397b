/*
 * Carries a work address name and its coordinates as nullable strings, all null by default.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class RequestAddWork(
    var workAddressName: String? = null,
    var workLastLatitude: String? = null,
    var workLastLongitude: String? = null,
) : Serializable
