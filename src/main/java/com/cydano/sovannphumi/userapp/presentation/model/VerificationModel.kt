/*
 * Nullable string fields for a phone verification record, serializable through
 * java.io.Serializable.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

/**
 * Every property is a mutable var that defaults to null, so an empty instance can be filled in
 * later.
 */
data class VerificationModel(
        var id: String? = null,
        var phoneNumber: String? = null,
        var verificationCode: String? = null,
        var lastSentDate: String? = null,
        var createdBy: String? = null,
        var expiresAt: String? = null,
        var createdAt: String? = null,
        var updatedAt: String? = null,
        var version: String? = null
) : Serializable
