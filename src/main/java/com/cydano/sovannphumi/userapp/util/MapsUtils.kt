/*
 * Map helpers, all stateless: they build marker options from an icon resource or from an address
 * layout rendered to a bitmap, fit or move the camera, and set map padding. They also remove
 * markers and decode encoded polyline strings into coordinates. MapsAnimation takes its route
 * points from decodePoly.
 */
package com.cydano.sovannphumi.userapp.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.cydano.sovannphumi.userapp.R

object MapsUtils {

    @JvmStatic
    fun markerOptionNormal(latLng: LatLng?, title: String, icon: Int): MarkerOptions? {
        latLng?.let {
            return MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .position(it)
                    .title(title)
        }
        return null
    }

    @JvmStatic
    fun markerOptionNormal(latLng: LatLng?, icon: Int): MarkerOptions? {
        latLng?.let {
            return MarkerOptions()
                    .anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .position(it)
        }
        return null
    }

    @JvmStatic
    fun markerOptionCenter(latLng: LatLng?, icon: Int): MarkerOptions? {
        latLng?.let {
            return MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .position(it)
        }
        return null
    }

    /**
     * Uses the full screen size, so it does not need the map to be laid out. The padding is 12% of
     * the width, for example 129 px on a 1080 px wide screen.
     */
    fun cameraUpdate(activity: Activity, pickUpLatLng: LatLng, dropOffLatLng: LatLng): CameraUpdate {
        val builder = LatLngBounds.Builder()
        builder.include(pickUpLatLng)
        builder.include(dropOffLatLng)
        val width = activity.resources.displayMetrics.widthPixels
        val height = activity.resources.displayMetrics.heightPixels
        val padding = (width * 0.12).toInt()

        return CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding)
    }

    /**
     * Takes its size from the map view, with a fixed 120 px padding, so it works only after the
     * map has been laid out.
     */
    fun cameraUpdate(pickUpLatLng: LatLng, dropOffLatLng: LatLng): CameraUpdate {
        val builder = LatLngBounds.Builder().apply {
            include(pickUpLatLng)
            include(dropOffLatLng)
        }
        return CameraUpdateFactory.newLatLngBounds(builder.build(), 120)
    }

    @JvmStatic
    fun setDefaultLocation(googleMap: GoogleMap) {
        /**
         *  Add default location
         */
        val latlng = LatLng(11.5585678, 104.9122742)
        // Jumps the camera to a fixed point at zoom 16 without animating.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
                .target(latlng)
                .zoom(16f)
                .build()))
    }

    /**
     * The address is baked into a bitmap icon, so changing the text needs a new MarkerOptions.
     */
    fun addMarkerWithText(context: Context, latLng: LatLng, address: String): MarkerOptions {
        val inflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The view is inflated without a parent; createDrawableFromView later sets wrap-content
        // layout params on it.
        val markerView: View = inflater.inflate(R.layout.customize_marker_address, null)
        val addressText: TextView = markerView.findViewById(R.id.text_address)
        addressText.text = address

        val marker = MarkerOptions()
        marker.position(latLng)

        marker.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, markerView)))
        return marker
    }

    /**
     * Removes each marker from the map but leaves it in the list, so clearing the list is up to
     * the caller.
     */
    fun removeMarkerTypeArray(mArrayMarker: ArrayList<Marker>) {
        if (!mArrayMarker.isNullOrEmpty()) {
            for (marker in mArrayMarker) {
                marker.remove()
            }
        }
    }

    /**
     * Each dp value goes through ConvertUtils.convertDpToDx and is truncated to Int. Start becomes
     * left and end becomes right, to match the left, top, right, bottom order of setPadding.
     */
    fun setPaddingLogoGoogle(googleMap: GoogleMap, context: Context,
                             paddingStart: Float, paddingEnd: Float,
                             paddingTop: Float, paddingBottom: Float) {
        val bottom = ConvertUtils.convertDpToDx(context, paddingBottom).toInt()
        val left = ConvertUtils.convertDpToDx(context, paddingStart).toInt()
        val right = ConvertUtils.convertDpToDx(context, paddingEnd).toInt()
        val top = ConvertUtils.convertDpToDx(context, paddingTop).toInt()
        googleMap.setPadding(left, top, right, bottom)
    }

    fun setLocation(location: Location, googleMap: GoogleMap) {
        val latlng = LatLng(location.latitude, location.longitude)
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
                .target(latlng)
                .zoom(16f)
                .build()))
    }

    private fun createDrawableFromView(context: Context, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        view.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.buildDrawingCache()
        // The bitmap takes the view's measured size, so the inflated content sets the icon's
        // dimensions.
        val bitmap: Bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas  = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    // Decodes an encoded polyline string into its list of coordinates
    fun decodePoly(encoded: String): List<LatLng> {
        // An empty string returns an empty list. lat and lng are running sums, because each point
        // is stored as a delta from the one before.
        val list: MutableList<LatLng> = arrayListOf()
        var index = 0
        val len : Int = encoded.length
        var lat = 0
        var lng = 0

        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0

            do {
                // Each character minus 63 gives six bits. The low five are data placed at rising
                // 5-bit offsets, and 0x20 means another chunk follows.
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)

            // The low bit marks a negative value stored inverted; for example, 3 decodes to ~1 =
            // -2 and 2 decodes to 1.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lat += dlat

            shift = 0
            result = 0
            // A string that ends right after a latitude chunk pushes the index past the end, and
            // the read throws.
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng

            // Values are scaled down by 100000, so "A?" decodes to one point at latitude 0.00001,
            // longitude 0.
            list.add(LatLng(lat.toDouble() / 100000.0, lng.toDouble() / 100000.0))
        }
        return list
    }
}
