/*
 * Delivers the notification list as a NotificationListModel, with ErrorModel errors and Throwable
 * failures on separate callbacks; both loading callbacks take a TypeLoading, as in MyBookingView.
 */
package com.cydano.sovannphumi.userapp.presentation.view.target

import com.cydano.sovannphumi.userapp.enums.TypeLoading
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.NotificationListModel

interface NotificationView {
    fun getNotificationSuccess(notificationModel: NotificationListModel)
    fun getNotificationError(errorModel: ErrorModel)
    fun onFailure(throwable: Throwable)
    fun showLoading(typeLoading: TypeLoading)
    fun hideLoading(typeLoading: TypeLoading)
}
