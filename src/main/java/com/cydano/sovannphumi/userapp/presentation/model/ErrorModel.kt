/*
 * Serializable error payload with status code, message, numeric error code, name and stack text.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

data class ErrorModel(
    val statusCode: Int,
    val message: String,
    val errorCode: Double,
    val name: String,
    val stack: String

) : Serializable
