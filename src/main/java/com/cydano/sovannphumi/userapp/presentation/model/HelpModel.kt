/*
 * Immutable holder of three required, non-null strings: id, title and urlContent.
 */
package com.cydano.sovannphumi.userapp.presentation.model

class HelpModel(
    val id: String,
    val title: String,
    val urlContent:String

)
