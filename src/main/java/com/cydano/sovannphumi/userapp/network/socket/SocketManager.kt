/*
 * Keeps one shared `SocketManager` that builds a socket.io client whose connection query carries
 * the current user id. The socket is only created here; connecting it is left to the caller.
 */
package com.cydano.sovannphumi.userapp.network.socket

import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException

class SocketManager {

    private var mSocket: Socket? = null
    private var mUserId = ""

    companion object {

        private var TAG = "SocketManager"
        val instance: SocketManager = SocketManager()
    }

    /**
     * Each call overwrites both `mUserId` and `mSocket`.
     */
    fun initSocket(userId: String): Socket? {
        mUserId = userId
        try {
            val options = IO.Options()
            options.query = "userId=$mUserId"
            // The server URL comes from a system property and falls back to the built-in default
            // when that property is unset.
            mSocket = IO.socket(System.getProperty("sovannphumi.socket.url", "http://203.0.113.10:3636"), options)
        } catch (e: URISyntaxException) {
            // A malformed URL is rethrown unchecked, so callers get no null socket in that case.
            throw RuntimeException(e)
        }

        return mSocket
    }
}
