/*
 * Table tests for ValidationUtils. Each input is paired with its expected result, and the input is
 * passed as the assertion message so a failure names its case.
 */
package com.cydano.sovannphumi.userapp.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValidationUtilsTest {
    @Test
    fun passwordNeedsSixCharsWithUpperLowerDigitAndASymbol() {
        // Six characters is the shortest accepted ("Abc12!"). The escaped $ makes the third case
        // the seven characters aB3$%@#. Only !@#$%? count as symbols, so ^ or a space makes a
        // password invalid.
        val cases = mapOf(
                "Abc12!" to true, "Secret1?" to true, "aB3\$%@#" to true,
                "Ab1!x" to false,        // five characters
                "secret1!" to false,     // no upper case
                "SECRET1!" to false,     // no lower case
                "Secret!!" to false,     // no digit
                "Secret12" to false,     // no symbol
                "Secret1!^" to false,    // a symbol outside !@#$%?
                "Secret 1!" to false,    // a space
                "" to false)
        cases.forEach { (password, valid) -> assertEquals(password, valid, ValidationUtils.isValidPassword(password)) }
    }

    @Test
    fun emailNeedsAUserAndADomain() {
        // A plus sign in the user part and a dotted domain are accepted. A missing user or domain,
        // or a space in the user part, is rejected.
        val cases = mapOf("dara@example.com" to true, "dara.sok+taxi@mail.example.kh" to true,
                "" to false, "dara" to false, "dara@" to false, "@example.com" to false, "dara sok@example.com" to false)
        cases.forEach { (email, valid) -> assertEquals(email, valid, ValidationUtils.isValidEmail(email)) }
    }
}
