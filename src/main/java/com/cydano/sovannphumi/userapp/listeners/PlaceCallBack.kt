/*
 * Callback for a place lookup that gives a list of locations on success, a cancellation, or an
 * error message.
 */
package com.cydano.sovannphumi.userapp.listeners

import com.cydano.sovannphumi.userapp.presentation.model.Locations

import java.util.ArrayList

interface PlaceCallBack {
    fun onSuccess(locations :  ArrayList<Locations>)
    fun onCancel()
    fun onFailure(errorMessage : String)
}
