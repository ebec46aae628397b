/*
 * Wraps a SearchDriverView in a presenter that declares no methods.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.presentation.view.target.SearchDriverView

class SearchDriverPresenter(private val presentView: SearchDriverView)
