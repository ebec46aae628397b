/*
 * Serializable holder for a single url string, which is empty rather than null when not given.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

data class ResponseUploadImage(
        var url: String = ""
) : Serializable
