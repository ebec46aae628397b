package com.cydano.sovannphumi.userapp.util

import java.util.Observable

class MyObservable : Observable() {
    /**
     * The observable will note all Observations when changed
     */
    fun setNotify() {
        // notifyObservers does nothing unless setChanged is called first. Observers receive a null
        // argument.
        setChanged()
        notifyObservers()
    }
}
