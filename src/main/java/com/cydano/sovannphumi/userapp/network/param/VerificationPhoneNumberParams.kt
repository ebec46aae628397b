/*
 * Mutable holder for a verification code and phone number, both null until set.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class VerificationPhoneNumberParams(
    var verificationCode: String? = null,
    var phoneNumber: String? = null
) : Serializable
