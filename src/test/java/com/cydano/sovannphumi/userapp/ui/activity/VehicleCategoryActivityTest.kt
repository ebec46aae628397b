/*
 * Robolectric tests of the vehicle-category picker, opened with a pickup title and LatLng as the
 * home map opens it. The screen loads categories from the list endpoint with the stored Bearer
 * token. Each row shows a base fare and a per-km price, and tapping one opens booking confirmation
 * with the pickup and the chosen category. choose() stores a token, builds the screen and lets its
 * delayed set-up run. rows() waits until every row is bound and reads each as "name | price".
 * Further tests cover reuse of loaded categories on later visits, and the messages for server and
 * network errors.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import com.google.android.gms.maps.model.LatLng
import com.cydano.sovannphumi.userapp.shownDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VehicleCategoryActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Passed in as the obj_latlng extra and expected back unchanged in ConfirmBookingActivity's
     * extras.
     */
    private val pickup = LatLng(11.5637, 104.9311)
    /**
     * Fares are strings in the reply and appear in the row text, for example "Base 3000 KHR and
     * 1500 KHR/ km" for the tuk-tuk.
     */
    private val list = """[{"id":1,"name":"Tuk-tuk","baseFare":"3000","pricePerKm":"1500"},{"id":2,"name":"Car","baseFare":"5000","pricePerKm":"2500"}]"""

    /** Opens the screen as the home map does and waits for its 100 ms delayed list set-up. */
    private fun choose(): VehicleCategoryActivity {
        // Stored before the build so the list request carries "Bearer token-1".
        ProfileSession(app).accessToken = "token-1"
        val intent = Intent(app, VehicleCategoryActivity::class.java)
                .putExtra("address_title", "Royal Palace").putExtra("obj_latlng", pickup as Parcelable)
        val activity = Robolectric.buildActivity(VehicleCategoryActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    private fun VehicleCategoryActivity.rows(): List<String> {
        val recycler = findViewById<RecyclerView>(R.id.recycler_view_vehicle)
        // Waits for the last row's holder, so every row is bound before any is read.
        waitFor { recycler.adapter!!.itemCount > 0 && recycler.findViewHolderForAdapterPosition(recycler.adapter!!.itemCount - 1) != null }
        return (0 until recycler.adapter!!.itemCount).map {
            val row = recycler.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.text_vehicle_name).text.toString() + " | " +
                    row.findViewById<TextView>(R.id.text_price_per_km).text
        }
    }

    private fun dialogMessage() = shadowOf(shownDialog()).message.toString()

    @Test
    fun serverCategoriesAreListedAndOneOpensTheBooking() {
        server.on("GET", "/api/vehicle-category/v1/list", list)
        val activity = choose()
        assertEquals(listOf("Tuk-tuk | Base 3000 KHR and 1500 KHR/ km", "Car | Base 5000 KHR and 2500 KHR/ km"), activity.rows())
        assertEquals("Bearer token-1", server.request("/api/vehicle-category/v1/list").getHeader("Authorization"))
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_view_vehicle)
        // The tap goes to the card_view inside the row rather than to the row itself.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.card_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ConfirmBookingActivity::class.java.name, next.component!!.className)
        assertEquals("Royal Palace", next.getStringExtra("address_title"))
        assertEquals(pickup, next.getParcelableExtra<LatLng>("obj_latlng"))
        // Expected from the second JSON entry as id 2 with its name and fares as strings;
        // assertEquals relies on VehicleCategoryModel's equals comparing these values.
        assertEquals(VehicleCategoryModel(2, "Car", "5000", "2500"), next.getSerializableExtra("vehicle_category"))
    }

    @Test
    fun laterVisitsListTheCachedCategoriesWithoutAskingTheServer() {
        server.on("GET", "/api/vehicle-category/v1/list", list)
        val first = choose().rows()
        // After the first load the endpoint is switched to fail. The second visit still lists the
        // same rows, and only one list request reaches the server in total.
        server.error("GET", "/api/vehicle-category/v1/list", 500, "down")
        assertEquals(first, choose().rows())
        assertEquals(1, server.requests.count { it.path == "/api/vehicle-category/v1/list" })
    }

    @Test
    fun serverErrorAndNetworkFailureShowTheirMessages() {
        // The 500 reply's own text "db down" is not shown; the generic message is.
        server.error("GET", "/api/vehicle-category/v1/list", 500, "db down")
        choose()
        assertEquals("Something went wrong. Please try again.", dialogMessage())
        // Dismissed so the next check reads the dialog raised by the second visit.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // Since the first load failed there is nothing to reuse, so the second visit asks again
        // and meets the dropped connection.
        server.drop("GET", "/api/vehicle-category/v1/list")
        choose()
        assertEquals("No internet connection", dialogMessage())
    }
}
