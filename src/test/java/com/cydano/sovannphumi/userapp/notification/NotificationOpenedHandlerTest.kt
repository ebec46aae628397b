/*
 * Opens pushes through the handler the Application registered with OneSignal, building the open
 * result around a payload's additional data. It then checks which activity, if any, the
 * application asked to start.
 */
package com.cydano.sovannphumi.userapp.notification

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.ui.activity.SplashScreenActivity
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationOpenedHandlerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The user opens a push: OneSignal calls the handler the Application registered. */
    private fun open(data: JSONObject?) = OneSignal.getNotificationOpenedHandler()!!
            .notificationOpened(OSNotificationOpenResult(OSNotification(OSNotificationPayload(data))))

    @Test
    fun openedPushReopensTheAppAtItsStart() {
        // Status 2 leads to SplashScreenActivity. FLAG_ACTIVITY_NEW_TASK is asserted because the
        // start comes from a non-activity context.
        open(JSONObject("""{"type":"bookingRequest::accepted","data":{"id":"b1","status":2}}"""))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun completedPushOrOneWithoutDataOpensNothing() {
        // Status 7 and a null payload both open nothing. The single null check after both calls
        // covers both, because any start would still be waiting in the queue.
        open(JSONObject("""{"type":"bookingRequest::completed","data":{"id":"b1","status":7}}"""))
        open(null)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
