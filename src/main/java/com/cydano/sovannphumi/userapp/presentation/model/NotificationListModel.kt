package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

/**
 * The same paging envelope as BookingHistoryModel, except that data defaults to an empty list
 * instead of null.
 */
data class NotificationListModel(
    var data: ArrayList<Data> = arrayListOf(),
    var total: Int? = null,
    var count: Int? = null,
    var offset: Int? = null,
    var limit: Int? = null,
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
