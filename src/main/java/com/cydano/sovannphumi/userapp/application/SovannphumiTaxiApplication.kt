/*
 * Application subclass that wraps the base context with LocaleManager's locale, then in onCreate
 * sets up OneSignal and builds a socket.io client keyed by the stored user id. attachBaseContext
 * runs before onCreate, so localeManager is ready before any configuration change reapplies it.
 * The companion exposes localeManager and the application context to the rest of the app.
 */
package com.cydano.sovannphumi.userapp.application

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.Log

import androidx.multidex.MultiDex

import com.onesignal.OneSignal
import com.cydano.sovannphumi.userapp.notification.NotificationOpenedHandler
import com.cydano.sovannphumi.userapp.notification.NotificationReceivedHandler
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.util.LocaleManager

import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException

class SovannphumiTaxiApplication : Application() {

    companion object {
        private const val TAG = "App"
        /**
         * Reading this before attachBaseContext has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var localeManager: LocaleManager
        /**
         * Assigned in onCreate. It can be read anywhere but only written here.
         */
        lateinit var instance: Context
            private set
    }

    /**
     * Holds the client from the last initSocket call and stays null until onCreate has run.
     */
    var mSocket: Socket? = null
    private fun initSocket(userId: String): Socket? {
        try {
            val option = IO.Options()
            option.reconnection = true
            // For user id 42 the query is userId=42, and reconnection lets the client retry after
            // it drops.
            option.query = "userId=$userId"
            // The URL comes from the system property sovannphumi.socket.url, or the default when
            // that property is not set.
            mSocket = IO.socket(System.getProperty("sovannphumi.socket.url", "https://socket.ridehub.example"), option)
        } catch (e: URISyntaxException) {
            // A malformed URL becomes an unchecked exception and ends application start-up.
            throw RuntimeException(e)
        }
        return mSocket
    }

    override fun onCreate() {
        super.onCreate()

        // Set first so that the notification handlers below receive the application context.
        instance = this

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.ERROR)
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(NotificationReceivedHandler(instance))
                .setNotificationOpenedHandler(NotificationOpenedHandler(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()

        // userId reads "" when none is stored, so the !! never throws; a first start joins with
        // an empty id.
        initSocket(userId = ProfileSession(this).userId!!)
    }

    override fun attachBaseContext(base: Context) {
        localeManager = LocaleManager(base)
        // The locale-wrapped context is what super stores, so resources resolve in the chosen
        // language. MultiDex.install then runs on this application.
        super.attachBaseContext(localeManager.setLocale(base))
        MultiDex.install(this)
        Log.d(TAG, "attachBaseContext")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Applies the locale again to the application context after each configuration change.
        localeManager.setLocale(this)
        Log.d(TAG, "onConfigurationChanged: ${newConfig.locale.language}")
    }
}
