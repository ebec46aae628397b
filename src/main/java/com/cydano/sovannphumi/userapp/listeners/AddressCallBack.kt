/*
 * Callback that delivers a resolved address string with its map coordinates.
 */
package com.cydano.sovannphumi.userapp.listeners

import com.google.android.gms.maps.model.LatLng

interface AddressCallBack {
    fun onAddress(address : String, latLng : LatLng)
}
