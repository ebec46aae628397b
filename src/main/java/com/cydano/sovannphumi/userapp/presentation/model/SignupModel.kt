/*
 * Serializable access-token record whose fields are all nullable; userId defaults to 0, while the
 * others default to null.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

data class SignupModel(
        var accessToken: String? = null,
        var expiresIn: String? = null,
        var userId: Int? = 0,
        var type: String? = null
) : Serializable
