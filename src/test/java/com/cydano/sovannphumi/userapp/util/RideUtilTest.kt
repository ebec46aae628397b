/*
 * Checks how RideUtil.decodingPoint draws an encoded route on the stub map. Two polylines are
 * added at once. The first is swept along the route over about a second, while the second ends
 * holding the full route. A later route stops the earlier sweep, and a single point draws nothing.
 */
package com.cydano.sovannphumi.userapp.util

import com.cydano.sovannphumi.userapp.frames
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class RideUtilTest {
    private val map = GoogleMap()

    /** The trace restarts itself forever: frames come only as the test moves the clock. */
    @Before
    fun framesOnClock() = ShadowChoreographer.setPaused(true)

    @Test
    fun routeIsTracedOverOneSecondThenKeptWhileTheTraceRepeats() {
        // Ten points 0.001 degrees apart in latitude. The route is decoded back so comparisons use
        // the same rounding the encoding applies.
        val points = PolyUtil.encode((0 until 10).map { LatLng(11.55 + it / 1000.0, 104.92) })
        val route = PolyUtil.decode(points)
        RideUtil.decodingPoint(map, points)
        assertEquals(2, map.polylines.size)
        frames(500)
        // At 500 ms the sweep is partway along, between 3 and 7 of the 10 points.
        assertTrue(map.polylines[0].points.size in 3..7)
        frames(600)
        // After 1100 ms in all, the second polyline holds all ten points. The first holds fewer
        // because the trace has started again.
        assertEquals(route, map.polylines[1].points)
        assertTrue(map.polylines[0].points.size < route.size)
    }

    @Test
    fun aNewRouteStopsTheSweepOfTheOldOne() {
        RideUtil.decodingPoint(map, PolyUtil.encode((0 until 10).map { LatLng(11.55 + it / 1000.0, 104.92) }))
        frames(500)
        RideUtil.decodingPoint(map, PolyUtil.encode((0 until 10).map { LatLng(11.56, 104.92 + it / 1000.0) }))
        // Points of the first listed polyline just after the new route. They are expected
        // unchanged after 1100 ms more of frames.
        val oldTrace = map.polylines[0].points
        frames(1100)
        assertEquals(oldTrace, map.polylines[0].points)
    }

    @Test
    fun routeOfOnePointDrawsNothing() {
        RideUtil.decodingPoint(map, PolyUtil.encode(listOf(LatLng(11.55, 104.92))))
        // A single point is not enough for a line, so no polyline is added.
        assertEquals(emptyList<Any>(), map.polylines)
    }
}
