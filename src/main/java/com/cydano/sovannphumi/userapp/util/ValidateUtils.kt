/*
 * Accepts a password only with six or more characters, no line breaks, no leading dot, a digit, an
 * uppercase and a lowercase letter.
 */
package com.cydano.sovannphumi.userapp.util

import java.util.regex.Pattern

object ValidateUtils {

    fun isValidPassword(password: String): Boolean {
        val pattern = Pattern.compile("(?=^.{6,}\$)(?=.*\\d)(?![.\\n])(?=.*[A-Z])(?=.*[a-z]).*\$")
        return pattern.matcher(password).matches()
    }
}
