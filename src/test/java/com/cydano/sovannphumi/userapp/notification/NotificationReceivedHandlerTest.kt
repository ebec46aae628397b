/*
 * Feeds pushes to the handler that the Application registered with OneSignal and records what
 * reaches NotificationReceivedHandler's static listener. Each booking's id is "b" plus its status,
 * so every recorded pair shows which status produced which type. Every payload uses the type
 * "bookingRequest::x", yet different types come out, so the status inside data decides the type.
 * Only status 7 also starts an activity.
 */
package com.cydano.sovannphumi.userapp.notification

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.enums.TypeNotification
import com.cydano.sovannphumi.userapp.listeners.OnNotificationListener
import com.cydano.sovannphumi.userapp.presentation.model.BaseBookingModel
import com.cydano.sovannphumi.userapp.presentation.model.NotificationModel
import com.cydano.sovannphumi.userapp.ui.activity.CompletedBookingActivity
import com.onesignal.OSNotification
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationReceivedHandlerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Pairs of the type and the booking id from each listener call, in the order they arrive.
     */
    private val heard = mutableListOf<Pair<TypeNotification, String?>>()

    @Before
    fun listen() {
        // The listener is a static field, so it is set before every test.
        NotificationReceivedHandler.listener = object : OnNotificationListener {
            override fun onNotificationChange(typeNotification: TypeNotification, notification: NotificationModel) {
                heard += typeNotification to notification.data?.id
            }
        }
    }

    @After
    fun stopListening() {
        // Clearing it afterwards keeps this list from being called by later tests.
        NotificationReceivedHandler.listener = null
    }

    /** A push as OneSignal hands it to the handler the Application registered. */
    private fun receive(data: JSONObject?) =
            OneSignal.getNotificationReceivedHandler()!!.notificationReceived(OSNotification(OSNotificationPayload(data)))

    private fun booking(status: Int) = JSONObject("""{"type":"bookingRequest::x","data":{"id":"b$status","status":$status}}""")

    @Test
    fun eachRideStatusReachesTheListenerAsItsType() {
        // The list order is kept in the expected list, so this also checks that each push is
        // handled before receive returns.
        listOf(2, 8, 5, 6).forEach { receive(booking(it)) }
        assertEquals(listOf(TypeNotification.ACCEPTED to "b2", TypeNotification.CANCELED_BY_DRIVER to "b8",
                TypeNotification.ARRIVING to "b5", TypeNotification.STARTED to "b6"), heard)
        // These four statuses only notify; none of them starts an activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun completedAlsoOpensTheCompletedScreenWithTheBooking() {
        // Status 7 both notifies the listener and opens the completed screen.
        receive(booking(7))
        assertEquals(listOf(TypeNotification.COMPLETED to "b7"), heard)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(CompletedBookingActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The booking travels as a Serializable extra under "profile_obj_key", so the id read back
        // comes from the push's data.
        assertEquals("b7", (next.getSerializableExtra("profile_obj_key") as BaseBookingModel).id)
    }

    @Test
    fun otherStatusesAndUnreadablePayloadsNotifyNobody() {
        // Statuses 1, 4 and an unknown 99 are dropped. So are data given as a string rather than
        // an object, a push with no data and a null payload. None of these may throw.
        receive(booking(1))
        receive(booking(4))
        receive(booking(99))
        receive(JSONObject("""{"type":"bookingRequest::accepted","data":"b1"}"""))
        receive(JSONObject("""{"type":"bookingRequest::accepted"}"""))
        receive(null)
        assertEquals(emptyList<Any>(), heard)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
