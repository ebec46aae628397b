/*
 * Supplies Google Maps marker info windows that show the marker's title in a custom layout.
 */
package com.cydano.sovannphumi.userapp.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.cydano.sovannphumi.userapp.R

class InfoWindowAdapter(private val activity: Activity) : GoogleMap.InfoWindowAdapter {

    /**
     * Returning null keeps the default window frame, so Maps asks getInfoContents for the inner
     * content.
     */
    override fun getInfoWindow(marker: Marker): View? = null

    override fun getInfoContents(marker: Marker): View {
        val view = activity.layoutInflater.inflate(R.layout.customize_info_window, null)
        (view.findViewById<View>(R.id.text_address) as TextView).text = marker.title
        return view.rootView
    }
}
