/*
 * Covers the drop-off picker screen, which answers its caller with RESULT_OK and an intent holding
 * address_title and obj_latlng. A place comes either from the search list, which typing in the
 * address field fills, or from the map centre, which the screen names through GET
 * /api/location/v1/detail. gpsScreen grants the permissions the screen asks for, sets the device
 * location switch, and simulates a GPS fix on the activity's own LocationManager after the screen
 * is built. assertResult waits for the screen to finish and reads back its result. The failure
 * tests drop or break lookups and check the dialog text, the progress bar, and that the screen
 * stays open.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.adapter.PlaceAutoCompleteAdapter
import com.cydano.sovannphumi.userapp.presentation.model.Locations
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.shownDialog
import com.cydano.sovannphumi.userapp.shownMap
import com.cydano.sovannphumi.userapp.waitFor
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DropOffLocationActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun session() {
        // Every lookup the screen makes is expected to carry this token, so it is stored before
        // any screen is built.
        ProfileSession(app).accessToken = "token-1"
    }

    private fun screen() = Robolectric.buildActivity(DropOffLocationActivity::class.java).setup().get()

    /** The screen with location allowed and [on] (a device-wide setting); its own LocationManager holds a fix. */
    private fun gpsScreen(on: Boolean = true): DropOffLocationActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The on/off switch goes on the application's manager, while the fix below goes to the
        // manager the activity gets from its own context.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(on)
        val activity = screen()
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // These are the coordinates the detail request must carry, and the point the map is
            // expected to centre on.
            latitude = 11.5695; longitude = 104.9210; time = System.currentTimeMillis()
        })
        return activity
    }

    private fun assertResult(activity: DropOffLocationActivity, title: String, latLng: LatLng) {
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(title, result.getStringExtra("address_title"))
        assertEquals(latLng, result.getParcelableExtra<LatLng>("obj_latlng"))
    }

    @Test
    fun searchedPlaceChosenGoesBackWithItsPosition() {
        val activity = screen()
        val field = activity.findViewById<EditText>(R.id.edit_dropoff_address)
        field.performClick()
        field.setText("Royal")
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Search results arrive asynchronously, so the test waits until the adapter holds at least
        // one place.
        waitFor { list.adapter!!.itemCount > 0 }
        // Advances the main looper clock by 100 ms so delayed main-thread work, such as laying out
        // the rows, runs before row 0 is looked up; findViewHolderForAdapterPosition returns null
        // for a row not yet laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first search hit comes back with its title and position unchanged: 11.5637,
        // 104.9311.
        assertResult(activity, "Royal Palace", LatLng(11.5637, 104.9311))
    }

    @Test
    fun mapCentreNamedByTheServerGoesBackOnDone() {
        server.on("GET", "/api/location/v1/detail", """{"name":"Central Market","coordinate":{"latitude":11.5698,"longitude":104.9209}}""")
        val activity = gpsScreen()
        activity.findViewById<View>(R.id.container_set_on_map).performClick()
        val url = server.request("/api/location/v1/detail").requestUrl!!
        // The fix's longitude 104.9210 is sent as the Double string 104.921 because the trailing
        // zero is not part of the value; the latitude 11.5695 goes as given.
        assertEquals("11.5695" to "104.921", url.queryParameter("latitude") to url.queryParameter("longitude"))
        val field = activity.findViewById<EditText>(R.id.edit_dropoff_address)
        waitFor { field.text.toString() == "Central Market" }
        activity.findViewById<View>(R.id.button_done).performClick()
        // The result carries the server's name and the server's coordinate, 11.5698, 104.9209, not
        // the fix that was sent.
        assertResult(activity, "Central Market", LatLng(11.5698, 104.9209))
    }

    @Test
    fun gpsButtonShowsOnceTheMapLeavesTheDevice() {
        val activity = gpsScreen()
        activity.findViewById<View>(R.id.container_set_on_map).performClick()
        val map = shownMap(activity.supportFragmentManager)
        // Opening the map first centres it on the fix; only after that does moving the camera
        // elsewhere count as leaving the device position.
        waitFor { map.cameraPosition.target == LatLng(11.5695, 104.921) }
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(11.5637, 104.9311)))
        val gps = activity.findViewById<View>(R.id.floating_button_gps)
        // The GPS button stays hidden while the map sits on the fix and must appear once the
        // centre moves away.
        waitFor { gps.visibility == View.VISIBLE }
    }

    @Test
    fun gpsTurnedOnLaterSetsTheMapUpToNameItsCentre() {
        val activity = gpsScreen(on = false)
        // With location off, the screen shows only a toast and makes no lookup.
        assertEquals("Please turn on location.", ShadowToast.getTextOfLatestToast())
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // onActivityResult is protected on Activity, so it is called by reflection with request
        // code 125, RESULT_OK and a null intent.
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "onActivityResult", ClassParameter.from(Int::class.java, 125),
                ClassParameter.from(Int::class.java, Activity.RESULT_OK), ClassParameter.from(Intent::class.java, null))
        // Once location is on, the screen names the map centre from the same fix.
        assertEquals("11.5695", server.request("/api/location/v1/detail").requestUrl!!.queryParameter("latitude"))
    }

    @Test
    fun failedAddressLookupIsShown() {
        server.drop("GET", "/api/location/v1/detail")
        gpsScreen().findViewById<View>(R.id.container_set_on_map).performClick()
        // A dropped connection is reported as no internet rather than as a server error.
        assertEquals("No internet connection", shadowOf(shownDialog()).message.toString())
    }

    @Test
    fun failedPlaceLookupStopsTheProgressAndIsShown() {
        val activity = screen()
        activity.findViewById<EditText>(R.id.edit_dropoff_address).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        (list.adapter as PlaceAutoCompleteAdapter).setLocations(arrayListOf(Locations("gone", "Old Market", "Closed", 0.0, 0.0)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Something went wrong. Please try again.", shadowOf(shownDialog()).message.toString())
        // After the failure the progress bar goes back to INVISIBLE, not GONE, and the screen does
        // not finish.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertFalse(activity.isFinishing)
    }
}
