package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

/**
 * A page of the notification list; data defaults to an empty list instead of null.
 */
data class NotificationListModel(
    var data: ArrayList<Data> = arrayListOf(),
    var hasNext: Boolean? = null
) : Serializable {

    /**
     * Serializable, because an item travels to NotificationDetailActivity as an intent extra.
     */
    data class Data(
        var title: String? = null,
        var subTitle: String? = null,
        var message: String? = null,
        var createdAt: String? = null
    ) : Serializable
}
