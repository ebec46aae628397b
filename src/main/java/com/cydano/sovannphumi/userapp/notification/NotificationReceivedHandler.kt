/*
 * Reacts to incoming OneSignal notifications by parsing the whole payload into a
 * `NotificationModel` and storing it in `objNotification`. It then forwards recognised booking
 * statuses to a single static listener. A completed booking additionally opens
 * `CompletedBookingActivity`. The listener lives in the companion object, so whichever screen sets
 * it last receives events from every handler instance.
 */
package com.cydano.sovannphumi.userapp.notification

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.onesignal.OSNotification
import com.onesignal.OneSignal
import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.listeners.OnNotificationListener
import com.cydano.sovannphumi.userapp.presentation.model.NotificationModel
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.ui.activity.CompletedBookingActivity
import com.cydano.sovannphumi.userapp.util.ConvertUtils

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {

    var objNotification: NotificationModel? = null
    val context: Context
    private val waitingAcceptTime: Long


    constructor(context: Context) {

        this.context = context
        // Read once at construction: ten less than the session's waiting minutes. The session must
        // hold a value here, or the `!!` throws and construction fails.
        waitingAcceptTime = ProfileSession(context).minuteForWaitingAccept!! - 10
    }

    override fun notificationReceived(notification: OSNotification) {
        val data = notification.payload.additionalData
        if (data != null) {
            Log.e("notifcation", data.toString(4))
            objNotification = getNotification(data)
            // The status string is compared with each `TypeNotification` value. A null or
            // unrecognised status, or a model whose `data` is null, triggers nothing.
            when (objNotification?.data?.status) {
                TypeNotification.ACCEPTED.value -> {
                    // `objNotification` was assigned a non-null model just above, which is what
                    // the `!!` relies on.
                    listener?.onNotificationChange(TypeNotification.ACCEPTED, objNotification!!)
                }
                TypeNotification.CANCELED_BY_DRIVER.value -> {
                    listener?.onNotificationChange(TypeNotification.CANCELED_BY_DRIVER, objNotification!!)
                }
                TypeNotification.ARRIVING.value -> {
                    listener?.onNotificationChange(TypeNotification.ARRIVING, objNotification!!)
                }
                TypeNotification.STARTED.value -> {
                    listener?.onNotificationChange(TypeNotification.STARTED, objNotification!!)
                }
                TypeNotification.COMPLETED.value -> {
                    listener?.onNotificationChange(TypeNotification.COMPLETED, objNotification!!)
                    // The activity is opened whether or not a listener is registered.
                    CompletedBookingActivity.startIntentActivity(context,
                            objNotification?.data)
                }
            }
        }
    }

    /**
     * Expects `ConvertUtils` to return a `date//time` string. It compares that string with the
     * current time formatted the same way. It returns true only when both fall on the same day and
     * the difference of the numeric time parts is within the session's waiting minutes. Example: a
     * created time of 101500 and a current time of 101800 give a timeLeft of 300.
     */
    private fun checkExpiredBooking(startDate: String): Boolean {
        val created = objNotification?.data?.createdAt!!.let {
            ConvertUtils.convertDate(it, 9)
        }
        val createdDate = created.split("//")[0]
        // If the converted string lacks `//`, index 1 throws, and so does `toInt` on non-digit
        // text.
        val createdTime = created.split("//")[1].toInt()
        Log.e(TAG, createdTime.toString())
        val sdf = SimpleDateFormat("ddMMyyyy//hhmmss")
        val currentDateandTime = sdf.format(Date())
        val todayDate = currentDateandTime.split("//")[0]
        val todayTime = currentDateandTime.split("//")[1].toInt()
        val timeLeft = todayTime - createdTime
        Log.e(TAG, "$timeLeft min")
        return createdDate == todayDate && timeLeft <= ProfileSession(context).minuteForWaitingAccept!!
    }


    private fun getNotification(data: JSONObject): NotificationModel {
        var notificationModel = NotificationModel()
        val gsonBuilder = GsonBuilder()
        gsonBuilder.setDateFormat("M/d/yy hh:mm a")
        val gson = gsonBuilder.create()
        try {
            // Unlike the opened handler, this parses the whole payload, not a nested
            // `baseBookingModel`.
            notificationModel = gson.fromJson(data.toString(), NotificationModel::class.java)
        } catch (e: Exception) {
            Log.e("Error convert json ", "Exception $e")
        }
        return notificationModel
    }

    companion object {
        /**
         * Shared by all instances. While it is null, status changes are dropped, except that a
         * completed booking still opens the activity.
         */
        var listener: OnNotificationListener? = null
        /**
         * Readable everywhere, but only this class can reassign it.
         */
        var TAG = "ReceivedHandler"
            private set
    }
}
