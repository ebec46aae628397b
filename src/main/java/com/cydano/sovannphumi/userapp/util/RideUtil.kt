/*
 * Draws a route decoded from an encoded polyline string on a Google map and sweeps it repeatedly.
 * A line in the stronger colour grows along the route over one second, then hands its points to a
 * lighter line and grows again. decodingPoint leads to drawPolyline, which adds both lines, and
 * then to animatePolyLine, which runs the sweep. Only one sweep is tracked at a time, through
 * mAnimator, and it runs until stopAnimation is called or another route is drawn.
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
import com.google.maps.android.PolyUtil
import kotlin.jvm.JvmStatic

object RideUtil {

    var clearPolyline: Boolean = false
    /**
     * Animator of the current sweep; the below-API-26 restart compares against it to know whether
     * its own sweep is still current.
     */
    private var mAnimator: ValueAnimator? = null

    /**
     * Stops the route's repeating sweep, so it no longer holds the map and its lines.
     */
    @JvmStatic
    fun stopAnimation() {
        // Listeners go first, since cancel also ends the animation and onAnimationEnd would
        // otherwise start the next sweep.
        mAnimator?.removeAllListeners()
        mAnimator?.cancel()
        mAnimator = null
    }

    @JvmStatic
    fun decodingPoint(map: GoogleMap, point: String) {
        // A new route ends the sweep of the one before.
        stopAnimation()
        val decode = PolyUtil.decode(point)
        // A one-point route draws nothing; an empty one goes on with lines that stay empty.
        if (decode.size == 1)  return
        // Below API 26 the whole route is also added at once as a fixed lighter line, which stays
        // after the animated lighter line is removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            map.addPolyline(PolylineOptions().addAll(decode).width(10f)
                .color(Color.parseColor("#FFFC9E62")).geodesic(true))
        }
        drawPolyline(decode, map)
    }

    @JvmStatic
    private fun drawPolyline(decoded: List<LatLng>, googleMap: GoogleMap){

        val latLng: ArrayList<LatLng> = ArrayList()

        latLng.addAll(decoded)

        val redPolyLine = googleMap.addPolyline(PolylineOptions().apply {
            width(10f)
            color(Color.parseColor("#F47422"))
            startCap(SquareCap())
            endCap(SquareCap())
            jointType(JointType.ROUND)
        })

        val geyPolyLine = googleMap.addPolyline(PolylineOptions().apply {
            width(10f)
            color(Color.parseColor("#FFFC9E62"))
            startCap(SquareCap())
            endCap(SquareCap())
            jointType(JointType.ROUND)
        })

        animatePolyLine(latLng, redPolyLine, geyPolyLine)
    }

    @JvmStatic
    private fun animatePolyLine(results: List<LatLng>, redPolyLine: Polyline, greyPolyLine: Polyline){
        // Values 0 to 100 over one second, linear, read as the percent of the route to show.
        val animator = ValueAnimator.ofInt(0, 100)
        mAnimator = animator
        animator.apply {
            duration = 1000
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val points = redPolyLine.getPoints()
                val percentValue = animation.animatedValue as Int
                val size = points.size
                // Multiplies before dividing so integer division does not drop to zero: 250 points
                // at 40 gives 100, so with 60 drawn, points 60 to 99 are added; 100 gives all.
                val newPoint = percentValue * results.size / 100
                // Frames can repeat a value, so points are only ever appended, never removed,
                // here.
                if (size < newPoint) {
                    points.addAll(results.subList(size, newPoint))
                    redPolyLine.setPoints(points)
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // The finished route moves to the lighter line and the growing line is
                    // emptied; zIndex 2 keeps the growing line drawn over it.
                    val redPoints = redPolyLine.getPoints()
                    val greyPoints = greyPolyLine.getPoints()
                    greyPoints.clear()
                    greyPoints.addAll(redPoints)
                    redPoints.clear()
                    redPolyLine.setPoints(redPoints)
                    greyPolyLine.setPoints(greyPoints)
                    redPolyLine.zIndex = 2f
                    // From API 26 the same animator restarts, so the sweep repeats until stopped.
                    // Below API 26, a new animator on the same lines starts one second later
                    // instead, after the second line is removed, unless the sweep was stopped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Handler().postDelayed({
                            // Identity check: null from stopAnimation or a newer route's animator
                            // skips the restart.
                            if (mAnimator !== animation) return@postDelayed
                            greyPolyLine.remove()
                            animatePolyLine(results, redPolyLine, greyPolyLine)
                        }, 1000)
                    } else {
                        animation.start()
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }
}
