/*
 * Drives the home screen under Robolectric against a local test server. Each test builds the home
 * activity with a simulated GPS fix, waits for the home fragment's view and takes its map. It then
 * checks camera moves, nearby-driver markers, pickup-address lookups and the screens started from
 * it. device() stores an access token, grants location and storage permissions and answers the
 * profile, nearby-drivers and address-detail endpoints. A test may replace an answer with
 * server.on or server.error before the request it affects. stopTimer closes the activity, so every
 * test must call home() first, or the lateinit controller is unset.
 */
package com.cydano.sovannphumi.userapp.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.shownMap
import com.cydano.sovannphumi.userapp.ui.activity.HomeScreenActivity
import com.cydano.sovannphumi.userapp.ui.activity.SearchLocationActivity
import com.cydano.sovannphumi.userapp.ui.activity.VehicleCategoryActivity
import com.cydano.sovannphumi.userapp.waitFor
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewHomeFragmentTest {
    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own server and
     * its own routes.
     */
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var controller: ActivityController<HomeScreenActivity>
    /**
     * Position fed to the simulated GPS. Tests compare it with the map target and expect it in
     * query parameters as the text 11.5564 and 104.9283.
     */
    private val device = LatLng(11.5564, 104.9283)

    @Before
    fun device() {
        // Stored before the activity starts. The first test expects it back as "Bearer token-1" on
        // the nearby-drivers request.
        ProfileSession(app).accessToken = "token-1"
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        server.on("GET", "/api/profile/v1/me", """{"id":"u1","firstName":"Dara","lastName":"Sok"}""")
        // Two drivers, so the first test waits for exactly two markers, at these positions and in
        // this order.
        server.on("GET", "/api/location/v1/nearby/drivers",
                """[{"id":1,"lastLatitude":11.557,"lastLongitude":104.929},{"id":2,"lastLatitude":11.555,"lastLongitude":104.927}]""")
        // Default answer for the first lookup. Tests that expect a later lookup set a new answer
        // with address() before moving the map.
        address("Independence Monument", 11.5565, 104.9284)
    }

    @After
    fun stopTimer() {
        // Relies on home() having run; without it controller is unset and this throws.
        controller.pause().stop().destroy()
    }

    private fun address(name: String, lat: Double, lng: Double) = server.on("GET", "/api/location/v1/detail",
            """{"name":"$name","coordinate":{"latitude":$lat,"longitude":$lng}}""")

    private lateinit var fragment: NewHomeFragment

    /**
     * Reads the LocationManager of the activity itself, so it can only be used after home() has
     * assigned controller.
     */
    private fun gps() = shadowOf(controller.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * The provider state and fix are set between create() and start(), once the activity exists
     * but before it is resumed and visible. Returns the map shown among the fragment's child
     * fragments.
     */
    private fun home(gpsOn: Boolean = true): GoogleMap {
        // GPS with a fix, in the activity's own LocationManager (Robolectric keeps one per context).
        controller = Robolectric.buildActivity(HomeScreenActivity::class.java).create()
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn)
        gps().simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = device.latitude; longitude = device.longitude })
        controller.start().postCreate(null).resume().visible()
        // Loops until the fragment tagged "home" exists and has a view, and keeps it in fragment
        // for the tests.
        waitFor { (controller.get().supportFragmentManager.findFragmentByTag("home") as NewHomeFragment?)?.also { fragment = it }?.view != null }
        return shownMap(fragment.childFragmentManager)
    }

    private fun <T : View> view(id: Int): T = controller.get().findViewById(id)

    private fun lastUrl(path: String) = server.request(path).requestUrl!!

    @Test
    fun mapMovesToTheDeviceWithNearbyDriversAndTheGpsButtonBringsItBack() {
        val map = home()
        waitFor { map.markers.size == 2 }
        assertEquals(device, map.cameraPosition.target)
        assertEquals(17f, map.cameraPosition.zoom)
        assertEquals(listOf(LatLng(11.557, 104.929), LatLng(11.555, 104.927)), map.markers.map { it.position })
        val nearby = server.request("/api/location/v1/nearby/drivers")
        assertEquals("Bearer token-1", nearby.getHeader("Authorization"))
        assertEquals("11.5564", nearby.requestUrl!!.queryParameter("latitude"))
        assertEquals("104.9283", nearby.requestUrl!!.queryParameter("longitude"))
        // The driver answer is replaced before the GPS click, so the reload after it is expected
        // to show one marker instead of two.
        server.on("GET", "/api/location/v1/nearby/drivers", """[{"id":3,"lastLatitude":11.556,"lastLongitude":104.928}]""")
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(11.5637, 104.9311)))
        val gps = view<View>(R.id.floating_button_gps)
        waitFor { gps.visibility == View.VISIBLE }
        gps.performClick()
        waitFor { map.markers.size == 1 }
        assertEquals(device, map.cameraPosition.target)
        assertEquals(LatLng(11.556, 104.928), map.markers[0].position)
        assertEquals(View.INVISIBLE, gps.visibility)
    }

    @Test
    fun gpsTurnedOnLaterSetsTheMapUpForThePickup() {
        // With GPS off the fragment is expected to show the turn-on toast. Enabling GPS and
        // handing it an OK result should then start the address lookup at the device position.
        home(gpsOn = false)
        assertEquals("Please turn on location.", ShadowToast.getTextOfLatestToast())
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fragment.onActivityResult(125, Activity.RESULT_OK, null)
        waitFor { lastUrl("/api/location/v1/detail").queryParameter("latitude") == "11.5564" }
    }

    @Test
    fun pickupFollowsTheMapCentreAndPickMeHereChoosesAVehicle() {
        val map = home()
        // Waits for the first lookup before changing the answer. Otherwise that lookup could
        // already receive the new name, and the pickup check would pass without the camera move.
        waitFor { lastUrl("/api/location/v1/detail").queryParameter("latitude") == "11.5564" }
        address("Royal Palace", 11.5638, 104.9312)
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(11.5637, 104.9311)))
        val pickup = view<TextView>(R.id.text_pickup_address)
        waitFor { pickup.text.toString() == "Royal Palace" }
        // The lookup uses the map centre (104.9311). The vehicle screen below instead gets the
        // coordinate the server answered (104.9312).
        assertEquals("104.9311", lastUrl("/api/location/v1/detail").queryParameter("longitude"))
        view<View>(R.id.button_pick_me_here).performClick()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(VehicleCategoryActivity::class.java.name, next.component!!.className)
        assertEquals("Royal Palace", next.getStringExtra("address_title"))
        assertEquals(LatLng(11.5638, 104.9312), next.getParcelableExtra<LatLng>("obj_latlng"))
    }

    @Test
    fun failedAddressLookupShowsTheMessageAndPickMeHereWaits() {
        // Set before home() so the very first lookup fails.
        server.error("GET", "/api/location/v1/detail", 404, "No address here")
        home()
        waitFor { ShadowToast.getTextOfLatestToast() == "No address here" }
        // After a failed lookup the button stays disabled and the progress bar stays shown, so the
        // click below starts no activity.
        assertFalse(view<View>(R.id.button_pick_me_here).isEnabled)
        assertEquals(View.VISIBLE, view<View>(R.id.progress_bar).visibility)
        view<View>(R.id.button_pick_me_here).performClick()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun searchedPlaceMovesTheMapAndShowsItsTitle() {
        val map = home()
        // Waits for the initial lookup so it cannot pick up the answer set below.
        waitFor { server.requests.any { it.requestUrl!!.encodedPath == "/api/location/v1/detail" } }
        view<View>(R.id.action_pin_on_map).performClick()
        val search = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(SearchLocationActivity::class.java.name, search.intent.component!!.className)
        val picked = LatLng(11.5762, 104.9231)
        address("Wat Phnom", 11.5762, 104.9231)
        shadowOf(controller.get()).receiveResult(search.intent, Activity.RESULT_OK,
                Intent().putExtra("location_title", "Wat Phnom, Street 96").putExtra("location_latlng", picked))
        assertEquals("Wat Phnom, Street 96", view<TextView>(R.id.action_pin_on_map).text.toString())
        assertEquals(picked, map.cameraPosition.target)
        waitFor { lastUrl("/api/location/v1/detail").queryParameter("latitude") == "11.5762" }
        waitFor { view<TextView>(R.id.text_pickup_address).text.toString() == "Wat Phnom" }
        // The search title is kept even after the lookup returns its own name, which is expected
        // only in the pickup address.
        assertEquals("Wat Phnom, Street 96", view<TextView>(R.id.action_pin_on_map).text.toString())
    }
}
