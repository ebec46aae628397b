/*
 * Draws a route on a GoogleMap as a line that grows from start to end and, while the start flag is
 * set, replays. decodingPoint decodes the encoded route and records the flag. drawPolyline stops
 * the previous animator, swaps in two empty lines, and hands off to animatePolyLine, whose
 * ValueAnimator feeds route points into the red line. At the end of each pass the listener moves
 * the drawn points to the grey line and either loops or removes both lines.
 */
package com.cydano.sovannphumi.userapp.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.SquareCap

/**
 * A single shared instance holds the current route, so each decodingPoint call replaces the stored
 * points and line references, after stopping the old route's animator and removing its lines.
 */
class MapsAnimation {
    /**
     * Shows the previous pass beneath the red line; it is assigned together with redPolyLine, so
     * it is initialized whenever that one is.
     */
    private lateinit var greyPolyLine: Polyline
    private lateinit var redPolyLine: Polyline
    /**
     * Copy of the decoded route that the update listener slices from; each drawPolyline call
     * replaces it in full.
     */
    private val listLatLng = ArrayList<LatLng>()
    /**
     * Set only by decodingPoint; it decides whether a pass starts and whether it loops.
     */
    private var mIsStartAnimation: Boolean = false
    /**
     * Kept so the next drawPolyline can detach and stop the running pass.
     */
    private var mAnimator: ValueAnimator? = null

    companion object {
        val instance: MapsAnimation = MapsAnimation()
    }

    fun decodingPoint(point: String, googleMap: GoogleMap, isStartAnimation: Boolean) {
        val result = MapsUtils.decodePoly(point)
        // Only a one-point result is skipped; an empty result still goes on and adds empty lines.
        if (result.size == 1) return

        // Below Android N a static full-route line is also added; it is not stored, so later calls
        // leave it on the map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            googleMap.addPolyline(PolylineOptions().addAll(result)
                    .width(10f)
                    .color(Color.parseColor("#6dea2222"))
                    .geodesic(true))
        }

        // Set before drawPolyline because animatePolyLine reads it.
        mIsStartAnimation = isStartAnimation
        drawPolyline(result, googleMap)
    }

    private fun drawPolyline(result: List<LatLng>, googleMap: GoogleMap) {
        // Listeners are detached first because cancel also calls onAnimationEnd, which would start
        // the old animator again while the flag is set.
        mAnimator?.removeAllListeners()
        mAnimator?.cancel()
        // With the listeners gone, onAnimationCancel no longer removes the old lines, so they are
        // removed here.
        if (::redPolyLine.isInitialized) {
            redPolyLine.remove()
            greyPolyLine.remove()
        }
        listLatLng.clear()
        listLatLng.addAll(result)
        val mRedOptions = PolylineOptions()
                .width(10f)
                .color(Color.parseColor("#F47422"))
                .startCap(SquareCap())
                .endCap(SquareCap())
                .jointType(JointType.ROUND)
        redPolyLine = googleMap.addPolyline(mRedOptions)

        val mGreyOptions = PolylineOptions()
                .width(10f)
                .color(Color.parseColor("#FFFC9E62"))
                .startCap(SquareCap())
                .endCap(SquareCap())
                .jointType(JointType.ROUND)

        greyPolyLine = googleMap.addPolyline(mGreyOptions)
        animatePolyLine()

    }

    /**
     * Each call builds and stores a new 0 to 100 animator running for 4000 ms.
     */
    fun animatePolyLine() {
        val valueAnimator: ValueAnimator = ValueAnimator.ofInt(0, 100).apply {
            interpolator = LinearInterpolator()
            duration = 4000
        }
        mAnimator = valueAnimator

        valueAnimator.addUpdateListener { animated ->
            val redLatLng = redPolyLine.points
            val percentValue: Int = animated.animatedValue as Int
            // For a 50-point route at value 30, endPoint is 50 * 30 / 100 = 15; at 100 it equals
            // the route size, so the last frame shows every point.
            val endPoint = listLatLng.size * percentValue / 100

            // The red line's current count marks how far earlier frames got, so only the missing
            // slice is appended.
            val startPoint = redLatLng.size

            if (startPoint < endPoint) {
                val newPoint = listLatLng.subList(startPoint, endPoint)
                redLatLng.addAll(newPoint)
                // The map line changes only when points is assigned, so the extended list is set
                // back.
                redPolyLine.points = redLatLng
            }
        }

        // Without the flag, no end listener is attached and the animator is cancelled unstarted,
        // leaving the empty lines in place.
        if (mIsStartAnimation) {
            valueAnimator.addListener(polyLineAnimationListener)
            valueAnimator.start()
        } else {
            valueAnimator.removeListener(null)
            valueAnimator.removeUpdateListener(null)
            valueAnimator.cancel()
        }
    }

    private val polyLineAnimationListener: Animator.AnimatorListener =
            object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationEnd(animator: Animator?) {
                    // Move the drawn points to the grey line and restart the red line from empty
                    val redLatLng = redPolyLine.points
                    val grayLatLng = greyPolyLine.points
                    grayLatLng.clear()
                    grayLatLng.addAll(redLatLng)
                    redLatLng.clear()

                    redPolyLine.points = redLatLng
                    greyPolyLine.points = grayLatLng
                    redPolyLine.zIndex = 2F

                    if (mIsStartAnimation) {
                        // Below N, a new pass starts after one second without the grey line, over
                        // the static line from decodingPoint. From N on, the same animator
                        // restarts at once, with the grey line underneath.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Handler().postDelayed({
                                greyPolyLine.remove()
                                animatePolyLine()
                            }, 1000)
                        } else {
                            animator!!.start()
                        }

                    } else {
                        // Once the flag is cleared, the next end stops the loop and removes both
                        // lines.
                        animator!!.cancel()
                        greyPolyLine.remove()
                        redPolyLine.remove()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                    greyPolyLine.remove()
                    redPolyLine.remove()
                }

                override fun onAnimationRepeat(animation: Animator?) {}
            }
}
