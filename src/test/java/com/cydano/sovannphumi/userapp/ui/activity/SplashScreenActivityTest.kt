/*
 * Robolectric tests of the splash screen's start-up path. It posts to the client-config endpoint
 * and stores settings from the reply, then asks for the current booking to decide whether the
 * login, home or ride screen opens. config() registers a config reply with a force-update block.
 * nextScreen() builds the activity and polls for the screen it starts. The last two tests check
 * that the splash stops to offer a retry after a network failure, and stops at an update dialog
 * when the reply forces a newer version.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.AlertDialog
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
    @get:Rule
    val server = TestServer()
    private val session = ProfileSession(ApplicationProvider.getApplicationContext())

    /**
     * Defaults leave force update off at "1.0"; arguments are pasted into the JSON text, so
     * version "2.0" yields "forceVersion":"2.0".
     */
    private fun config(enable: Boolean = false, version: String = "1.0") = server.on("POST", "/api/config/v1/clientconfig",
            """{"minuteForWaitingAccept":"15","repeatReroute":"5","forceUpdate":{"enable":$enable,"forceVersion":"$version","updateUrl":""}}""")

    private fun nextScreen(): String? {
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        var next: String? = null
        // Polls because both requests finish asynchronously; the also-block keeps the class name
        // since reading the intent consumes it.
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className?.also { next = it } != null }
        return next
    }

    @Test
    fun withoutLoginOpensLoginAndStoresConfig() {
        config()
        // With no stored login, a 401 on the current-booking request leads to the login screen.
        server.error("GET", "/api/booking/v1/user-app/current", 401, "Unauthorized")
        assertEquals(LoginScreenActivity::class.java.name, nextScreen())
        // minuteForWaitingAccept arrives as the string "15" and is stored as the Long 15.
        assertEquals(15L, session.minuteForWaitingAccept)
        // The config request is form-encoded, userType=1&deviceType=1, not JSON.
        assertEquals("userType=1&deviceType=1", server.request("/api/config/v1/clientconfig").body.readUtf8())
    }

    @Test
    fun rememberedLoginOpensHome() {
        // With a remembered login, a 404 meaning no active ride leads home rather than to login.
        session.rememberLogined = true
        session.accessToken = "token-1"
        config()
        server.error("GET", "/api/booking/v1/user-app/current", 404, "No active ride")
        assertEquals(HomeScreenActivity::class.java.name, nextScreen())
        // The stored token goes out as a Bearer Authorization header on the booking request.
        assertEquals("Bearer token-1", server.request("/api/booking/v1/user-app/current").getHeader("Authorization"))
    }

    @Test
    fun currentRideOpensRideScreen() {
        // Only the token is set here; a booking reply with status 5 still opens the ride screen.
        session.accessToken = "token-1"
        config()
        server.on("GET", "/api/booking/v1/user-app/current", """{"id":"b1","status":5}""")
        assertEquals(RequestBookingActivity::class.java.name, nextScreen())
    }

    @Test
    fun networkFailureShowsRetryThatAsksAgain() {
        // With the config request dropped, the screen shows its retry button instead of moving on.
        server.drop("POST", "/api/config/v1/clientconfig")
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val retry = activity.findViewById<View>(R.id.button_retry)
        waitFor { retry.visibility == View.VISIBLE }
        // Replies are registered only after the failure, so the requests sent by the retry click
        // succeed.
        config()
        server.error("GET", "/api/booking/v1/user-app/current", 401, "Unauthorized")
        retry.performClick()
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == LoginScreenActivity::class.java.name }
    }

    @Test
    fun newerForcedVersionStopsAtUpdateDialog() {
        // With enable true and forceVersion "2.0", the screen stops at an update dialog and never
        // asks for the current booking.
        config(enable = true, version = "2.0")
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        assertTrue(server.requests.none { it.path == "/api/booking/v1/user-app/current" })
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(activity).nextStartedActivity?.dataString == "market://details?id=${activity.packageName}" }
    }
}
