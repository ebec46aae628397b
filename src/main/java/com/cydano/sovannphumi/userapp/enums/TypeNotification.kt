/*
 * Pairs each notification state with an integer code; the codes are not in declaration order.
 */
package com.cydano.sovannphumi.userapp.enums

enum class TypeNotification(val value : Int){
    REQUESTING(1),
    ACCEPTED(2),
    CANCELED_BY_DRIVER(8),
    CANCELED_BY_RIDE(4),
    ARRIVING(5),
    STARTED(6),
    COMPLETED(7)
}
