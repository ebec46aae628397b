/*
 * Single-method callback that receives the new text after a change.
 */
package com.cydano.sovannphumi.userapp.listeners

interface TextChangedListener {
    fun onTextChanged(newText: String)
}
