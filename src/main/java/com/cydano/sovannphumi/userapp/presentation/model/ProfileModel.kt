package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

/**
 * The user's profile. Every field is a nullable var defaulting to null, so a no-argument
 * constructor is also generated. phoneNumber reuses the {countryCode, phoneNumber, regionCode}
 * shape of ForgottPasswordModel.ClientId.
 */
data class ProfileModel(
    var id: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var emailAddress: String? = null,
    var profileImageUrl: String? = null,
    var createdAt: String? = null,
    var updatedAt: String? = null,
    var createdBy: String? = null,
    var phoneNumber: ForgottPasswordModel.ClientId? = null
) : Serializable
