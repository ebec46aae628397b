package com.cydano.sovannphumi.userapp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Tells the listener set with setConnectivityReceiverListener whether the device is connected,
 * on every connectivity broadcast. The listener is static, so one listener serves every receiver.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        listener?.onNetworkConnectionChanged(NetworkUtil.isConnected(context))
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        private var listener: ConnectivityReceiverListener? = null

        @JvmStatic
        fun setConnectivityReceiverListener(listener: ConnectivityReceiverListener?) {
            this.listener = listener
        }
    }
}
