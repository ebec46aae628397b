/*
 * Marks a location as either the pick-up or the drop-off point.
 */
package com.cydano.sovannphumi.userapp.enums

enum class TypeLocation{
    PICK_UP_LOCATION,
    DROP_OFF_LOCATION
}
