/*
 * Serializable page of booking results: the items, plus total, count, offset, limit and hasNext
 * paging fields, all nullable.
 */
package com.cydano.sovannphumi.userapp.presentation.model

import java.io.Serializable

data class BookingHistoryModel(
    var data: ArrayList<BaseBookingModel>? = null,
    var total: Int? = null,
    var count: Int? = null,
    var offset: Int? = null,
    var limit: Int? = null,
    var hasNext: Boolean? = null
) : Serializable {
}
