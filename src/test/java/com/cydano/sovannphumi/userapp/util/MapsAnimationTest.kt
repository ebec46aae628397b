/*
 * Checks that a second MapsAnimation.decodingPoint call with a route replaces the earlier drawing.
 * After 2 s of frames, the second call and a further 4.1 s, both listed polylines are expected to
 * hold no points.
 */
package com.cydano.sovannphumi.userapp.util

import com.cydano.sovannphumi.userapp.frames
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class MapsAnimationTest {
    /**
     * The stub map draws nothing and only records polylines, so the test reads their points.
     */
    private val map = GoogleMap()

    @Before
    fun framesOnClock() = ShadowChoreographer.setPaused(true)

    @Test
    fun aNewRouteTakesThePlaceOfTheOldOneAndItsLoop() {
        val route = PolyUtil.encode((0 until 10).map { LatLng(11.55 + it / 1000.0, 104.92) })
        MapsAnimation.instance.decodingPoint(route, map, true)
        frames(2000)
        MapsAnimation.instance.decodingPoint(route, map, false)
        frames(4100)
        // Removed polylines are not listed, so exactly two remain, both empty.
        assertEquals(listOf(emptyList<LatLng>(), emptyList()), map.polylines.map { it.points })
    }
}
