/*
 * Carries old, new and confirmation passwords; each defaults to empty, and nothing here compares
 * them.
 */
package com.cydano.sovannphumi.userapp.network.param

import java.io.Serializable

data class ChangePasswordParams(
        val oldPassword: String="",
        val newPassword: String="",
        val confirmPassword: String=""
): Serializable
