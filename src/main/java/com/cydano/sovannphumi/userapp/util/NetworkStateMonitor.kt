/*
 * Watches connectivity broadcasts and passes only changes in connected state to the wrapped
 * context, which must implement Listener. The constructor registers the receiver and records the
 * starting state, onReceive compares against it, and unregister must be called to release the
 * registration.
 */
package com.cydano.sovannphumi.userapp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

class NetworkStateMonitor(mContext: Context) : BroadcastReceiver() {

    internal var mContext: Context
    internal var mIsUp: Boolean = false

    init {
        this.mContext = mContext
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        this.mContext.registerReceiver(this, filter)
        this.mIsUp = this.isUp()
    }

    fun isUp(): Boolean {
        val connectivityManager =
            this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A network that is still connecting counts as up.
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    fun unregister() {
        this.mContext.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val isUp = this.isUp()
        // Repeated broadcasts with an unchanged state are ignored. A context that does not
        // implement Listener fails the cast on the first change.
        if (isUp != this.mIsUp) {
            this.mIsUp = isUp
            (mContext as Listener).onNetworkStateChange(this.mIsUp)
        }
    }


    interface Listener {
        fun onNetworkStateChange(isConnected: Boolean)
    }
}
