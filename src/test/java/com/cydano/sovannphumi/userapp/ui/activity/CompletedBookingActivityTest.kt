/*
 * Checks the screen that a completed-ride push opens. completedPush stores a token, feeds a
 * booking payload with status 7 to the OneSignal received-handler the app registered, confirms the
 * app started CompletedBookingActivity, and builds that activity from the same intent. The first
 * test reads the ride details shown, then sends a rating and expects the POST body followed by a
 * move to the home screen. The second test makes the server refuse the rating and expects the
 * server's message in a dialog, with nothing started.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.Application
import android.widget.RatingBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import com.onesignal.OSNotification
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CompletedBookingActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The completed-ride push as OneSignal hands it to the app, and the screen it opens. */
    private fun completedPush(): CompletedBookingActivity {
        ProfileSession(app).accessToken = "token-1"
        // The !! fails the test at once if the app registered no received-handler; the payload
        // nests the booking under data, gives times in UTC ISO-8601 form, and sends price,
        // distance and duration as strings.
        OneSignal.getNotificationReceivedHandler()!!.notificationReceived(OSNotification(OSNotificationPayload(JSONObject(
                """{"type":"booking","data":{"id":"b7","status":7,"price":"12500","distance":"3.2","duration":"11",
                   "pickupAddress":"Central Market","dropoffAddress":"Royal Palace",
                   "arrivedAt":"2020-01-05T13:04:09.000Z","completedAt":"2020-01-05T13:20:00.000Z",
                   "driver":{"driverNo":"D042","vehicle":{"model":"Toyota Prius"}}}}"""))))
        // The push handler starts the screen from the application context, so the intent is read
        // from the application's shadow rather than from an activity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CompletedBookingActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CompletedBookingActivity::class.java, intent).setup().get()
    }

    private fun CompletedBookingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun completedPushShowsRideAndRatingGoesHome() {
        val zone = TimeZone.getDefault()
        // The default zone is forced to UTC so the payload's UTC times show unshifted: 13:04:09Z
        // reads 1:04 PM and 13:20:00Z reads 1:20 PM; the finally block restores the old zone for
        // later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            server.on("POST", "/api/rating/v1/rate", """{"id":"r1","bookingId":"b7","rate":"4"}""")
            val activity = completedPush()
            // The price string 12500 gains a thousands separator and the KHR suffix, and distance
            // 3.2 with duration 11 joins as 3.2km / 11min.
            assertEquals("12,500 KHR", activity.text(R.id.text_price))
            assertEquals("1:04 PM", activity.text(R.id.text_time_pickup))
            assertEquals("1:20 PM", activity.text(R.id.text_time_dropoff))
            assertEquals("Central Market", activity.text(R.id.text_pickup_address))
            assertEquals("Royal Palace", activity.text(R.id.text_dropoff_address))
            assertEquals("ID D042", activity.text(R.id.text_driver_id))
            assertEquals("Toyota Prius", activity.text(R.id.text_vehicle_name))
            assertEquals("3.2km / 11min", activity.text(R.id.text_distance))

            activity.findViewById<RatingBar>(R.id.rating_driver).rating = 4f
            activity.findViewById<android.view.View>(R.id.button_rate_ride).performClick()
            val rate = server.request("/api/rating/v1/rate")
            // The rating bar's float 4f goes out as the string "4.0", next to the booking id taken
            // from the push.
            assertEquals("""{"bookingId":"b7","rate":"4.0"}""", rate.body.readUtf8())
            assertEquals("Bearer token-1", rate.getHeader("Authorization"))
            waitFor { shadowOf(activity).nextStartedActivity?.component?.className == HomeScreenActivity::class.java.name }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun ratingRefusedShowsServerMessageAndStays() {
        server.error("POST", "/api/rating/v1/rate", 400, "Only a completed ride can be rated")
        val activity = completedPush()
        // Here the rating bar is left as the layout sets it; the 400 reply alone must keep the
        // screen open.
        activity.findViewById<android.view.View>(R.id.button_rate_ride).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == "Only a completed ride can be rated" }
        // After a refused rating no screen may be started at all.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
