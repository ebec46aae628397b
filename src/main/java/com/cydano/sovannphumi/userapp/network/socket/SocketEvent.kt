/*
 * Defines the callback contract for receiving location-update events as JSON objects.
 */
package com.cydano.sovannphumi.userapp.network.socket

import org.json.JSONObject

interface SocketEvent {
    fun  onEventLocationUpdate(json: JSONObject)
}
