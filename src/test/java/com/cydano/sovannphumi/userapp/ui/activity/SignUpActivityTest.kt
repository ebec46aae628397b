/*
 * Robolectric tests of the sign-up form against a local test server. The activity is lazy, so each
 * test registers its server replies before the screen is created. signUp fills every field, sets
 * the agreement box, clicks the submit button and idles the main looper. The success test reads
 * the stored login back through a ProfileSession built on the application context. The other tests
 * cover a server rejection, a dropped connection, the terms link and the per-field checks.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.TestServer
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.util.ProgressDialogUtlis
import com.cydano.sovannphumi.userapp.waitFor
import org.json.JSONObject
import com.cydano.sovannphumi.userapp.shownDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {
    @get:Rule
    val server = TestServer()
    /**
     * Built over the application context to read back the access token, user id and remember flag
     * the screen is expected to store after sign-up.
     */
    private val session = ProfileSession(ApplicationProvider.getApplicationContext())
    /**
     * lazy delays creating the screen until a test first touches it, so server replies are in
     * place first; in fieldChecks the same instance takes all three submits.
     */
    private val activity by lazy { Robolectric.buildActivity(SignUpActivity::class.java).setup().get() }

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    /**
     * All fields are set before the click so validation sees the whole form at once. The idle runs
     * posted UI work, but the server reply may still be pending, which is why callers poll
     * afterwards.
     */
    private fun signUp(phone: String, first: String, last: String, password: String, confirm: String, agree: Boolean) {
        field(R.id.edit_phone_number).setText(phone)
        field(R.id.edit_first_name).setText(first)
        field(R.id.edit_last_name).setText(last)
        field(R.id.edit_password).setText(password)
        field(R.id.edit_confirm_password).setText(confirm)
        activity.findViewById<CheckBox>(R.id.check_agreement).isChecked = agree
        activity.findViewById<TextView>(R.id.button_singup).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signUpSendsTheFormStoresTheLoginAndOpensHome() {
        // userId arrives as the number 9 and expiresIn as a string; the session is expected to
        // hold the user id as the string "9".
        server.on("POST", "/api/oauth2/v1/signup", """{"accessToken":"tok-9","expiresIn":"3600","userId":9,"type":"1"}""")
        signUp("12345678", "Dara", "Sok", "Secret1!", "Secret1!", true)
        val body = JSONObject(server.request("/api/oauth2/v1/signup").body.readUtf8())
        // The local number is sent as username "+85512345678", and the names travel nested under
        // "profile".
        assertEquals("+85512345678", body.getString("username"))
        assertEquals("Secret1!", body.getString("password"))
        assertEquals("Dara", body.getJSONObject("profile").getString("firstName"))
        assertEquals("Sok", body.getJSONObject("profile").getString("lastName"))
        var next: String? = null
        // Polls because the sign-up reply is handled asynchronously; the also-block keeps the
        // class name since reading the intent consumes it.
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className?.also { next = it } != null }
        assertEquals(HomeScreenActivity::class.java.name, next)
        assertEquals("tok-9", session.accessToken)
        assertEquals("9", session.userId)
        // Sign-up leaves the remember flag on, the same flag the splash tests set to reach the
        // home screen.
        assertTrue(session.rememberLogined)
    }

    @Test
    fun takenPhoneShowsTheServersMessage() {
        // A 409 reply's message text is expected verbatim in the dialog, and no screen starts.
        server.error("POST", "/api/oauth2/v1/signup", 409, "This phone number is already registered")
        signUp("12345678", "Dara", "Sok", "Secret1!", "Secret1!", true)
        assertEquals("This phone number is already registered", shadowOf(shownDialog()).message.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun networkFailureHidesTheLoadingAndSaysSo() {
        // The request fails without any reply. The screen must say "No internet connection" and
        // close the loading dialog that opened when the request started.
        server.drop("POST", "/api/oauth2/v1/signup")
        signUp("12345678", "Dara", "Sok", "Secret1!", "Secret1!", true)
        assertEquals("No internet connection", shadowOf(shownDialog()).message.toString())
        // Filters on isShowing because the loading dialog was shown once and must now be hidden,
        // not merely absent.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialogUtlis && it.isShowing })
    }

    @Test
    fun termsLinkOpensTheTermsScreen() {
        // The terms link starts its screen directly, with no server call.
        activity.findViewById<TextView>(R.id.text_term_agreement).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TermConditionActivity::class.java.name, next.component?.className)
        // The terms screen is built from the recorded intent so its toolbar title reflects
        // whatever the sign-up screen passed along.
        val terms = Robolectric.buildActivity(TermConditionActivity::class.java, next).setup().get()
        assertEquals("Terms and conditions", terms.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun fieldChecksShowTheirErrorsAndSendNothing() {
        // With everything blank and the box unchecked, each field gets its own error and the
        // agreement check also raises an alert, so the checks do not stop at the first failure.
        signUp("", "", "", "", "", false)
        assertEquals("Please enter your phone number", field(R.id.edit_phone_number).error)
        assertEquals("Please enter your first name", field(R.id.edit_first_name).error)
        assertEquals("Please enter your last name", field(R.id.edit_last_name).error)
        assertEquals("Please enter your password", field(R.id.edit_password).error)
        assertEquals("Please accept the terms and conditions.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        // "Ab1!" is 4 characters, below the 6-character minimum, so only the password field
        // errors.
        signUp("12345678", "Dara", "Sok", "Ab1!", "Ab1!", true)
        assertEquals("The password needs at least 6 characters", field(R.id.edit_password).error)

        // Long enough but the confirmation differs, so the error lands on the confirm field.
        signUp("12345678", "Dara", "Sok", "Secret1!", "Secret2!", true)
        assertEquals("Passwords do not match", field(R.id.edit_confirm_password).error)
        // the loading dialog opens as a request starts
        assertTrue(server.requests.isEmpty() && ShadowDialog.getShownDialogs().none { it is ProgressDialogUtlis })
        // None of the three invalid submits may open another screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
