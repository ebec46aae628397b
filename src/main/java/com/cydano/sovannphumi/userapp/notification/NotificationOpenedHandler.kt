/*
 * Handles a user tapping a OneSignal notification. It logs the extra payload and parses its nested
 * booking model. It then opens the splash screen for every payload type except completed bookings.
 * Payloads without additional data are ignored.
 */
package com.cydano.sovannphumi.userapp.notification

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.cydano.sovannphumi.userapp.presentation.model.NotificationModel
import com.cydano.sovannphumi.userapp.ui.activity.SplashScreenActivity

import org.json.JSONObject

class NotificationOpenedHandler : OneSignal.NotificationOpenedHandler {

    val context: Context

    constructor(context: Context) {
        this.context = context
    }


    override fun notificationOpened(result: OSNotificationOpenResult) {
        val jsonData = result.notification.payload.additionalData
        Log.e("Notification", "$jsonData")
        if (jsonData != null) {
            getNotification(jsonData)
            // `optString` yields an empty string when `type` is absent, so such payloads take the
            // else branch and open the splash screen.
            when (jsonData.optString("type")) {
                "bookingRequest::completed" -> {
                    // no action for completed bookings
                }
                else -> {
                    SplashScreenActivity.start(context)
                }
            }
        }
    }

    /**
     * Parses the nested `baseBookingModel` the same way `NotificationGetJsonUtil` does, then logs
     * the pickup address. On failure it falls back to an empty model.
     */
    private fun getNotification(objNotification: JSONObject): NotificationModel {
        var notificationModel = NotificationModel()
        val gsonBuilder = GsonBuilder()
        gsonBuilder.setDateFormat("M/d/yy hh:mm a")
        val gson = gsonBuilder.create()
        try {
            notificationModel = gson.fromJson(objNotification.getJSONObject("baseBookingModel").toString(), NotificationModel::class.java)
        } catch (e: Exception) {
            Log.e("Error convert json ", "Exception $e")
        }
        // When `data` or `pickupAddress` is null, this logs the text "null".
        Log.e("Notification", notificationModel.data?.pickupAddress.toString())
        return notificationModel
    }
}
