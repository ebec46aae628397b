/*
 * Holds text whose every assignment, even of an unchanged value, is pushed to the listener if one
 * is set.
 */
package com.cydano.sovannphumi.userapp.listeners

import kotlin.properties.Delegates

class TextView {

    var listener: TextChangedListener? = null

    var text: String by Delegates.observable(""){
        _, _, newValue ->
            listener?.onTextChanged(newValue)
    }
}
