/*
 * Mutable holder of client settings such as API keys, timing strings and optional force-update
 * details.
 */
package com.cydano.sovannphumi.userapp.presentation.model

class ClientConfigModel {
    var googleAPIKey: String? = null
    var oneSignalID: String? = null
    var minuteForWaitingAccept: String? = null
    var repeatReroute: String? = null

    var forceUpdate: ForceUpdate? = null


    inner class ForceUpdate {
        var forceVersion: String? = null
            private set
        var updateUrl: String? = null
            private set

        /**
         * Read-only and initialized to false.
         */
        val enable: Boolean? = false
    }

}
