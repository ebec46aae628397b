package com.cydano.sovannphumi.userapp.util

import android.text.TextUtils
import android.util.Patterns
import java.util.regex.Pattern

object ValidationUtils {

    fun isValidPassword(password: String): Boolean {
        // Also requires one of !@#$%?, and accepts only those symbols, letters and digits.
        val pattern = Pattern.compile(
            "^(?=.*[0-9])"         // Has one digit
                    + "(?=.*[A-Z])"        // Has one upper case letter
                    + "(?=.*[a-z])"        // Has one lower case letter
                    + "(?=.*[!@#\$%?])"    // Contains one special character
                    + "[0-9A-Za-z!@#\$%?]{6,}" // At least 6 characters
        )
        return pattern.matcher(password).matches()
    }

    fun isValidEmail(email: String): Boolean {
        // An empty string fails before the email pattern is checked.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
