/*
 * Holds a CurrentBookingView reference and declares no methods or other state.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.presentation.view.target.CurrentBookingView

class CurrentBookingPresenter(private val presentView: CurrentBookingView)
