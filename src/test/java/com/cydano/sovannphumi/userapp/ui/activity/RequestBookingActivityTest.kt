/*
 * Exercises the live ride screen: the booking request from the confirm screen, map markers, camera
 * and route, the no-driver timeout, cancelling, OneSignal status pushes and the socket feed of
 * driver locations. Tests reach the screen through ride(), which presses confirm and builds
 * RequestBookingActivity from the intent it started, or through RequestBookingActivity.start for a
 * ride already under way. setUp pauses the Robolectric choreographer, so animations and the route
 * trace move only when frames() advances the clock, and until() steps one 16 ms frame before each
 * try. Each ride screen built by openRide is kept in rideScreens and taken through pause, stop and
 * destroy after the test.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.confirmBookingScreen
import com.cydano.sovannphumi.userapp.frames
import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.network.socket.SocketManager
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.onesignal.OSNotification
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import io.socket.client.Socket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RequestBookingActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The same coordinate appears in the request body, the pushes and the expected pickup marker.
     */
    private val pickup = LatLng(11.5564, 104.9283)
    private val dropOff = LatLng(11.5637, 104.9311)
    /**
     * The encoded route in the estimation replies; the drawn polylines are compared with
     * PolyUtil.decode of it, not with fixed points.
     */
    private val route = "_p~iF~ps|U_ulLnnqC_mqNvxq`@"
    /**
     * Controllers rather than activities are kept, so teardown can still drive each screen's
     * lifecycle.
     */
    private val rideScreens = mutableListOf<ActivityController<RequestBookingActivity>>()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Both the token and the user id are set before any screen opens.
        ProfileSession(app).apply { accessToken = "token-1"; userId = "u1" }
        // Every booking request is answered with id "b1", which the pushes and the cancel path
        // refer to.
        server.on("POST", "/api/booking/v1/request", """{"id":"b1"}""")
        // The route trace restarts itself for ever: with a paused choreographer, frames come only as the clock moves.
        ShadowChoreographer.setPaused(true)
    }

    /** Destroyed, a ride screen stops its no-driver timer, which would otherwise fire in a later test. */
    @After
    fun closeRideScreens() = rideScreens.forEach { it.pause().stop().destroy() }

    /**
     * Each try first advances 16 ms of frames, so waits also move the paused choreographer; the
     * default limit is 5000 ms.
     */
    private fun until(timeoutMs: Long = 5000, condition: () -> Boolean) = waitFor(timeoutMs) { frames(16); condition() }

    private fun confirmScreen() = confirmBookingScreen(pickup)

    /**
     * The controller is added before setup() runs, so teardown still covers a screen whose setup
     * throws.
     */
    private fun openRide(intent: Intent) =
            Robolectric.buildActivity(RequestBookingActivity::class.java, intent).also { rideScreens += it }.setup().get()

    /** Confirm booking pressed: the ride screen it opens, once the request is answered. */
    private fun ride(confirm: ConfirmBookingActivity = confirmScreen()): RequestBookingActivity {
        confirm.findViewById<View>(R.id.button_confirm_booking).performClick()
        val activity = openRide(shadowOf(confirm).nextStartedActivity)
        // The cancel button turning visible is taken as the sign that the request was answered.
        until { activity.findViewById<View>(R.id.button_cancel).visibility == View.VISIBLE }
        return activity
    }

    /** As shownMap, but moving the clock a frame per try, as the waits here do: idling alone never gets this map. */
    private fun map(activity: AppCompatActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.maps) as SupportMapFragment).getMapAsync { map = it }
        until { map != null }
        return map!!
    }

    /** A status push as OneSignal delivers it to the handler the Application registered. */
    private fun push(type: String, status: Int) = OneSignal.getNotificationReceivedHandler()!!.notificationReceived(OSNotification(OSNotificationPayload(JSONObject(
            """{"type":"bookingRequest::$type","data":{"id":"b1","status":$status,"pickupAddress":"Independence Monument",
            "pickupLatitude":11.5564,"pickupLongitude":104.9283,"vehicleCategoryId":"3","driver":{"driverNo":"D7",
            "vehicle":{"model":"Toyota Prius","plateNumber":"2A-1234"},"clientId":{"countryCode":"+855","phoneNumber":"12345678"}}}}"""))))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun visibility(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility

    /**
     * A dismissed dialog counts as none, so a dialog shown and closed earlier cannot pass these
     * checks.
     */
    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    @Test
    fun requestSendsPickupAndVehicleAndPinsThePickup() {
        val activity = ride()
        val request = server.request("/api/booking/v1/request")
        // With no drop-off chosen, the body has no drop-off keys, only the pickup and vehicle
        // category "3".
        assertEquals("""{"pickupLatitude":11.5564,"pickupLongitude":104.9283,"vehicleCategoryId":"3"}""", request.body.readUtf8())
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        val map = map(activity)
        // One marker on the pickup, with the camera centred on it at zoom 16.
        assertEquals(listOf(pickup), map.markers.map { it.position })
        assertEquals(pickup, map.cameraPosition.target)
        assertEquals(16f, map.cameraPosition.zoom)
        // LEFT, TOP, RIGHT and BOTTOM reach the map in that order: the wide padding is on the right.
        assertEquals(map.padding.left, map.padding.top)
        assertTrue(map.padding.right > 10 * map.padding.top)
    }

    @Test
    fun dropOffIsRequestedAndTheEstimatedRouteDrawn() {
        server.on("GET", "/api/booking/v1/estimation", """{"estimatedPrice":"12000","dropoffCoordinate":{"latitude":11.5637,"longitude":104.9311},"routes":{"points":"$route"}}""")
        val confirm = confirmScreen()
        confirm.findViewById<View>(R.id.add_drop_off_location).performClick()
        // Tapping add drop-off starts DropOffLocationActivity for a result; that screen's
        // startIntentActivity builds the result, which is handed back to the confirm screen, and
        // that then asks for an estimate.
        val started = shadowOf(confirm).nextStartedActivityForResult
        val dropOffScreen = Robolectric.buildActivity(DropOffLocationActivity::class.java, started.intent).setup().get()
        dropOffScreen.startIntentActivity("Royal Palace", dropOff)
        shadowOf(confirm).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(dropOffScreen).resultIntent)
        until { confirm.mEstimationModel != null }

        val activity = ride(confirm)
        // Drop-off latitude and longitude now sit between the pickup and the vehicle category.
        assertEquals("""{"pickupLatitude":11.5564,"pickupLongitude":104.9283,"dropoffLatitude":11.5637,"dropoffLongitude":104.9311,"vehicleCategoryId":"3"}""",
                server.request("/api/booking/v1/request").body.readUtf8())
        val map = map(activity)
        assertEquals(listOf(pickup, dropOff), map.markers.map { it.position })
        // The route is traced over time, so 1100 ms of frames pass before a polyline with every
        // decoded point is looked for.
        frames(1100)
        assertTrue(map.polylines.any { it.points == PolyUtil.decode(route) })
    }

    @Test
    fun noDriverAfterFortySecondsShowsDialogWhoseOkCloses() {
        val activity = ride()
        // A java.util.Timer of 40000 ms: it counts real time on its own thread, out of reach of the looper clock.
        val asked = System.currentTimeMillis()
        until(50_000) { latestDialog() != null }
        // The tolerance of 39000 ms sits just under the 40000 ms timer, allowing for clock
        // granularity.
        assertTrue(System.currentTimeMillis() - asked >= 39_000)
        assertEquals(activity.getString(R.string.message_no_driver), shadowOf(latestDialog()).message.toString())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { activity.isFinishing }
    }

    @Test
    fun cancelSendsTheChosenReasonAndCloses() {
        server.on("PUT", "/api/booking/v1/b1/cancel", """{"id":"b1","status":4}""")
        val activity = ride()
        activity.findViewById<View>(R.id.button_cancel).performClick()
        // The cancel dialog's change-mind button is expected to send its reason at once, to the
        // path of booking "b1".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_change_mind).performClick()
        assertEquals("""{"reason":"Changed my mind"}""", server.request("/api/booking/v1/b1/cancel").body.readUtf8())
        until { activity.isFinishing }
    }

    @Test
    fun statusPushesShowTheDriverAndTheRideStage() {
        val activity = ride()
        push("accepted", 2)
        // Accepted shows the driver panel, vehicle, detail button and cancel button; arriving then
        // hides cancel as INVISIBLE, not GONE.
        assertEquals(activity.getString(R.string.current_ride_status_accept), text(activity, R.id.text_request_diver))
        assertEquals(View.VISIBLE, visibility(activity, R.id.container))
        assertEquals("Toyota Prius" to "2A-1234", text(activity, R.id.text_vehicle_name) to text(activity, R.id.text_vehicle_number))
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_detail))
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_cancel))
        push("arriving", 5)
        assertEquals(activity.getString(R.string.current_ride_status_arriving), text(activity, R.id.text_request_diver))
        assertEquals(View.INVISIBLE, visibility(activity, R.id.button_cancel))
        push("started", 6)
        assertEquals(activity.getString(R.string.current_ride_status_start), text(activity, R.id.text_request_diver))
        // The started stage keeps the screen open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun driverCancellingShowsNoDriverDialogWhoseOkCloses() {
        val activity = ride()
        push("cancelledByDriver", 8)
        // A driver cancelling is expected to show the same no-driver message as the 40 second
        // timeout.
        assertEquals(activity.getString(R.string.message_no_driver), shadowOf(latestDialog()).message.toString())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { activity.isFinishing }
    }

    @Test
    fun detailsOpenTheDriverInfo() {
        val activity = ride()
        push("accepted", 2)
        activity.findViewById<View>(R.id.button_detail).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val info = Robolectric.buildActivity(DriverInfoActivity::class.java, intent).setup().get()
        // The phone is "+855" joined with "12345678", and as the push has no drop-off, the
        // drop-off line shows the no_destination string.
        assertEquals(listOf("Toyota Prius", "2A-1234", "+85512345678", "Independence Monument", info.getString(R.string.no_destination)),
                listOf(R.id.text_vehicle_name, R.id.text_vehicle_number, R.id.text_phone_number, R.id.text_pickup_address, R.id.text_dropoff_address).map { text(info, it) })
    }

    /** The socket SocketManager made for the latest status, on which the screen listens for "location". */
    private fun socket() = SocketManager::class.java.getDeclaredField("mSocket").apply { isAccessible = true }.get(SocketManager.instance) as Socket

    private fun deliverLocation(latitude: String, longitude: String) {
        val fix = JSONObject().put("latitude", latitude).put("longitude", longitude)
        // Calls each "location" listener directly with the latitude and longitude as strings;
        // nothing goes over the network.
        socket().listeners("location").forEach { it.call(fix) }
    }

    @Test
    fun eachStatusListensOnOneSocketAndLeavingLetsItGo() {
        ride()
        push("accepted", 2)
        val accepted = socket()
        push("arriving", 5)
        // A new status drops the location and connect listeners from the previous socket and
        // leaves exactly one location listener on the new one.
        assertTrue(accepted.listeners("location").isEmpty() && accepted.listeners(Socket.EVENT_CONNECT).isEmpty())
        val arriving = socket()
        assertEquals(1, arriving.listeners("location").size)
        // Removed from rideScreens so teardown does not destroy this screen a second time;
        // destroying it has to remove the last location listener.
        rideScreens.removeAt(0).pause().stop().destroy()
        assertTrue(arriving.listeners("location").isEmpty())
    }

    @Test
    fun driverLocationOverTheSocketMovesTheCarUntilArriving() {
        val activity = ride()
        val map = map(activity)
        push("accepted", 2)
        deliverLocation("11.5600", "104.9200")
        // After the first location, only the pickup marker is on the map; the car marker appears
        // with the second.
        assertEquals(1, map.markers.size)
        deliverLocation("11.5610", "104.9210")
        until { map.markers.size == 2 }
        val car = map.markers[1]
        // The car is placed at the latest location, 11.561, 104.921, and the camera follows it.
        assertEquals(LatLng(11.561, 104.921), car.position)
        assertEquals(LatLng(11.561, 104.921), map.cameraPosition.target)
        deliverLocation("11.5620", "104.9220")
        frames(1600)
        // After 1600 ms of frames the car and camera have moved on to 11.562, 104.922.
        assertEquals(LatLng(11.562, 104.922), car.position)
        assertEquals(LatLng(11.562, 104.922), map.cameraPosition.target)

        push("arriving", 5)
        deliverLocation("11.5630", "104.9230")
        deliverLocation("11.5640", "104.9240")
        frames(1600)
        // Once arriving, new locations no longer move the car: it stays at 11.562, 104.922.
        assertEquals(LatLng(11.562, 104.922), car.position)
    }

    @Test
    fun resumedRideShowsItsStageAndDrawsTheEstimatedRoute() {
        // This estimation reply has no estimatedPrice, only the drop-off and route.
        server.on("GET", "/api/booking/v1/estimation", """{"dropoffCoordinate":{"latitude":11.5637,"longitude":104.9311},"routes":{"points":"$route"}}""")
        val ride = BaseBookingModel(id = "b1", status = 2, pickupLatitude = 11.5564, pickupLongitude = 104.9283, dropoffAddress = "Royal Palace",
                dropoffLatitude = 11.5637, dropoffLongitude = 104.9311, vehicleCategoryId = "3")
        // A bare Activity is enough to start from; the ride intent is read off its queue of
        // started activities.
        val splash = Robolectric.buildActivity(Activity::class.java).setup().get()
        RequestBookingActivity.start(splash, ride, TypeNotification.ACCEPTED)
        val activity = openRide(shadowOf(splash).nextStartedActivity)
        val map = map(activity)
        assertEquals(activity.getString(R.string.current_ride_status_accept), text(activity, R.id.text_request_diver))
        assertEquals("3", server.request("/api/booking/v1/estimation").requestUrl!!.queryParameter("vehicleCategoryId"))
        assertEquals(listOf(pickup, dropOff), map.markers.map { it.position })
        until { map.polylines.isNotEmpty() }
        frames(1100)
        assertTrue(map.polylines.any { it.points == PolyUtil.decode(route) })
        // Opening a ride already under way draws its route but posts no new booking request.
        assertTrue(server.requests.none { it.requestUrl!!.encodedPath == "/api/booking/v1/request" })
    }
}
