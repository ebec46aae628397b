package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

/**
 * Every field is nullable with a null default, so a partial payload still builds an instance.
 * Flags and coordinates are kept as strings, and clientId starts as an empty ClientId, not null.
 */
data class ForgottPasswordModel (
    var id: String? = null,
    var createdAt: String? = null,
    var updatedAt: String? = null,
    var createdBy: String? = null,
    var updatedBy: String? = null,
    var state: String? = null,
    var version: String? = null,
    var clientId: ClientId? = ClientId(),
    var username: String? = null,
    var emailAddress: String? = null,
    var resetPasswordTokenExpiresTime: String? = null,
    var resetPasswordToken: String? = null,
    var isSystem: String? = null,
    var lastLoginAt: String? = null,
    var loginType: String? = null,
    var type: String? = null,
    var socialProvider: String? = null,
    var socialProviderUserId: String? = null,
    var isEmailVerify: String? = null,
    var lastLatitude: String? = null,
    var lastLongitude: String? = null,
    var lastBearing: String? = null,
    var online: String? = null,
   var lastNotificationRequestTime:String? = null,

    ) : Serializable {
    /**
     * Must stay Serializable, because serializing the outer model also writes clientId, and a
     * non-serializable field would throw NotSerializableException. Also the phone shape of
     * ProfileModel.phoneNumber and BaseBookingModel.Driver.clientId.
     */
    data class ClientId(
        var countryCode: String? = null,
        var phoneNumber: String? = null,
        var regionCode: String? = null
    ) : Serializable {
        /**
         * The country code followed by the number, e.g. "+855" and "12345678" give
         * "+85512345678"; a missing part is left out.
         */
        fun fullPhoneNumber(): String = countryCode.orEmpty() + phoneNumber.orEmpty()
    }
}
