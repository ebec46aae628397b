/*
 * Runs the home screen as a logged-in user: before each test, loggedIn stores a token, sets
 * rememberLogined and stubs the profile reply. The tests cover the drawer header filled from that
 * profile, the drawer menu items, a logout sent only after a confirm dialog, the back-button exit
 * dialog, the wait for location permission and GPS before the map fragment is added, and the
 * offline banner driven by connectivity broadcasts. latestDialog waits for a showing alert with an
 * exact message and returns it so its buttons can be pressed.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.ui.fragment.NewHomeFragment
import com.cydano.sovannphumi.userapp.waitFor
import com.google.android.material.navigation.NavigationView
import com.tapadoo.alerter.Alerter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeScreenActivityTest {
    @get:Rule
    val server = TestServer()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val session = ProfileSession(app)

    @Before
    fun loggedIn() {
        session.accessToken = "token-1"
        session.rememberLogined = true
        // The profile reply is stubbed for every test, because building the screen is expected to
        // request it at once.
        server.on("GET", "/api/profile/v1/me", """{"id":"u1","firstName":"Dara","lastName":"Sok",""" +
                """"phoneNumber":{"countryCode":"+855","phoneNumber":"12345678","regionCode":"KH"}}""")
    }

    private fun home() = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()

    /**
     * Runs a drawer menu item as if it had been chosen, without opening the drawer.
     */
    private fun HomeScreenActivity.menu(id: Int) =
            findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

    private fun latestDialog(message: String): AlertDialog {
        var dialog: AlertDialog? = null
        // Matching on both isShowing and the exact message keeps an earlier dialog from being
        // taken for the one awaited.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).message == message }?.also { dialog = it } != null }
        return dialog!!
    }

    @Test
    fun languageOkWithoutAChoiceKeepsTheLanguage() {
        session.languageApp = "km"
        home().findViewById<View>(R.id.action_text_change_language).performClick()
        // Pressing OK with no language picked in the list must leave the stored language alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click is handled now; the restart is 200 ms away on a clock that stays still.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("km", session.languageApp)
    }

    @Test
    fun drawerHeaderShowsTheProfile() {
        val activity = home()
        val header = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val name = header.findViewById<TextView>(R.id.text_profile_name)
        // The header joins the first and last name with two spaces, and shows the phone as country
        // code, a space, then the number.
        waitFor { name.text.toString() == "Dara  Sok" }
        assertEquals("+855 12345678", header.findViewById<TextView>(R.id.text_profile_phone).text.toString())
        assertEquals("Bearer token-1", server.request("/api/profile/v1/me").getHeader("Authorization"))
        assertEquals("Dara", session.firstName)
        // The profile reply is also stored in the session: the first name, and the profile's id as
        // clientId.
        assertEquals("u1", session.clientId)
    }

    @Test
    fun menuItemsOpenTheirScreens() {
        val activity = home()
        mapOf(R.id.nav_my_booking to MyBookingActivity::class.java, R.id.nav_notification to NotificationActivity::class.java,
                R.id.nav_help to HelpActivity::class.java).forEach { (item, screen) ->
            activity.menu(item)
            // nextStartedActivity removes each intent as it is read, so every menu item is checked
            // against its own start.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun logoutAfterConfirmOpensLoginAndForgetsTheLogin() {
        server.on("POST", "/api/oauth2/v1/logout", "{}")
        val activity = home()
        activity.menu(R.id.nav_logout)
        // Choosing logout alone sends nothing; the request goes out only after the confirm button.
        assertTrue(server.requests.none { it.path == "/api/oauth2/v1/logout" })
        latestDialog("Do you want to log out?").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Bearer token-1", server.request("/api/oauth2/v1/logout").getHeader("Authorization"))
        waitFor { activity.isFinishing }
        assertEquals(LoginScreenActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A successful logout also clears rememberLogined in the session.
        assertFalse(session.rememberLogined)
    }

    @Test
    fun logoutRefusedByServerKeepsTheUserLoggedIn() {
        server.error("POST", "/api/oauth2/v1/logout", 500, "db down")
        val activity = home()
        activity.menu(R.id.nav_logout)
        latestDialog("Do you want to log out?").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        latestDialog("Something went wrong. Please try again.")
        assertFalse(activity.isFinishing)
        // A failed logout leaves both the screen and rememberLogined as they were.
        assertTrue(session.rememberLogined)
    }

    @Test
    fun backAsksBeforeExitUnlessTheDrawerIsOpen() {
        val activity = home()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // While the drawer is open, back must not raise the exit dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()?.takeIf { shadowOf(it).message == "Do you want to exit the app?" })
        drawer.closeDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        val dialog = latestDialog("Do you want to exit the app?")
        // The negative button closes the dialog and the screen keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { !dialog.isShowing }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun mapWaitsForLocationPermissionAndGps() {
        val controller = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        val activity = controller.get()
        // Robolectric keeps location state per context: the activity's own LocationManager.
        val gps = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // GPS is turned off after the screen is built but before the permission answer, so the
        // first answer finds location off.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val asked = shadowOf(activity).lastRequestedPermission
        // The screen asked for permissions with request code 124, and the answers below reuse that
        // code.
        assertEquals(124, asked.requestCode)
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // A new IntArray is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // asked permission is reported as granted.
        activity.onRequestPermissionsResult(124, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertEquals("Please turn on location.", ShadowToast.getTextOfLatestToast())
        // With GPS off, the screen only toasts and adds nothing to fragment_container.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The same answer is replayed after GPS is turned on, and this time NewHomeFragment must
        // be added.
        activity.onRequestPermissionsResult(124, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is NewHomeFragment }
        // The screen is taken through pause, stop and destroy so its lifecycle ends inside this
        // test.
        controller.pause().stop().destroy()
    }

    @Test
    fun offlineShowsTheBannerAndOnlineClearsIt() {
        val activity = home()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // A null active network stands for being offline, and the broadcast makes the screen check
        // the network again.
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { Alerter.isShowing }
        assertEquals("No internet connection", Alerter.currentBanner!!.text.toString())
        // The banner must sit in this activity's own window.
        assertTrue(Alerter.currentBanner!!.rootView === activity.window.decorView)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { !Alerter.isShowing }
    }
}
