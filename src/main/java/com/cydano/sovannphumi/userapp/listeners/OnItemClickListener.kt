/*
 * Generic callback reporting a clicked item together with its list position.
 */
package com.cydano.sovannphumi.userapp.listeners

interface OnItemClickListener<T> {
    fun itemClick(position : Int, item : T)
}
