/*
 * Exercises the booking confirmation screen, opened by the confirmBookingScreen helper at a fixed
 * pickup. pickDropOff plays the round trip to the drop-off picker by hand: it clicks add-drop-off,
 * builds the started DropOffLocationActivity from the captured intent, makes that activity answer
 * with a place, and feeds its result code and intent back through receiveResult. The tests then
 * check the estimate request that the returned drop-off triggers, the extras the confirm button
 * passes to RequestBookingActivity, and the dialog shown when the estimate is refused.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.confirmBookingScreen
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import com.google.android.gms.maps.model.LatLng
import com.cydano.sovannphumi.userapp.shownDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfirmBookingActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The pickup and drop-off coordinates go out as query parameters and come back as intent
     * extras, so the tests compare against these same values.
     */
    private val pickup = LatLng(11.5564, 104.9283)
    private val dropOff = LatLng(11.5637, 104.9311)

    /** The screen as the vehicle list opens it. */
    private fun confirmScreen(): ConfirmBookingActivity {
        // The token is stored before the screen is built, because the estimate request is expected
        // to carry it.
        ProfileSession(app).accessToken = "token-1"
        return confirmBookingScreen(pickup)
    }

    /** Add drop-off opens the drop-off screen, whose answer comes back as it sends it. */
    private fun pickDropOff(activity: ConfirmBookingActivity) {
        activity.findViewById<View>(R.id.add_drop_off_location).performClick()
        // The click must use startActivityForResult; a plain start would leave this null and fail
        // on the next line.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DropOffLocationActivity::class.java.name, started.intent.component!!.className)
        val dropOffScreen = Robolectric.buildActivity(DropOffLocationActivity::class.java, started.intent).setup().get()
        // startIntentActivity is the drop-off screen's own way of answering with a title and a
        // position.
        dropOffScreen.startIntentActivity("Royal Palace", dropOff)
        // Robolectric does not route results between activities by itself, so the picker's result
        // is handed to the confirm screen explicitly.
        shadowOf(activity).receiveResult(started.intent, shadowOf(dropOffScreen).resultCode, shadowOf(dropOffScreen).resultIntent)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun dropOffAsksTheEstimateAndShowsItsPrice() {
        server.on("GET", "/api/booking/v1/estimation", """{"distance":"1.2","estimatedPrice":"12000","routes":{"points":"_p~iF~ps|U_ulLnnqC"}}""")
        val activity = confirmScreen()
        assertEquals("Independence Monument", text(activity, R.id.text_pickup_address))
        assertEquals("Tuk Tuk", text(activity, R.id.text_vehicle_name))
        pickDropOff(activity)
        val url = server.request("/api/booking/v1/estimation").requestUrl!!
        // The coordinates are sent with the four decimals they were given, next to vehicle
        // category id 3, the same id the confirm intent later carries.
        assertEquals(listOf("11.5564", "104.9283", "11.5637", "104.9311", "3"),
                listOf("pickupLatitude", "pickupLongitude", "dropoffLatitude", "dropoffLongitude", "vehicleCategoryId").map { url.queryParameter(it) })
        assertEquals("Bearer token-1", server.request("/api/booking/v1/estimation").getHeader("Authorization"))
        assertEquals("Royal Palace", text(activity, R.id.text_drop_off_location_name))
        waitFor { activity.findViewById<View>(R.id.text_estimation).visibility == View.VISIBLE }
        // The estimate string 12000 is shown as it came, after the estimated_cost text and a
        // space, with no thousands separator.
        assertEquals(activity.getString(R.string.estimated_cost) + " 12000 KHR", text(activity, R.id.text_estimation))
    }

    @Test
    fun confirmCarriesTheDropOffUntilItIsCleared() {
        server.on("GET", "/api/booking/v1/estimation", """{"estimatedPrice":"12000"}""")
        val activity = confirmScreen()
        pickDropOff(activity)
        // The confirm press happens only once the estimate reply has been stored in
        // mEstimationModel.
        waitFor { activity.mEstimationModel != null }
        activity.findViewById<View>(R.id.button_confirm_booking).performClick()
        val withDropOff = shadowOf(activity).nextStartedActivity
        assertEquals(RequestBookingActivity::class.java.name, withDropOff.component!!.className)
        assertEquals(pickup, withDropOff.getParcelableExtra<LatLng>("obj_latlng"))
        assertEquals(3, (withDropOff.getSerializableExtra("vehicle_category") as VehicleCategoryModel).id)
        assertEquals(dropOff, withDropOff.getParcelableExtra<LatLng>("latlng_dropoff"))

        // Clearing the drop-off hides the estimate and restores the add-drop-off label at once,
        // without a server round trip.
        activity.findViewById<View>(R.id.image_clear).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_estimation).visibility)
        assertEquals(activity.getString(R.string.add_drop_off), text(activity, R.id.text_drop_off))
        activity.findViewById<View>(R.id.button_confirm_booking).performClick()
        // After clearing, the next confirm intent has no drop-off extra at all, not merely a null
        // one.
        assertFalse(shadowOf(activity).nextStartedActivity.hasExtra("latlng_dropoff"))
    }

    @Test
    fun estimateRefusedShowsTheServerMessage() {
        server.error("GET", "/api/booking/v1/estimation", 400, "No route to the drop-off")
        val activity = confirmScreen()
        pickDropOff(activity)
        // The server's message is shown unchanged, and the estimate line stays hidden.
        assertEquals("No route to the drop-off", shadowOf(shownDialog()).message.toString())
        assertTrue(activity.findViewById<View>(R.id.text_estimation).visibility != View.VISIBLE)
    }
}
