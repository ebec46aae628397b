/*
 * Callback told when a notification changes, carrying the kind of change and the notification
 * model itself.
 */
package com.cydano.sovannphumi.userapp.listeners

import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.presentation.model.NotificationModel

interface OnNotificationListener {
    fun onNotificationChange(typeNotification: TypeNotification,notification : NotificationModel)
}
