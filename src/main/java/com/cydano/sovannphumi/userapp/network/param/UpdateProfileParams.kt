/*
 * Mutable profile-update holder that starts with an empty ProfileParams rather than null, so
 * callers can set nested fields directly; every nested field defaults to null until assigned.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class UpdateProfileParams(
    var profile: ProfileParams? = ProfileParams()
) : Serializable {
    data class ProfileParams(
        var emailAddress: String? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var profileImageUrl: String? = null,
        var phoneNumber: String? = null
    ) : Serializable
}
