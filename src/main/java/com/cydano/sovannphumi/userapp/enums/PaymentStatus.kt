/*
 * Two payment states, each paired with an integer code, 1 and 2.
 */
package com.cydano.sovannphumi.userapp.enums

enum class PaymentStatus(val value : Int) {
    PADDING(1),
    PAID(2)
}
