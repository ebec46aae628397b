/*
 * Shares one lazily created Observable that broadcasts argument-less update signals to all
 * registered observers.
 */
package com.cydano.sovannphumi.userapp.observer

import java.util.Observable

class ObserverActivity : Observable() {

    companion object {

        private var instance: ObserverActivity? = null

        fun getInstance(): ObserverActivity {

            if (instance == null) {
                instance = ObserverActivity()
            }

            return instance!!
        }
    }

    fun setToUpdate() {
        // Without setChanged, notifyObservers returns without calling any observer.
        setChanged()
        notifyObservers()
    }

}
