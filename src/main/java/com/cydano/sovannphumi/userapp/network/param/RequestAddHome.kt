/*
 * Carries a home address name and its coordinates as nullable strings, all null by default.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class RequestAddHome(
    var homeAddressName: String? = null,
    var homeLastLatitude: String? = null,
    var homeLastLongitude: String? = null,
) : Serializable
