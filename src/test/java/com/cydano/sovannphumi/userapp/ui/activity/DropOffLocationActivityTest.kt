package com.cydano.sovannphumi.userapp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DropOffLocationActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun session() {
        ProfileSession(app).accessToken = "token-1"
    }

    private fun screen() = Robolectric.buildActivity(DropOffLocationActivity::class.java).setup().get()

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
        waitFor { list.adapter!!.itemCount > 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertResult(activity, "Royal Palace", LatLng(11.5637, 104.9311))
    }

    @Test
    fun mapCentreNamedByTheServerGoesBackOnDone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        server.on("GET", "/api/location/v1/detail", """{"name":"Central Market","coordinate":{"latitude":11.5698,"longitude":104.9209}}""")
        val activity = screen()
        // The GPS fix the screen reads is its own LocationManager's.
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 11.5695; longitude = 104.9210; time = System.currentTimeMillis()
        })
        activity.findViewById<View>(R.id.container_set_on_map).performClick()
        val url = server.request("/api/location/v1/detail").requestUrl!!
        assertEquals("11.5695" to "104.921", url.queryParameter("latitude") to url.queryParameter("longitude"))
        val field = activity.findViewById<EditText>(R.id.edit_dropoff_address)
        waitFor { field.text.toString() == "Central Market" }
        activity.findViewById<View>(R.id.button_done).performClick()
        assertResult(activity, "Central Market", LatLng(11.5698, 104.9209))
    }
}
