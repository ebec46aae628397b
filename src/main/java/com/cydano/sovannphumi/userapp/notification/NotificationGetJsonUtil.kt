/*
 * Converts the `baseBookingModel` object nested in a notification payload into a
 * `NotificationModel` with Gson. The date format applies to any `Date` fields. On any parse
 * problem, the result is a default-constructed model instead of an exception.
 */
package com.cydano.sovannphumi.userapp.notification

import android.util.Log

import com.google.gson.GsonBuilder
import com.cydano.sovannphumi.userapp.presentation.model.NotificationModel

import org.json.JSONObject

object NotificationGetJsonUtil {

    fun getNotification(objNotification: JSONObject): NotificationModel {
        var notificationModel = NotificationModel()
        val gsonBuilder = GsonBuilder()
        gsonBuilder.setDateFormat("M/d/yy hh:mm a")
        val gson = gsonBuilder.create()
        try {
            // A missing `baseBookingModel` key or mismatched JSON throws here. The error is
            // logged, and the empty model created above is returned.
            notificationModel = gson.fromJson(objNotification.getJSONObject("baseBookingModel").toString(), NotificationModel::class.java)
        } catch (e: Exception) {
            Log.e("Error convert json ", "Exception $e")
        }
        return notificationModel
    }


}
