/*
 * Generic callback handing a refreshed result of type T to its listener.
 */
package com.cydano.sovannphumi.userapp.listeners

interface OnRefreshListener<T> {
    fun onRefresh(resultValue : T)
}
