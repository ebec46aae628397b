/*
 * Contract for views that show or hide loading and report failures.
 */
package com.cydano.sovannphumi.userapp.base

interface BaseView {
    fun showLoading()
    fun hindLoading()
    fun onFailure(throwable: Throwable)
}
