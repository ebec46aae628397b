/*
 * Three loading styles as plain constants: DIALOG, SWIPE and PROGRESS.
 */
package com.cydano.sovannphumi.userapp.enums

enum class TypeLoading{
    DIALOG,
    SWIPE,
    PROGRESS
}
